/*
 * Keeps the signed-in user's details as strings in the private "session" SharedPreferences file,
 * one key per value, so any screen can read what another wrote.
 */
package com.lorvarel.etontine;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class SessionManager {
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // An unset key reads as the empty string, never null.
        return prefs.getString(key, "");
    }

    private void set(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getUsername() { return get("username"); }

    public void setUsername(String username) { set("username", username); }

    public String getEmail() { return get("email"); }

    public void setEmail(String email) { set("email", email); }

    public String getAccountBalance() { return get("acc_bal"); }

    public void setAccountBalance(String balance) { set("acc_bal", balance); }

    public String getGroupData() { return get("group_data"); }

    public void setGroupData(String data) { set("group_data", data); }

    public String addCommas(String amount) {
        // Locale.US fixes comma grouping whatever the device locale: "1500000" gives "1,500,000"
        // and "-12500" gives "-12,500"; text that is not a whole number throws
        // NumberFormatException.
        return String.format(Locale.US, "%,d", Long.parseLong(amount));
    }
}
