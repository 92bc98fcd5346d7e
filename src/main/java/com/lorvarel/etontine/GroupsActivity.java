/*
 * Lists the user's tontine groups with payments due and group balances, taken from the JSON in the
 * "data" extra, and turns each row into a request for that group's members. onCreate sets up the
 * toolbar, the drawer, a progress dialog and the add-tontine button, then hands the intent JSON to
 * DrawTable. DrawTable stores the account balance in SessionManager, links the balance view to the
 * statement screen and builds one row per group. Tapping a row posts a groupmembers request
 * through the queue from TontineRequest. If the reply's first key is "responsecode", acc_bal is
 * added and GMembersActivity opens with it; otherwise the server's message is shown. DrawTable
 * must set bal and user_id before any row can be tapped.
 */
package com.lorvarel.etontine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Endpoint for every row's POST; the "func" parameter in the body selects the operation.
     */
    public final String URL ="http://api.example/tontine_request.php";
    SessionManager sm;
    String intentData;
    /**
     * Account balance parsed from "acc_bal" in DrawTable; it is copied into each members reply
     * before that reply is forwarded.
     */
    private long bal;
    /**
     * Set in DrawTable and sent as "user_id" in every members request; it is read only when a row
     * is tapped, after DrawTable has run.
     */
    String user_id;

    TextView accBalance;
    TableLayout tableParent;

    String[] groupHeader = {"Groups", "Payments Due", "Grp Bal"};

    /**
     * A single progress dialog shared by all rows; it cannot be cancelled, so it stays up until a
     * response or error handler hides it.
     */
    SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        sm = new SessionManager(this);



        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(GroupsActivity.this, AddTontineActivity.class);
                // The add-tontine screen receives the group data kept in the session.
                i.putExtra("data", sm.getGroupData());
                GroupsActivity.this.startActivity(i);
            }
        });


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View hView = navigationView.getHeaderView(0);
        final TextView txtUsername = hView.findViewById(R.id.username);
        final TextView txtEmail = hView.findViewById(R.id.email);
        // Any exception while filling the drawer header is caught here, so onCreate carries on and
        // still builds the table.
        try {

            txtEmail.setText(sm.getEmail());
            txtUsername.setText(sm.getUsername());
        }catch (Exception e){

        }
        // Built once and reused for every row tap, with a tinted progress bar.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#0bcce6"));
        dialog.setTitleText("Loading...");
        dialog.setCancelable(false);




        tableParent = findViewById(R.id.table_parent);
        accBalance = findViewById(R.id.balance);
        intentData = getIntent().getExtras().getString("data");

        try{
            intentData = getIntent().getExtras().getString("data");
            JSONObject jsonObject = new JSONObject(intentData);
        }catch (JSONException e){

        }
        // All parsing and row building takes place in DrawTable, which receives the raw intent
        // text.
        DrawTable(intentData);

    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * intentData is final because the balance click listener captures it and passes it unchanged
     * to StatementActivity. A JSONException at any point ends the method, and rows added before
     * the failure stay in the table.
     */
    private void DrawTable(final String intentData) {

        try{
            final JSONObject jsonObject = new JSONObject(intentData);
            user_id = jsonObject.getString("userid");
            // "acc_bal" must hold a whole number for Long.parseLong. It is kept as a long for
            // forwarding and also stored as text in the session, where GMembersActivity reads it.
            bal = Long.parseLong(jsonObject.getString("acc_bal"));
            sm.setAccountBalance(jsonObject.getString("acc_bal"));
            accBalance.setText(sm.getAccountBalance());
            // Tapping the balance opens the statement screen with the full JSON this screen was
            // given.
            accBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(GroupsActivity.this, StatementActivity.class);
                    i.putExtra("data", intentData);
                    GroupsActivity.this.startActivity(i);
                }
            });

            String groups = jsonObject.getString("groups");
            JSONObject groupsObject = new JSONObject(groups);
            // As in GMembersActivity, "groups" and each array element are read as text and
            // reparsed, so either nested objects or JSON-encoded strings are accepted.
            JSONArray arr = groupsObject.getJSONArray("group");
            String[][] cells = new String[arr.length()][3];
            for(int i=0; i<arr.length(); i++){
                String temp = arr.getString(i);
                final JSONObject tempObject = new JSONObject(temp);
                // group_id and admin are copied into final locals for each row, so each row's
                // listener sends its own group's values and not those of the last loop pass.
                final String group_id = tempObject.getString("group_id");
                final String admin = tempObject.getString("admin");

                final TableRow tableRow = new TableRow(GroupsActivity.this);
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                tableRow.setLayoutParams(layoutParams);
                TableRow.LayoutParams textViewParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                textViewParams.setMargins(5, 10, 5, 5);
                TableRow.LayoutParams borderParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, 1);
                borderParams.setMargins(0,2,0,0);

                //row title
                TextView groupsTextView = new TextView(GroupsActivity.this);
                groupsTextView.setText(tempObject.getString("groupname"));
                groupsTextView.setPadding(10,15,10,10);
                groupsTextView.setTextColor(Color.BLACK);
                groupsTextView.setLayoutParams(textViewParams);

                TextView paymentsTextView = new TextView(GroupsActivity.this);
                paymentsTextView.setText("(RWF "+sm.addCommas(tempObject.getString("payment")) + ")");
                paymentsTextView.setPadding(10,15,10,10);
                // "payment" must parse as an int; a positive amount due is drawn black, while zero
                // or a negative amount is drawn red.
                if(Integer.parseInt(tempObject.getString("payment"))>0)
                    paymentsTextView.setTextColor(Color.BLACK);
                else
                    paymentsTextView.setTextColor(Color.parseColor("#E26366"));
                paymentsTextView.setLayoutParams(textViewParams);
                paymentsTextView.setGravity(Gravity.RIGHT);

                TextView balanceTextView = new TextView(GroupsActivity.this);
                balanceTextView.setText("RWF "+sm.addCommas(tempObject.getString("balance")));
                balanceTextView.setPadding(10,15,10,10);
                balanceTextView.setTextColor(Color.BLACK);
                balanceTextView.setLayoutParams(textViewParams);
                balanceTextView.setGravity(Gravity.RIGHT);

                TextView border = new TextView(GroupsActivity.this);
                border.setBackgroundColor(Color.parseColor("#cccccc"));
                border.setMinimumHeight(1);
                border.setLayoutParams(borderParams);

                tableRow.addView(groupsTextView);
                tableRow.addView(paymentsTextView);
                tableRow.addView(balanceTextView);

                // Each row's view id is its index in the group array, for example 0 for the first
                // group and 2 for the third.
                tableRow.setId(i);

                tableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog is shown before the request is queued and stays up until one
                        // of the two handlers below hides it.
                        dialog.show();
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                dialog.hide();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    // Success is recognised only when the first key listed in the
                                    // reply is "responsecode". Any other reply counts as a
                                    // failure, and its "Message" value is shown in a long toast.
                                    if (jsonObject.names().get(0).equals("responsecode")) {
                                        Intent i = new Intent(GroupsActivity.this, GMembersActivity.class);
                                        // acc_bal is added to the server reply as a number, so the
                                        // members screen receives the reply plus the balance under
                                        // one "data" extra.
                                        jsonObject.put("acc_bal", GroupsActivity.this.bal);
                                        i.putExtra("data", jsonObject.toString());
                                        GroupsActivity.this.startActivity(i);
                                    } else {
                                        dialog.hide();
                                        Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                                    }

                                } catch (JSONException e) {
                                    // If the reply is not valid JSON, or a failure reply has no
                                    // "Message" key, the fixed text in TontineRequest.UNREADABLE
                                    // is shown instead.
                                    Toast.makeText(GroupsActivity.this, TontineRequest.UNREADABLE, Toast.LENGTH_LONG).show();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network or HTTP error the dialog is hidden and the error's
                                // own message is shown.
                                dialog.hide();
                                Toast.makeText(GroupsActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();

                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("func", "groupmembers");
                                hashMap.put("group_id", group_id);
                                hashMap.put("user_id", user_id);
                                hashMap.put("admin", admin);

                                return hashMap;

                            }
                        };

                        // The request runs asynchronously on the queue supplied by TontineRequest,
                        // and the listeners above receive its outcome later.
                        RequestQueue requestQueue = TontineRequest.queue(GroupsActivity.this);
                        requestQueue.add(stringRequest);
                    }
                });


                // The row and then its divider are appended, giving two table children per group.
                tableParent.addView(tableRow);
                tableParent.addView(border);
            }
        }catch (JSONException e){}
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // No option item is handled; every selection goes to the default handling.
        int id = item.getItemId();


        return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id==R.id.nav_transfer) {
            Intent i = new Intent(GroupsActivity.this, TransferActivity.class);
            // The transfer screen gets the session's group data, like the add-tontine button.
            i.putExtra("data", sm.getGroupData());
            GroupsActivity.this.startActivity(i);
        }
        if (id==R.id.nav_logout) {
            final SweetAlertDialog confirm = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            confirm.setTitleText("Would you like to log out");
            confirm.setConfirmText("YES");
            confirm.setCancelText("NO");
            confirm.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    confirm.cancel();
                }
            });
            confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    final Intent intent = new Intent(GroupsActivity.this, LoginActivity.class);
                    // Starts login in a new task and clears this one, so Back after logout cannot
                    // return to the groups list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    GroupsActivity.this.startActivity(intent);
                }
            });
            confirm.show();

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes after any item, including while the logout dialog is open; returning
        // true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



}
