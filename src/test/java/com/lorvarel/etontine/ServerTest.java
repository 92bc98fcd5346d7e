package com.lorvarel.etontine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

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
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in on LoginActivity and returns the intent that it starts. */
    static Intent login(String username, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.login_username, username);
        type(activity, R.id.login_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in and opens the groups screen as LoginActivity does. */
    static GroupsActivity groups(String username, String password) throws InterruptedException {
        return Robolectric.buildActivity(GroupsActivity.class, login(username, password)).setup().get();
    }
}
