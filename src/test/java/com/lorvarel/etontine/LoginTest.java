/*
 * Checks logging in end to end against the local server. A successful login opens the groups
 * screen and fills the session, an empty field or a wrong password only shows a Toast, and logging
 * out asks first and then restarts at the login screen.
 */
package com.lorvarel.etontine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTest {

    @Test
    public void loginOpensGroupsWithTheAnswerAndKeepsTheSession() throws Exception {
        GroupsActivity groups = login("alice", "alice123");

        assertEquals("Ikimina | (RWF 5,000) | RWF 20,000", row(groups, R.id.table_parent, 0));
        SessionManager sm = new SessionManager(groups);
        assertEquals("alice", sm.getUsername());
        assertEquals("alice@example.com", sm.getEmail());
        // The 250000 opening deposit minus the 15000 already paid into Ikimina; LoginActivity does
        // not store acc_bal, so it is written once the groups screen is open.
        assertEquals("235000", sm.getAccountBalance());
        assertEquals(groups.getIntent().getStringExtra("data"), sm.getGroupData());
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsAToastAndOpensNothing() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.login_username, "alice");
        activity.findViewById(R.id.btn_login).performClick();
        // Caught on the device before any request, since the password field is still empty.
        assertEquals("Please enter your username and password", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.login_password, "wrong");
        activity.findViewById(R.id.btn_login).performClick();
        // The wrong password reaches the server, whose answer has no responsecode key, so its
        // Message is shown.
        await(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logOutAsksFirstThenClearsTheTaskToLogin() throws Exception {
        GroupsActivity activity = login("bob", "bob123");

        drawer(activity, R.id.nav_logout);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        drawer(activity, R.id.nav_logout);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Compared with equals, so the intent must carry exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }
}
