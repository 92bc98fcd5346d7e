/*
 * Wraps Volley for the app's one server endpoint: send shows the caller's progress dialog and
 * queues a form-encoded POST of the given parameters on one shared queue. When the answer comes
 * back on the main thread, send hides the dialog and routes it. A JSON answer led by responsecode
 * goes to the caller's OnSuccess, any other JSON answer shows its Message, and network errors show
 * Volley's message.
 */
package com.lorvarel.etontine;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A POST to the server, sent as the first screens send theirs: a progress dialog while it waits, a Toast for a refusal. */
public class TontineRequest extends StringRequest {
    public static final String URL ="http://api.example/tontine_request.php";
    public static final String UNREADABLE = "The server's answer could not be read";
    private static RequestQueue queue;
    private final Map<String, String> params;

    public interface OnSuccess {
        /**
         * May throw JSONException while reading the answer; send catches it and shows UNREADABLE,
         * so callers need not guard against missing keys.
         */
        void onSuccess(String response, JSONObject jsonObject) throws JSONException;
    }

    /** The app's one request queue, so that each request does not start worker threads of its own. */
    public static synchronized RequestQueue queue(Context context) {
        // The application context is used so that the static queue never holds on to the activity
        // that first asked for it.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }

    public static SweetAlertDialog progress(Context context, String title) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#0bcce6"));
        dialog.setTitleText(title);
        // Not cancelable, so Back cannot close it while a request is in flight; only the answer
        // hides it.
        dialog.setCancelable(false);
        return dialog;
    }

    /** Shows the dialog and posts the params; a success answer (first key responsecode) goes to onSuccess. */
    public static void send(final Context context, final SweetAlertDialog dialog, Map<String, String> params, final OnSuccess onSuccess) {
        dialog.show();
        queue(context).add(new TontineRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing, so the dialog closes even when the answer is not JSON, as
                // GroupsTest checks with an HTML page.
                dialog.hide();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the first key's name decides success, not its value, so the server must
                    // list responsecode first; a refusal without a Message key makes getString
                    // throw and falls to the UNREADABLE Toast.
                    if (jsonObject.names().get(0).equals("responsecode")) {
                        onSuccess.onSuccess(response, jsonObject);
                    } else {
                        Toast.makeText(context.getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, UNREADABLE, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.hide();
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }, params));
    }

    private TontineRequest(Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(Request.Method.POST, URL, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes this map as the form body of the POST.
        return params;
    }
}
