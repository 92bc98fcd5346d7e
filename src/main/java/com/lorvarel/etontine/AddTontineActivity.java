/*
 * Lets a logged-in user create a group: onCreate reads the user id from the JSON passed as the
 * intent's data extra, and the button posts it with the typed name and contribution through
 * TontineRequest.send. On success, the server's full answer replaces the stored group data in
 * SessionManager and is handed to GroupsActivity. This screen then finishes, so Back does not
 * return to the form.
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

public class AddTontineActivity extends AppCompatActivity {
    SessionManager sm;
    SweetAlertDialog dialog;
    String user_id;
    EditText groupName;
    EditText contribution;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tontine);
        sm = new SessionManager(this);
        groupName = findViewById(R.id.group_name);
        contribution = findViewById(R.id.contribution);
        try {
            user_id = new JSONObject(getIntent().getExtras().getString("data")).getString("userid");
        } catch (JSONException e) {
        }
        // Built once and reused for every tap; send shows it and the answer hides it.
        dialog = TontineRequest.progress(this, "Please wait...");

        findViewById(R.id.btn_add_tontine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("func", "addtontine");
                hashMap.put("user_id", user_id);
                hashMap.put("groupname", groupName.getText().toString().trim());
                hashMap.put("amount", contribution.getText().toString().trim());
                // Both fields are trimmed before this check, so an entry of only spaces counts as
                // empty and nothing is sent.
                if (hashMap.get("groupname").isEmpty() || hashMap.get("amount").isEmpty()) {
                    Toast.makeText(AddTontineActivity.this, "Please enter the group name and the contribution", Toast.LENGTH_LONG).show();
                    return;
                }
                TontineRequest.send(AddTontineActivity.this, dialog, hashMap, new TontineRequest.OnSuccess() {
                    @Override
                    public void onSuccess(String response, JSONObject jsonObject) {
                        // Stored before the next screen starts, so the session and the extra carry
                        // the same answer, which TontineTest compares.
                        sm.setGroupData(response);
                        Intent i = new Intent(AddTontineActivity.this, GroupsActivity.class);
                        i.putExtra("data", response);
                        AddTontineActivity.this.startActivity(i);
                        finish();
                    }
                });
            }
        });
    }
}
