/*
 * Shows one tontine group's members as a table, built only from the JSON string passed in the
 * "data" extra, which GroupsActivity builds from the server's groupmembers reply. onCreate sets up
 * the toolbar, the navigation drawer and its header from SessionManager, then parses that JSON
 * once and appends one row and one grey divider per member. Nothing is fetched again, so the
 * screen shows only what the launching intent carried. onNavigationItemSelected opens the transfer
 * screen or a logout confirmation and then closes the drawer, and onBackPressed closes an open
 * drawer before it lets the activity finish.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMembersActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Session store that supplies the drawer header, the account balance shown at the top, amount
     * formatting through addCommas and the group data passed to the transfer screen.
     */
    SessionManager sm;
    /**
     * Raw JSON text from the "data" extra; it is read only during onCreate.
     */
    String intentData;
    /**
     * Taken from the "userid" key of the intent JSON; no other method in this class reads it.
     */
    String user_id;


    TextView accBalance;
    TableLayout tableParent;
    TextView totalGroupBalance;
    TextView inviteMembers;
    TextView editTontine;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmembers);
        sm = new SessionManager(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        // The floating button is hidden here; GroupsActivity uses the same button to open the
        // add-tontine screen.
        fab.hide();


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View hView = navigationView.getHeaderView(0);
        final TextView username = hView.findViewById(R.id.username);
        final TextView email = hView.findViewById(R.id.email);
        email.setText(sm.getEmail());
        username.setText(sm.getUsername());

        accBalance = findViewById(R.id.balanceMembers);
        tableParent = findViewById(R.id.table_parent_members);
        totalGroupBalance = findViewById(R.id.totalAccountBalance);
        inviteMembers = findViewById(R.id.inviteMembers);
        editTontine = findViewById(R.id.editTontine);

        editTontine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GMembersActivity.this, UpdateTontineActivity.class);
               GMembersActivity.this.startActivity(i);
            }
        });

        // The edit link gets a click listener above but is hidden at once, so it cannot be tapped
        // unless something makes it visible again.
        editTontine.setVisibility(View.GONE);
        // A missing key or malformed JSON throws JSONException and ends the loop at that point, so
        // rows already added stay on screen and the rest are skipped without any message.
        try {
            intentData = getIntent().getExtras().getString("data");
            JSONObject jsonObject = new JSONObject(intentData);
            user_id = jsonObject.getString("userid");
            // "total" is the whole group's balance; it is passed through addCommas and prefixed
            // with the currency label.
            totalGroupBalance.setText("TOTAL GROUP BALANCE: RWF "+ sm.addCommas(jsonObject.getString("total")) );
            // The balance comes from the session, where GroupsActivity.DrawTable stored "acc_bal"
            // before this screen was opened.
            accBalance.setText(sm.getAccountBalance());
            // "groups" is read as a string and parsed again, so the value may arrive either as a
            // nested object or as JSON-encoded text; its "group" array holds one entry per member.
            String groups = jsonObject.getString("groups");
            JSONObject groupsObject = new JSONObject(groups);
            JSONArray arr = groupsObject.getJSONArray("group");
            for(int i=0; i<arr.length(); i++){
                // Each array element is read the same way, as text that is reparsed, so entries
                // may be objects or strings holding JSON.
                String temp = arr.getString(i);
                JSONObject tempObject = new JSONObject(temp);

                final TableRow tableRow = new TableRow(GMembersActivity.this);
                // New LayoutParams objects are made for every row, so changing one row's margins
                // does not affect the others.
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                tableRow.setLayoutParams(layoutParams);
                TableRow.LayoutParams textViewParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                // Margins are given in raw pixels (left, top, right, bottom), not in
                // density-independent units.
                textViewParams.setMargins(5, 10, 5, 5);
                TableRow.LayoutParams borderParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, 1);
                borderParams.setMargins(0,2,0,0);

                //row title
                TextView groupsTextView = new TextView(GMembersActivity.this);
                groupsTextView.setText(tempObject.getString("name"));
                groupsTextView.setPadding(10,15,10,10);
                groupsTextView.setTextColor(Color.BLACK);
                groupsTextView.setLayoutParams(textViewParams);

                TextView paymentsTextView = new TextView(GMembersActivity.this);
                paymentsTextView.setText("(RWF "+sm.addCommas(tempObject.getString("balance")) + ")");
                paymentsTextView.setPadding(10,15,10,10);
                // "balance" must parse as an int. A positive value such as "2500" is drawn black;
                // zero or a negative value such as "-1500" is drawn in red to mark an amount still
                // owed.
                if(Integer.parseInt(tempObject.getString("balance"))>0)
                    paymentsTextView.setTextColor(Color.BLACK);
                else
                    paymentsTextView.setTextColor(Color.parseColor("#E26366"));
                paymentsTextView.setLayoutParams(textViewParams);
                paymentsTextView.setGravity(Gravity.RIGHT);

                TextView balanceTextView = new TextView(GMembersActivity.this);
                balanceTextView.setText("RWF "+sm.addCommas(tempObject.getString("grp_balance")));
                balanceTextView.setPadding(10,15,10,10);
                balanceTextView.setTextColor(Color.BLACK);
                balanceTextView.setLayoutParams(textViewParams);
                balanceTextView.setGravity(Gravity.RIGHT);

                // A TextView with only a background colour serves as the horizontal line under
                // each row.
                TextView border = new TextView(GMembersActivity.this);
                border.setBackgroundColor(Color.parseColor("#cccccc"));
                border.setMinimumHeight(1);
                border.setLayoutParams(borderParams);

                tableRow.addView(groupsTextView);
                tableRow.addView(paymentsTextView);
                tableRow.addView(balanceTextView);

                // The row and its divider are added as siblings, so the table holds two children
                // per member.
                tableParent.addView(tableRow);
                tableParent.addView(border);
            }
        }catch (JSONException e){}

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does the activity
        // finish.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared main menu; returning true makes it visible.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // No item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id==R.id.nav_transfer) {
            Intent i = new Intent(GMembersActivity.this, TransferActivity.class);
            // The transfer screen receives the group data kept in the session, not this screen's
            // intent JSON.
            i.putExtra("data", sm.getGroupData());
            GMembersActivity.this.startActivity(i);
        }
        if (id==R.id.nav_logout) {
            final SweetAlertDialog confirm = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            confirm.setTitleText("Would you like to log out");
            confirm.setConfirmText("YES");
            confirm.setCancelText("NO");
            confirm.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Choosing NO only dismisses the dialog and leaves the user on this screen.
                    confirm.cancel();
                }
            });
            confirm.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    final Intent intent = new Intent(GMembersActivity.this, LoginActivity.class);
                    // These flags start the login screen in a new task and clear the current one,
                    // so Back cannot return here after logout.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    GMembersActivity.this.startActivity(intent);
                }
            });
            confirm.show();

        }

        // The drawer is closed for every item, even while the logout dialog is showing; returning
        // true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
