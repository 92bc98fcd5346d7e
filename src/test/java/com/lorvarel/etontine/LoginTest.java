package com.lorvarel.etontine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTest {

    @Test
    public void loginOpensGroupsWithTheAnswerAndKeepsTheSession() throws Exception {
        Intent intent = login("alice", "alice123");

        assertEquals(GroupsActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject data = new JSONObject(intent.getStringExtra("data"));
        assertEquals("Ikimina", data.getJSONObject("groups").getJSONArray("group").getJSONObject(0).getString("groupname"));
        SessionManager sm = new SessionManager(Robolectric.buildActivity(LoginActivity.class).get());
        assertEquals("alice", sm.getUsername());
        assertEquals("alice@example.com", sm.getEmail());
        assertEquals("235000", sm.getAccountBalance());
        assertEquals(intent.getStringExtra("data"), sm.getGroupData());
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsAToastAndOpensNothing() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.login_username, "alice");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter your username and password", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.login_password, "wrong");
        activity.findViewById(R.id.btn_login).performClick();
        await(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logOutAsksFirstThenClearsTheTaskToLogin() throws Exception {
        GroupsActivity activity = groups("bob", "bob123");
        NavigationView nav = activity.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        await(() -> !confirm.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }
}
