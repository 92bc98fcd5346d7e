package com.lorvarel.etontine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTontineActivity extends AppCompatActivity {
    public final String URL ="http://api.example/tontine_request.php";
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

        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#0bcce6"));
        dialog.setTitleText("Please wait...");
        dialog.setCancelable(false);

        findViewById(R.id.btn_add_tontine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = groupName.getText().toString().trim();
                final String amount = contribution.getText().toString().trim();
                if (name.isEmpty() || amount.isEmpty()) {
                    Toast.makeText(AddTontineActivity.this, "Please enter the group name and the contribution", Toast.LENGTH_LONG).show();
                    return;
                }
                dialog.show();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.hide();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.names().get(0).equals("responsecode")) {
                                sm.setGroupData(response);
                                Intent i = new Intent(AddTontineActivity.this, GroupsActivity.class);
                                i.putExtra("data", response);
                                AddTontineActivity.this.startActivity(i);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.hide();
                        Toast.makeText(AddTontineActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("func", "addtontine");
                        hashMap.put("user_id", user_id);
                        hashMap.put("groupname", name);
                        hashMap.put("amount", amount);
                        return hashMap;
                    }
                };
                Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
            }
        });
    }
}
