/*
 * Shows the user's transactions: onCreate posts a statement request with the user id taken from
 * the data extra. The success callback appends one table row per transaction, in the order the
 * server lists them, each holding the date, the description and the amount with comma grouping.
 */
package com.lorvarel.etontine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatementActivity extends AppCompatActivity {
    SessionManager sm;
    TableLayout tableParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);
        sm = new SessionManager(this);
        tableParent = findViewById(R.id.table_statement);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("func", "statement");
        try {
            hashMap.put("user_id", new JSONObject(getIntent().getExtras().getString("data")).getString("userid"));
        } catch (JSONException e) {
        }

        // The progress dialog is made inline rather than kept in a field, since this screen sends
        // only this one request.
        TontineRequest.send(this, TontineRequest.progress(this, "Loading..."), hashMap, new TontineRequest.OnSuccess() {
            @Override
            public void onSuccess(String response, JSONObject jsonObject) throws JSONException {
                JSONArray arr = jsonObject.getJSONObject("statement").getJSONArray("transaction");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject tempObject = arr.getJSONObject(i);
                    TableRow tableRow = new TableRow(StatementActivity.this);
                    String amount = tempObject.getString("amount");
                    // The amount cell is third, which is why child 2 is the one recoloured below;
                    // amount must be a whole number or addCommas throws.
                    String[] cells = {tempObject.getString("date"), tempObject.getString("description"), "RWF " + sm.addCommas(amount)};
                    for (String cell : cells) {
                        TextView textView = new TextView(StatementActivity.this);
                        textView.setText(cell);
                        textView.setPadding(10, 15, 10, 10);
                        textView.setTextColor(Color.BLACK);
                        tableRow.addView(textView);
                    }
                    // Only negative amounts, such as a transfer recorded as "-1000", get the
                    // second colour; zero and positive amounts stay black.
                    if (Long.parseLong(amount) < 0)
                        ((TextView) tableRow.getChildAt(2)).setTextColor(Color.parseColor("#E26366"));
                    tableParent.addView(tableRow);
                }
            }
        });
    }
}
