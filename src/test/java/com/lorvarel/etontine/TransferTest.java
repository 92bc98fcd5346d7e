/*
 * Checks the transfer screen: a confirmed transfer updates the shown and stored balance, a too
 * short or too small amount is refused on the device, and an amount over the balance is refused by
 * the server. The helpers open the screen from a login, type an amount and press confirm on the
 * latest dialog.
 */
package com.lorvarel.etontine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TransferTest extends ServerTest {

    static TransferActivity transfer(String username, String password) throws Exception {
        GroupsActivity groups = login(username, password);
        drawer(groups, R.id.nav_transfer);
        return next(groups, TransferActivity.class);
    }

    static void send(TransferActivity activity, String amount) {
        type(activity, R.id.transfer_amount, amount);
        activity.findViewById(R.id.btn_transfer).performClick();
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    static String balance(TransferActivity activity) {
        return ((TextView) activity.findViewById(R.id.balanceTransfer)).getText().toString();
    }

    @Test
    public void confirmedTransferShowsSuccessAndTheNewBalance() throws Exception {
        TransferActivity activity = transfer("alice", "alice123");
        // 250000 deposited, less 15000 already paid into Ikimina.
        assertEquals("235000", balance(activity));

        send(activity, "5000");
        confirm();
        await(() -> ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        assertEquals("You have transferred RWF 5,000 to Ikimina",
                ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertEquals("230000", balance(activity));
        SessionManager sm = new SessionManager(activity);
        // The new balance is stored both on its own and inside the saved group data's acc_bal.
        assertEquals("230000", sm.getAccountBalance());
        assertEquals("230000", new JSONObject(sm.getGroupData()).getString("acc_bal"));
    }

    @Test
    public void tooShortOrSmallAmountIsRefusedBeforeSending() throws Exception {
        TransferActivity activity = transfer("bob", "bob123");

        send(activity, "9");
        // The text must match exactly, including its spelling.
        assertEquals("Please enter the amount to be tranfered", ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());

        send(activity, "500");
        assertEquals("Please enter a value more than 500", ShadowToast.getTextOfLatestToast());
        // The same latest dialog after the second try means no confirmation dialog opened for
        // either refused amount.
        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertFalse(progress.isShowing());
    }

    @Test
    public void transferOverTheBalanceShowsTheServersRefusal() throws Exception {
        TransferActivity activity = transfer("bob", "bob123");

        send(activity, "75001");
        confirm();
        // 75001 is one over the 75000 balance, so the server refuses it and the shown balance does
        // not change.
        await(() -> "Your balance is not enough for this transfer".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("75000", balance(activity));
    }
}
