/*
 * Base for the tests that talk to the app's server: before each test it starts TontineServer on a
 * free loopback port and points the JVM's HTTP proxy at it, so the app's requests reach it. After
 * each test it stops whatever server the field then holds. Its helpers drive screens as a user
 * would and wait, in a bounded loop, for Volley's answers delivered on the main looper.
 */
package com.lorvarel.etontine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tontine.TontineServer;

/** Runs each test against a fresh stand-in server, reached as the app reaches it: through the HTTP proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from the server for
        // the proxy setting.
        server = new TontineServer().start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Lets the main looper run Volley's answers until the condition holds, for ten seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps and then idles the main looper, for up to 200 passes of 50 ms; the
        // final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the activity that the given one starts, checks its class and opens it with the intent given. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // peek waits without consuming the intent; getNextStartedActivity then takes it, so a
        // later call sees only a newer one.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in on LoginActivity and opens the groups screen that it starts. */
    static GroupsActivity login(String username, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.login_username, username);
        type(activity, R.id.login_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        return next(activity, GroupsActivity.class);
    }

    /** The texts of a table's row, joined by " | ". */
    static String row(Activity activity, int table, int index) {
        TableRow row = (TableRow) ((TableLayout) activity.findViewById(table)).getChildAt(index);
        StringJoiner texts = new StringJoiner(" | ");
        for (int i = 0; i < row.getChildCount(); i++) texts.add(((TextView) row.getChildAt(i)).getText());
        return texts.toString();
    }

    /**
     * Runs a navigation menu item's action as a tap would, without opening the drawer.
     */
    static void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }
}
