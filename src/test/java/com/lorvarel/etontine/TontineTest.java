/*
 * Checks adding a group and reading the statement against the local server, each starting from a
 * real login.
 */
package com.lorvarel.etontine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TontineTest extends ServerTest {

    static AddTontineActivity addTontine(String groupName, String amount) throws Exception {
        // This account is in no group at first, so the new group ends up as the only row.
        GroupsActivity groups = login("carol", "carol123");
        groups.findViewById(R.id.fab).performClick();
        AddTontineActivity activity = next(groups, AddTontineActivity.class);
        type(activity, R.id.group_name, groupName);
        type(activity, R.id.contribution, amount);
        activity.findViewById(R.id.btn_add_tontine).performClick();
        return activity;
    }

    @Test
    public void addedTontineIsListedOnTheGroupsScreen() throws Exception {
        GroupsActivity groups = next(addTontine("Abishyizehamwe", "2000"), GroupsActivity.class);

        // Contribution 2000 with nothing paid gives a payment of 0−2000 = -2,000 and a group
        // balance of 0.
        assertEquals("Abishyizehamwe | (RWF -2,000) | RWF 0", row(groups, R.id.table_parent, 0));
        assertEquals(groups.getIntent().getStringExtra("data"), new SessionManager(groups).getGroupData());
    }

    @Test
    public void addTontineWithAnEmptyFieldShowsAToastAndSendsNothing() throws Exception {
        AddTontineActivity activity = addTontine("Abishyizehamwe", "");

        assertEquals("Please enter the group name and the contribution", ShadowToast.getTextOfLatestToast());
        // The empty amount stops the click before send, so the dialog never shows.
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void statementListsATransferNewestLast() throws Exception {
        TransferActivity transfer = TransferTest.transfer("bob", "bob123");
        TransferTest.send(transfer, "1000");
        TransferTest.confirm();
        // The server starts this account at 80000 less 5000 already paid in, so 1000 more leaves
        // 74000.
        await(() -> "74000".equals(TransferTest.balance(transfer)));

        GroupsActivity groups = login("bob", "bob123");
        groups.findViewById(R.id.balance).performClick();
        StatementActivity statement = next(groups, StatementActivity.class);
        TableLayout table = statement.findViewById(R.id.table_statement);
        // Three rows: the opening deposit, the earlier 5000 and this 1000, in the order recorded.
        await(() -> table.getChildCount() == 3);
        // substring(19) drops the 16-character "yyyy-MM-dd HH:mm" date and its " | " separator,
        // since the time varies from run to run.
        assertEquals("Opening deposit | RWF 80,000", row(statement, R.id.table_statement, 0).substring(19));
        assertEquals("Transfer to Ikimina | RWF -1,000", row(statement, R.id.table_statement, 2).substring(19));
    }
}
