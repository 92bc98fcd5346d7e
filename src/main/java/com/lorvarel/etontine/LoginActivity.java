/*
 * Signs a user in: the button posts the typed username and password as a login request through
 * TontineRequest.send. A success answer's username and email are stored in SessionManager, along
 * with the whole answer as group data, and that answer is also passed as the data extra to
 * GroupsActivity. Unlike the add-group screen, this one does not finish, so it stays under the
 * groups screen.
 */
package com.lorvarel.etontine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    SessionManager sm;
    SweetAlertDialog dialog;
    EditText username;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sm = new SessionManager(this);
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        dialog = TontineRequest.progress(this, "Loading...");

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("func", "login");
                hashMap.put("username", username.getText().toString().trim());
                // The password is not trimmed, so leading or trailing spaces are sent as part of
                // it; only the username is trimmed.
                hashMap.put("password", password.getText().toString());
                if (hashMap.get("username").isEmpty() || hashMap.get("password").isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your username and password", Toast.LENGTH_LONG).show();
                    return;
                }
                TontineRequest.send(LoginActivity.this, dialog, hashMap, new TontineRequest.OnSuccess() {
                    @Override
                    public void onSuccess(String response, JSONObject jsonObject) throws JSONException {
                        // getString throws JSONException if either key is missing; send catches it
                        // and shows its unreadable-answer Toast, and no screen is started because
                        // these lines run first.
                        sm.setUsername(jsonObject.getString("username"));
                        sm.setEmail(jsonObject.getString("email"));
                        sm.setGroupData(response);
                        Intent i = new Intent(LoginActivity.this, GroupsActivity.class);
                        i.putExtra("data", response);
                        LoginActivity.this.startActivity(i);
                    }
                });
            }
        });
    }
}
