/*
 * Runs the contact screen, where the user types an email address and a message and sends them to
 * the server. The draft is kept in shared preferences: onPause saves both fields, and onResume
 * reads them back before setupControls copies them into the views. sendMessage checks the input,
 * shows a progress dialog and starts SendEmail. SendEmail posts the form off the UI thread and
 * turns the reply into a success or failure call to doneMessage. That call dismisses the dialog,
 * shows a toast and clears the form on success.
 */
package com.meltevo.iol.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevo.iol.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends TaedaFragment {
    protected Button btnSend;
    protected ProgressDialog dialog;
    protected EditText editEmail;
    protected EditText editMessage;

    /**
     * Last text read from the fields; SendEmail reads these from its worker thread, so they must
     * be set before the task starts.
     */
    protected String email;
    protected String message;

    /**
     * Preference keys for the saved draft, shared by loadPreferences and savePreferences.
     */
    protected final String KEY_EMAIL = "form_email";
    protected final String KEY_MSG = "form_message";
    protected final String ENDPOINT = "/cms/api/sendmessage/";

    @Override
    public int getLayoutId() {
        return R.layout.contact;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);

        setupFonts();
        // Wires the two image buttons that open fixed social profile pages in a browser.
        setupSocial();

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_contactos);

        TextView txt = (TextView) findViewById(R.id.textView77);
        setFont(txt, FONT_CHALET);

        layout.setGravity(Gravity.CENTER);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must come before setupControls, which copies email and message into the fields it looks
        // up.
        loadPreferences();
        setupControls();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reads editEmail and editMessage, which setupControls assigned in onResume, so the fields
        // must already be bound here.
        savePreferences();
    }

    public void setupFonts() {

    }

    public void setupSocial() {
        findViewById(R.id.img_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sampleaccount"));
                startActivity(browserIntent);
            }
        });

        findViewById(R.id.img_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleaccount"));
                startActivity(browserIntent);
            }
        });
    }

    public void setupControls() {
        editEmail = (EditText) findViewById(R.id.form_email_field);
        editMessage = (EditText) findViewById(R.id.form_msg);

        // An empty draft leaves the field as the layout set it; loadPreferences gives "" when
        // nothing was saved.
        if (email != null && email.length() != 0) {
            editEmail.setText(email);
        }

        if (message != null && message.length() != 0) {
            editMessage.setText(message);
        }

        btnSend = (Button) findViewById(R.id.form_btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    }

    public void loadPreferences() {
        SharedPreferences pref = getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The "" defaults mean email and message are never null after this call.
        email = pref.getString(KEY_EMAIL, "");
        message = pref.getString(KEY_MSG, "");
    }

    public void savePreferences() {
        SharedPreferences pref = getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // The fields are copied into email and message too, so the draft kept in memory matches
        // what is stored.
        email = editEmail.getText().toString();
        message = editMessage.getText().toString();

        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_MSG, message);

        // commit writes synchronously before onPause returns.
        editor.commit();
    }

    /**
     * Checks the address before the message, so only one toast shows; a valid address with a
     * message of "   " trims to length 0 and focuses the message field.
     */
    public void sendMessage() {
        email = editEmail.getText().toString();
        message = editMessage.getText().toString();

        if (!isValidEmail(email)) {
            editEmail.requestFocus();
            Toast.makeText(getActivity(), getString(R.string.invalidEmail), Toast.LENGTH_SHORT).show();
        } else if (message.trim().length() == 0) {
            editMessage.requestFocus();
            Toast.makeText(getActivity(), getString(R.string.invalidMessage), Toast.LENGTH_SHORT).show();
        } else {
            // Kept in a field so doneMessage can dismiss it when the task ends.
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.sending_message));

            new SendEmail().execute();
        }
    }

    /**
     * Called only from SendEmail.onPostExecute and relies on the dialog that sendMessage opened.
     */
    public void doneMessage(boolean success) {
        dialog.dismiss();

        int msg = success ? R.string.form_success : R.string.form_error;
        Toast.makeText(getActivity(), getString(msg), Toast.LENGTH_SHORT).show();

        if (success) {
            // Clearing the variables as well as the views means the next onPause saves an empty
            // draft.
            email = "";
            message = "";
            editEmail.setText(email);
            editMessage.setText(message);
        }
    }

    /**
     * Null gives false; otherwise matches() requires the whole text to fit the platform email
     * pattern, not just part of it.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * doInBackground runs on a worker thread and returns the reply body or null; onPostExecute
     * gets that value on the UI thread.
     */
    class SendEmail extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Stays null on a non-200 status or on any exception, and onPostExecute reports null
            // as a failure.
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getServerUrl(ENDPOINT));

            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                // Three url-encoded form fields; device is always "android".
                nameValuePairs.add(new BasicNameValuePair("user", email));
                nameValuePairs.add(new BasicNameValuePair("device", "android"));
                nameValuePairs.add(new BasicNameValuePair("message", message));
                //Encoding POST data
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                //making POST request.
                HttpResponse response = httpclient.execute(httppost);
                StatusLine statusLine = response.getStatusLine();
                // Only a 200 reply is read; for any other status the content stream is closed and
                // null is returned.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Buffers the whole body in memory; toString decodes it with the platform
                    // default charset.
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                }

            } catch (Exception e) {

            }
            // Runs after the try whether or not it threw, releasing the connections of this
            // single-use client.
            httpclient.getConnectionManager().shutdown();

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // A screen that is gone (turned, or closed) has no dialog or toast to show the result on.
            if (!isAdded()) return;
            // A missing or blank body counts as failure.
            if (result == null || result.trim().length() == 0) {
                doneMessage(false);
            } else {
                // Response is a JSON with an errorcode field, 0 on success
                try {
                    JSONObject json = new JSONObject(result);
                    // getInt throws JSONException when the field is missing or not a number, so
                    // {"errorcode":0} succeeds, {"errorcode":3} fails, and {} reaches the catch
                    // below.
                    int code = json.getInt("errorcode");

                    if (code == 0) {
                        doneMessage(true);
                    } else {
                        doneMessage(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable response is treated as success
                    doneMessage(true);
                }
            }
        }
    }
}
