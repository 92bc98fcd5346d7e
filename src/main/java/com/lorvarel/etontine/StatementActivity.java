package com.lorvarel.etontine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatementActivity extends AppCompatActivity {
    public final String URL ="http://api.example/tontine_request.php";
    SessionManager sm;
    SweetAlertDialog dialog;
    String user_id;
    TableLayout tableParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);
        sm = new SessionManager(this);
        tableParent = findViewById(R.id.table_statement);
        try {
            user_id = new JSONObject(getIntent().getExtras().getString("data")).getString("userid");
        } catch (JSONException e) {
        }

        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#0bcce6"));
        dialog.setTitleText("Loading...");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.hide();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.names().get(0).equals("responsecode")) {
                        JSONArray arr = jsonObject.getJSONObject("statement").getJSONArray("transaction");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject tempObject = arr.getJSONObject(i);
                            TableRow tableRow = new TableRow(StatementActivity.this);
                            String amount = tempObject.getString("amount");
                            String[] cells = {tempObject.getString("date"), tempObject.getString("description"), "RWF " + sm.addCommas(amount)};
                            for (String cell : cells) {
                                TextView textView = new TextView(StatementActivity.this);
                                textView.setText(cell);
                                textView.setPadding(10, 15, 10, 10);
                                textView.setTextColor(Color.BLACK);
                                tableRow.addView(textView);
                            }
                            if (Long.parseLong(amount) < 0)
                                ((TextView) tableRow.getChildAt(2)).setTextColor(Color.parseColor("#E26366"));
                            tableParent.addView(tableRow);
                        }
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
                Toast.makeText(StatementActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("func", "statement");
                hashMap.put("user_id", user_id);
                return hashMap;
            }
        };
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }
}
