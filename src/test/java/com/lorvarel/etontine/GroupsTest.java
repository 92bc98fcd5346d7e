/*
 * Checks the groups screen built from a login answer: the balance and drawer header, one table row
 * per group, and what tapping a row does when the server answers with members, with a refusal, or
 * with a page that is not JSON.
 */
package com.lorvarel.etontine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GroupsTest extends ServerTest {
    /** A login answer for alice with Ikimina, which the server has, and a group that it doesn't. */
    static final String DATA = "{\"responsecode\":\"1\",\"userid\":\"1\",\"username\":\"alice\",\"email\":\"alice@example.com\","
            + "\"acc_bal\":\"1500000\",\"groups\":{\"group\":["
            + "{\"group_id\":\"1\",\"groupname\":\"Ikimina\",\"admin\":\"1\",\"payment\":\"5000\",\"balance\":\"20000\"},"
            + "{\"group_id\":\"9\",\"groupname\":\"Gone\",\"admin\":\"2\",\"payment\":\"-12500\",\"balance\":\"0\"}]}}";

    /**
     * Seeds the session with the same username and email as DATA, so the header checks hold
     * whichever source the screen reads, then opens the screen with DATA as its data extra.
     */
    static GroupsActivity groups() {
        SessionManager sm = new SessionManager(RuntimeEnvironment.getApplication());
        sm.setUsername("alice");
        sm.setEmail("alice@example.com");
        return Robolectric.buildActivity(GroupsActivity.class, new Intent().putExtra("data", DATA)).setup().get();
    }

    @Test
    public void groupsShowBalanceHeaderAndOneRowPerGroup() {
        GroupsActivity activity = groups();
        TableLayout table = activity.findViewById(R.id.table_parent);

        // acc_bal is shown exactly as sent, without comma grouping.
        assertEquals("1500000", ((TextView) activity.findViewById(R.id.balance)).getText().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("alice", ((TextView) nav.getHeaderView(0).findViewById(R.id.username)).getText().toString());
        assertEquals("alice@example.com", ((TextView) nav.getHeaderView(0).findViewById(R.id.email)).getText().toString());
        // Two groups give four children: the rows sit at 0 and 2, so each group row is followed by
        // one other view.
        assertEquals(4, table.getChildCount());
        assertEquals("Ikimina | (RWF 5,000) | RWF 20,000", row(activity, R.id.table_parent, 0));
        // The negative payment -12500 is formatted as "-12,500", and its cell, child 1, gets the
        // alternate colour.
        assertEquals("Gone | (RWF -12,500) | RWF 0", row(activity, R.id.table_parent, 2));
        TableRow due = (TableRow) table.getChildAt(2);
        assertEquals(Color.parseColor("#E26366"), ((TextView) due.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void tappingAGroupShowsItsMembersOrTheRefusal() throws Exception {
        GroupsActivity activity = groups();
        TableLayout table = activity.findViewById(R.id.table_parent);

        table.getChildAt(0).performClick();
        // Row 0 is group 1, which the server holds with contribution 10000 and payments of 15000
        // and 5000, a total of 20000. Each member row shows payment minus contribution, then the
        // payment: 15000−10000 gives 5,000, and 5000−10000 gives -5,000.
        GMembersActivity members = next(activity, GMembersActivity.class);
        assertEquals("TOTAL GROUP BALANCE: RWF 20,000",
                ((TextView) members.findViewById(R.id.totalAccountBalance)).getText().toString());
        assertEquals("alice | (RWF 5,000) | RWF 15,000", row(members, R.id.table_parent_members, 0));
        assertEquals("bob | (RWF -5,000) | RWF 5,000", row(members, R.id.table_parent_members, 2));
        drawer(members, R.id.nav_transfer);
        next(members, TransferActivity.class);

        // Row 2 is group 9, which the server does not have, so its refusal Message comes back as a
        // Toast.
        table.getChildAt(2).performClick();
        await(() -> "This group does not exist".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGroupTapAnsweredByAPageThatIsNotJsonClosesTheProgressDialog() throws Exception {
        GroupsActivity activity = groups();
        server.stop(0);
        // Replaces the server for this test only; the field is reassigned so stopServer stops the
        // new one, and the proxy port must follow it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html>Service unavailable</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));

        ((TableLayout) activity.findViewById(R.id.table_parent)).getChildAt(0).performClick();
        await(() -> TontineRequest.UNREADABLE.equals(ShadowToast.getTextOfLatestToast()));
        // Dialog.hide leaves the dialog attached but sets its decor view to GONE, which is what is
        // checked here.
        assertEquals(View.GONE, activity.dialog.getWindow().getDecorView().getVisibility());
    }
}
