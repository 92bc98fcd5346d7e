/*
 * Lets a signed-in user move money from their account balance into one of their tontine groups.
 * onCreate reads the user id and group list from the launching intent's JSON extra, fills the
 * spinner, and wires the transfer button. That button checks the amount, asks for confirmation,
 * then posts a transfer request through the shared Volley queue. On a successful reply the new
 * balance is computed locally and written back to the session store and to the screen. The
 * navigation drawer offers a logout that restarts at the login screen with the task cleared.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

/**
 * Fields are shared between onCreate and the nested click and network callbacks, which read them
 * long after onCreate returns.
 */
public class TransferActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    String[] options;
    Spinner mSpinner;
    SessionManager sm;
    private TextView accountBalance;
    SweetAlertDialog dialog, success;
    String intentData;
    String spinner;
    Button btnTransfer;
    EditText transferAmount;
    /**
     * Maps a spinner position to the group_id at the same index in the intent's group array, so
     * the name shown and the id sent stay aligned; it is built only when the intent JSON parses.
     */
    HashMap<Integer, String> map;
    String selectedItem;
    /**
     * Set from map on each button click and read later by getParams, so the request carries the
     * group chosen at click time.
     */
    String selectedGroup;
    /**
     * Read from the intent's JSON and sent as user_id with every transfer; it stays null if that
     * JSON fails to parse.
     */
    String userid;


    /**
     * Endpoint for transfer POSTs; the operation is chosen by the func form field rather than by
     * the path.
     */
    public final String URL = "http://tontine-service.example/tontine_request.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        sm = new SessionManager(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.hide();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View hView = navigationView.getHeaderView(0);
        TextView username = hView.findViewById(R.id.username);
        TextView email = hView.findViewById(R.id.email);
        email.setText(sm.getEmail());
        username.setText(sm.getUsername());

        accountBalance = findViewById(R.id.balanceTransfer);

        // One progress dialog is created here and reused: it is shown at each click and hidden on
        // every exit path, including validation failures and network replies.
        dialog = new SweetAlertDialog(TransferActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#0bcce6"));
        dialog.setTitleText("Please wait...");
        dialog.setCancelable(false);

        mSpinner = findViewById(R.id.group_list);

        try {

            // Expects a string extra named data holding JSON with userid and groups fields; groups
            // is itself a JSON string wrapping a group array, hence the second parse below.
            intentData = getIntent().getExtras().getString("data");
            JSONObject jsonObject = new JSONObject(intentData);
            userid = jsonObject.getString("userid");
            String groups = jsonObject.getString("groups");
            accountBalance.setText(sm.getAccountBalance());
            JSONObject jobject = new JSONObject(groups);
            JSONArray jarray = jobject.getJSONArray("group");
            options = new String[jarray.length()];
            String temp;
            map = new HashMap<>();
            // Each array entry is read as a string and parsed again as an object; for example
            // {"group_id":"4","groupname":"Savers"} at index 0 gives options[0] = Savers and map 0
            // -> 4.
            for (int i=0; i <jarray.length(); i++){
                temp = jarray.getString(i);
                JSONObject tempObject = new JSONObject(temp);
                map.put(i, tempObject.getString("group_id"));
                options[i] = tempObject.getString("groupname");
            }
            //array spinner adapter
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, options);

            //set the spinners adapter to the previously created one.
            arrayAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(arrayAdapter);
            // Starts on the first group in the list.
            mSpinner.setSelection(0);


        } catch (JSONException e) {

        }

        btnTransfer = findViewById(R.id.btn_transfer);
        transferAmount = findViewById(R.id.transfer_amount);
        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                dialog.show();
                // Looks up the group id for the current spinner position before any checks, so the
                // value is ready when the request is built.
                selectedGroup = map.get(mSpinner.getSelectedItemPosition());
                // Requires at least two characters of input: 7 falls to the enter-the-amount
                // message, while 50 passes here and is rejected later by the 500 minimum.
                if(transferAmount.length() > 1){

                    final int amount;
                    try {
                        // Text that is not a whole number, such as 12.5 or abc, ends here with a
                        // toast and the progress dialog hidden; amount is final so the request
                        // callbacks can capture it.
                        amount = Integer.parseInt(transferAmount.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        dialog.hide();
                        Toast.makeText(TransferActivity.this, "Please enter a valid amount", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only amounts strictly above 500 reach the confirmation; exactly 500 is
                    // rejected.
                    if(amount > 500){

                        final SweetAlertDialog confirm = new SweetAlertDialog(TransferActivity.this, SweetAlertDialog.WARNING_TYPE);
                        confirm.setTitleText("Are you sure you want to transfer RWF " + sm.addCommas(Integer.toString(amount)) + " to " + mSpinner.getSelectedItem().toString());
                        confirm.setConfirmText("YES");
                        confirm.setCancelText("NO");
                        confirm.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Declining closes the confirmation and the progress dialog
                                // without sending anything.
                                confirm.cancel();
                                dialog.hide();
                            }
                        });
                        confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                // The request is built and queued only after the user confirms, so
                                // nothing is posted for an amount the user declined.
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        dialog.hide();
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // Success is decided by whether the first key name in
                                            // the reply is responsecode; any other reply is
                                            // treated as a failure and its Message field is shown.
                                            if (jsonObject.names().get(0).equals("responsecode")){

                                                // The new balance comes from the balance on screen,
                                                // not from the reply: with 12,500 shown and 2000
                                                // sent, commas are stripped to 12500 and newBalance
                                                // is 10500.
                                                int balance = Integer.parseInt(accountBalance.getText().toString().trim().replace(",", ""));
                                                int newBalance = balance - amount;

                                                success = new SweetAlertDialog(TransferActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                                success.setTitleText("Success");
                                                // The amount in this message comes from the reply's
                                                // transfer_amount, while the deduction above uses
                                                // the locally entered amount.
                                                success.setContentText("You have transferred RWF " + sm.addCommas(jsonObject.getString("transfer_amount")) + " to " + mSpinner.getSelectedItem().toString());
                                                success.show();

                                                // Writes the new balance into the stored group JSON
                                                // under acc_bal and into the session balance, so
                                                // readers of either see the same figure; then the
                                                // on-screen balance is refreshed from the session
                                                // and the input is cleared.
                                                JSONObject j = new JSONObject(sm.getGroupData());
                                                j.put("acc_bal", Integer.toString(newBalance));
                                                sm.setGroupData(j.toString());
                                                sm.setAccountBalance(Integer.toString(newBalance));
                                                accountBalance.setText(sm.getAccountBalance());
                                                transferAmount.setText("");

                                            }else {
                                                dialog.hide();
                                                Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            // A reply that is not JSON, or lacks a field read
                                            // above, shows the shared unreadable-response message.
                                            Toast.makeText(TransferActivity.this, TontineRequest.UNREADABLE, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        dialog.hide();
                                        // Network and server errors end with the progress dialog
                                        // hidden and Volley's error message shown.
                                        Toast.makeText(TransferActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        HashMap<String, String> hashMap = new HashMap<String, String>();
                                        hashMap.put("func", "transfer");
                                        hashMap.put("user_id", userid);
                                        hashMap.put("group_id", selectedGroup);
                                        hashMap.put("amount", Integer.toString(amount));
                                        return hashMap;
                                    }
                                };


                                // Queued on the queue returned by TontineRequest.queue; the reply
                                // arrives later on the listeners above.
                                RequestQueue requestQueue = TontineRequest.queue(TransferActivity.this);
                                requestQueue.add(stringRequest);
                                // The confirmation is hidden once the request is queued.
                                confirm.hide();
                            }
                        });
                        confirm.show();
                        // The progress dialog is hidden while the confirmation is up, so only the
                        // confirmation is visible.
                        dialog.hide();

                    } else {
                        dialog.hide();
                        Toast.makeText(TransferActivity.this, "Please enter a value more than 500", Toast.LENGTH_LONG).show();
                    }

                } else {
                    dialog.hide();
                    Toast.makeText(TransferActivity.this, "Please enter the amount to be tranfered", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does Back leave the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // No action items are handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only logout has its own behavior; any other item just closes the drawer.
        if (id == R.id.nav_logout) {
            final SweetAlertDialog confirm = new SweetAlertDialog(TransferActivity.this, SweetAlertDialog.WARNING_TYPE);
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
                    Intent i = new Intent(TransferActivity.this, LoginActivity.class);
                    // Clearing the task removes this and earlier screens, so Back from the login
                    // screen does not return here.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            });
            confirm.show();

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes for every item, and returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

}
