/*
 * Drives the help's ASK tab end to end under Robolectric, against the HelpApi server that the base
 * class starts fresh for each test. Tests click views, feed picked files back through
 * receiveResult, and then poll with the inherited await until the screen, or the server's recorded
 * conversations, read marks and attachments, show the expected result. openSeededConversation
 * opens the single conversation the server already holds for the owner's address. thread forces a
 * layout, so that RecyclerView rows exist before they are read; a row that has not been laid out
 * comes back null, which is why callers wait for it to be non-null.
 */
package com.melvinia.beacon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvinia.beacon.Beacon;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From the help's ASK tab: the contact form, the previous conversations, a conversation and its reply. */
@RunWith(RobolectricTestRunner.class)
public class HelpConversationsTest extends HelpApiTest {

    /**
     * Sets the text straight on the field with no key events, so any listener that only reacts to
     * keys is not exercised.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads any TextView, EditText included, as a plain string, so await conditions compare
     * against the text currently shown.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a file through the picker the help starts. */
    private static void pick(BeaconActivity help, int button, File file) {
        // The click must come first: without a started request, getNextStartedActivityForResult
        // finds nothing to answer.
        help.findViewById(button).performClick();
        // Taking the recorded request both checks that the help asked for a document picker and
        // gives receiveResult the request to reply to.
        Intent picker = shadowOf(help).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Answers RESULT_OK with a file Uri, as if the user had chosen that file.
        shadowOf(help).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Puts the file in the activity's cache directory at the exact size wanted.
     */
    private static File file(BeaconActivity help, String name, long size) throws Exception {
        File file = new File(help.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing any bytes, so the 10,000,001-byte
            // file costs no write loop.
            out.setLength(size);
        }
        return file;
    }

    /** Each field has a hint and each button a word, so the user can tell them apart. */
    private static void labelled(BeaconActivity help, int... ids) {
        // A field is checked by its hint, because its text is still empty before typing; any other
        // view is checked by its text.
        for (int id : ids) {
            TextView view = help.findViewById(id);
            assertFalse(TextUtils.isEmpty(view instanceof EditText ? view.getHint() : view.getText()));
        }
    }

    private static View thread(BeaconActivity help, int position) {
        // Measuring and laying out at an exact 1080 by 1920 makes the layout manager bind the
        // visible rows; findViewByPosition returns null for a position that has not been laid out.
        RecyclerView list = help.findViewById(R.id.threadList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private BeaconActivity openSeededConversation() throws InterruptedException {
        // The user is identified, so previous messages list at once with no email prompt.
        BeaconActivity help = openHelp("owner@example.com");
        help.findViewById(R.id.askPreviousMessages).performClick();
        LinearLayout list = help.findViewById(R.id.conversationsList);
        // Exactly one row is expected: the conversation the server holds for this address.
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Position 1 is the team's reply, so waiting for it means both threads are bound.
        await(() -> thread(help, 1) != null);
        return help;
    }

    @Test
    public void aVisitorSendsTheContactFormWithAnAttachmentAndMissingFieldsOrALargeFileAreRefused() throws Exception {
        // A null email logs out, which is why the contact form shows an email field.
        BeaconActivity help = openHelp(null);
        help.findViewById(R.id.askMessage).performClick();
        // The custom fields come from the server, so the form counts as loaded once its single
        // custom field appears.
        await(() -> ((LinearLayout) help.findViewById(R.id.contactCustomFields)).getChildCount() == 1);
        assertEquals(View.VISIBLE, help.findViewById(R.id.contactEmail).getVisibility());
        labelled(help, R.id.contactName, R.id.contactEmail, R.id.contactSubject, R.id.contactMessage, R.id.contactAttach, R.id.contactSend);

        // Sending the empty form names all four missing fields in one status line.
        help.findViewById(R.id.contactSend).performClick();
        await(() -> text(help, R.id.contactStatus).equals("Please fill in: name, email, subject, message"));

        // A file is checked when it is picked, not when the form is sent, so the status changes
        // straight away and the file is not listed.
        pick(help, R.id.contactAttach, file(help, "huge.pdf", 10_000_001));
        await(() -> text(help, R.id.contactStatus).equals("The file is too large."));
        // A small file is accepted and listed by name in place of the status.
        pick(help, R.id.contactAttach, file(help, "photo.jpg", 2048));
        await(() -> text(help, R.id.contactAttachments).equals("photo.jpg"));

        type(help, R.id.contactName, "Vera Visitor");
        type(help, R.id.contactEmail, "vera@example.com");
        type(help, R.id.contactSubject, "Remote");
        type(help, R.id.contactMessage, "The remote stopped working.");
        ((EditText) ((LinearLayout) help.findViewById(R.id.contactCustomFields)).getChildAt(0)).setText("G2");
        help.findViewById(R.id.contactSend).performClick();
        await(() -> text(help, R.id.contactStatus).equals("Message sent"));

        // The server creates the conversation id, so the test finds the record by the email that
        // was typed.
        JsonObject created = api.conversations.values().stream().filter(c -> c.get("email").getAsString().equals("vera@example.com")).findFirst().get();
        assertEquals("Remote", created.get("subject").getAsString());
        JsonObject first = created.getAsJsonArray("threads").get(0).getAsJsonObject();
        assertEquals("The remote stopped working.", first.get("body").getAsString());
        assertEquals("photo.jpg", first.getAsJsonArray("attachments").get(0).getAsJsonObject().get("filename").getAsString());
    }

    @Test
    public void previousConversationsAskForAnEmailFirstThenList() throws Exception {
        BeaconActivity help = openHelp("owner@example.com");
        // Logging out after the help has opened makes the previous-messages screen ask for an
        // email.
        Beacon.logout();
        help.findViewById(R.id.askPreviousMessages).performClick();
        await(() -> help.findViewById(R.id.conversationsEmail).getVisibility() == View.VISIBLE);
        labelled(help, R.id.conversationsEmail, R.id.conversationsEmailSubmit);

        type(help, R.id.conversationsEmail, "owner@example.com");
        help.findViewById(R.id.conversationsEmailSubmit).performClick();
        LinearLayout list = help.findViewById(R.id.conversationsList);
        await(() -> list.getChildCount() == 1);
        // A row shows the subject and a thread preview, joined by a newline.
        assertEquals("Door stuck half way\nPlease check the sensors as the article shows; the manual is attached.", ((TextView) list.getChildAt(0)).getText().toString());
        // Once the list has come back, the email prompt is hidden.
        assertEquals(View.GONE, help.findViewById(R.id.conversationsEmail).getVisibility());
    }

    @Test
    public void aConversationReadsWithItsAttachmentWhichOpensAndItsThreadsAreMarkedRead() throws Exception {
        BeaconActivity help = openSeededConversation();
        View reply = thread(help, 1);
        // The team's reply starts out unread.
        assertEquals(View.VISIBLE, reply.findViewById(R.id.unreadIndicator).getVisibility());
        assertEquals("Alice Ford", ((TextView) reply.findViewById(R.id.ownerLabel)).getText().toString());
        String conversationId = api.conversations.keySet().iterator().next();
        // Read marks are keyed by conversation id, a slash, then a further part; a count of 2
        // matches the two threads at positions 0 and 1. locked reads the set under the server's
        // lock, while its own threads may still be writing to it.
        await(() -> api.locked(() -> api.read.stream().filter(mark -> mark.startsWith(conversationId + "/")).count()) == 2);

        LinearLayout files = reply.findViewById(R.id.attachmentsContainer);
        assertEquals("door-manual.pdf", ((TextView) files.getChildAt(0)).getText().toString());
        // A tap downloads the attachment first, so the test waits for the activity it starts.
        files.getChildAt(0).performClick();
        await(() -> shadowOf(help).peekNextStartedActivity() != null);
        // The VIEW intent travels inside the started intent's EXTRA_INTENT.
        Intent view = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("io.belvetia.hs.beacon.attachmentsProvider", view.getData().getAuthority());
        // The downloaded copy sits under cache/beacon, named by the last segment of the content
        // Uri.
        File downloaded = new File(help.getCacheDir(), "beacon/" + view.getData().getLastPathSegment());
        // ISO-8859-1 maps each byte to one char, so the bytes compare exactly.
        assertEquals("%PDF-1.4 Belvetia door manual", new String(Files.readAllBytes(downloaded.toPath()), "ISO-8859-1"));
    }

    @Test
    public void aRowShownAgainForTheUsersOwnThreadSaysYou() throws Exception {
        // The team's reply comes from no one the help knows: its row shows no author.
        api.locked(() -> api.conversations.values().iterator().next().getAsJsonArray("threads").get(1).getAsJsonObject().remove("agent"));
        // The conversation is opened only after the agent has been removed, so the reply row is
        // bound from the changed record.
        BeaconActivity help = openSeededConversation();
        TextView author = thread(help, 1).findViewById(R.id.ownerLabel);
        // With no known author, the label row is hidden.
        assertEquals(View.GONE, author.getVisibility());
        RecyclerView list = help.findViewById(R.id.threadList);
        // Binding item 0, the user's own thread, into the same row that just hid its label checks
        // that binding shows the label again and writes "You", rather than leaving it GONE.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(1), 0);
        assertEquals(View.VISIBLE, author.getVisibility());
        assertEquals("You", author.getText().toString());
    }

    @Test
    public void aReplyWithAnAttachmentIsSentTheNextOneTooAndItsDraftIsKeptAndAFailureIsSaidInWords() throws Exception {
        BeaconActivity help = openSeededConversation();
        labelled(help, R.id.replyText, R.id.replyAttach, R.id.replySend);
        type(help, R.id.replyText, "Half done");
        // Leaving the conversation and opening it again checks that the unsent text survives as a
        // draft.
        help.onBackPressed();
        help.findViewById(R.id.askPreviousMessages).performClick();
        ((LinearLayout) help.findViewById(R.id.conversationsList)).getChildAt(0).performClick();
        await(() -> text(help, R.id.replyText).equals("Half done"));

        // The attachment is picked before the text is typed.
        pick(help, R.id.replyAttach, file(help, "sensor.png", 512));
        await(() -> text(help, R.id.replyAttachments).equals("sensor.png"));
        type(help, R.id.replyText, "The sensor was dirty, thanks!");
        help.findViewById(R.id.replySend).performClick();
        // Both must hold: a status alone could come before the list grows to the new third thread.
        await(() -> text(help, R.id.replyStatus).equals("Message sent") && thread(help, 2) != null);
        assertEquals("The sensor was dirty, thanks!", ((TextView) thread(help, 2).findViewById(R.id.threadBody)).getText().toString());
        assertEquals("sensor.png", ((TextView) ((LinearLayout) thread(help, 2).findViewById(R.id.attachmentsContainer)).getChildAt(0)).getText().toString());

        // The box is emptied, and a second reply with a file of its own is sent.
        await(() -> text(help, R.id.replyText).isEmpty() && text(help, R.id.replyAttachments).isEmpty());
        pick(help, R.id.replyAttach, file(help, "motor-board.png", 256));
        await(() -> text(help, R.id.replyAttachments).equals("motor-board.png"));
        type(help, R.id.replyText, "And the motor board?");
        // A second send from the same box must also reach the server with its own file, which
        // shows as the fourth thread.
        help.findViewById(R.id.replySend).performClick();
        await(() -> thread(help, 3) != null);
        assertEquals("motor-board.png", ((TextView) ((LinearLayout) thread(help, 3).findViewById(R.id.attachmentsContainer)).getChildAt(0)).getText().toString());

        // With the server down, the reply and the help's home say so in words.
        api.stop();
        // After the server stops, the send fails and the status explains this in words.
        type(help, R.id.replyText, "Hello?");
        help.findViewById(R.id.replySend).performClick();
        await(() -> text(help, R.id.replyStatus).equals("Your message could not be sent. Please try again."));
        // A new help screen built with no intent also cannot load its home and says so.
        BeaconActivity again = Robolectric.buildActivity(BeaconActivity.class).setup().get();
        await(() -> text(again, R.id.homeError).equals("The help can't be shown right now."));
    }
}
