/*
 * Drives the contact section against the local server with pages of five. Each test opens the app,
 * waits for the first section to load, switches to contact and keeps the email and message fields.
 * Sending fills both fields and clicks send. The tests then read what the server recorded in
 * messages, the latest toast and dialog, and field focus. Downloads can be held and released so a
 * test can act while a post is under way.
 */
package com.meltevo.iol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactTest extends AppHost {

    private EditText email;
    private EditText message;

    private void openContact() throws Exception {
        startServer(5);
        startApp();
        // Waits until the progress view hides after the news section's load, before switching
        // sections.
        waitLoaded();
        open(R.id.btn_contact);
        email = (EditText) activity.findViewById(R.id.form_email_field);
        message = (EditText) activity.findViewById(R.id.form_msg);
    }

    private void send(String emailText, String messageText) {
        email.setText(emailText);
        message.setText(messageText);
        activity.findViewById(R.id.form_btn_send).performClick();
    }

    private void waitForToast(int text) {
        // Polls until the latest toast shows the given string resource, idling the main looper
        // between tries.
        waitFor(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aValidFormIsPostedThenCleared() throws Exception {
        openContact();
        send("ana@example.org", "Please call me");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is expected to show while the post is under way and to close once the success
        // toast appears.
        assertTrue(dialog.isShowing());
        waitForToast(R.string.form_success);
        assertTrue(!dialog.isShowing());
        // The posted form carries the email as user, device fixed to android, and the text as
        // message. The fields are expected empty afterwards.
        Map<String, String> posted = server.messages.get(0);
        assertEquals("ana@example.org", posted.get("user"));
        assertEquals("android", posted.get("device"));
        assertEquals("Please call me", posted.get("message"));
        assertEquals("", email.getText().toString());
        assertEquals("", message.getText().toString());
    }

    @Test
    public void turningTheScreenWhileSendingKeepsTheAppRunning() throws Exception {
        openContact();
        // Held from here on, so the post is still queued when the activity is recreated below.
        PausedExecutorService downloads = holdDownloads();
        send("ana@example.org", "Please call me");
        // Recreates the activity, as a rotation would, while the post has not run. Draining
        // afterwards must still deliver it.
        controller.recreate();
        drain(downloads);
        assertEquals("Please call me", server.messages.get(0).get("message"));
    }

    @Test
    public void invalidEmailThenEmptyMessageAreRefused() throws Exception {
        openContact();
        // An address without a domain part is refused with a toast and focus moves to the email
        // field.
        send("ana@", "Hello");
        assertEquals(activity.getString(R.string.invalidEmail), ShadowToast.getTextOfLatestToast());
        assertTrue(email.hasFocus());
        // Text of only spaces counts as empty. Neither refused send reaches the server.
        send("ana@example.org", "   ");
        assertEquals(activity.getString(R.string.invalidMessage), ShadowToast.getTextOfLatestToast());
        assertTrue(message.hasFocus());
        assertTrue(server.messages.isEmpty());
    }

    @Test
    public void aFailingServerKeepsTheText() throws Exception {
        openContact();
        // With the server stopped the post fails. The error toast appears and the typed text
        // stays.
        server.stop();
        send("ana@example.org", "Please call me");
        waitForToast(R.string.form_error);
        assertEquals("ana@example.org", email.getText().toString());
        assertEquals("Please call me", message.getText().toString());
    }

    @Test
    public void theDraftIsBackWhenTheSectionIsShownAgain() throws Exception {
        openContact();
        email.setText("ana@example.org");
        message.setText("Half written");
        // Switching away and back builds a new ContactFragment, since show always creates one, yet
        // the draft is expected to return.
        open(R.id.btn_news);
        open(R.id.btn_contact);
        assertEquals("ana@example.org", ((EditText) activity.findViewById(R.id.form_email_field)).getText().toString());
        assertEquals("Half written", ((EditText) activity.findViewById(R.id.form_msg)).getText().toString());
    }

    @Test
    public void twitterOpensTheBrowser() throws Exception {
        openContact();
        activity.findViewById(R.id.img_twitter).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the action and the URL's host are checked.
        assertEquals("twitter.com", intent.getData().getHost());
    }
}
