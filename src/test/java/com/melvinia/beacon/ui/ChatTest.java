/*
 * End-to-end Robolectric tests of the live chat screen, each driving the agent side through the
 * inherited api and checking what the customer sees. Helpers open a chat from the help screen or
 * set one up with an assigned agent, send text, attach files through the picker's result, and
 * choose in the exit sheet. transcript renders the adapter's current list as one line per event,
 * so most checks are substring or suffix tests on that string, polled by await. item maps such a
 * line back to its laid-out row so a test can tap it. Idling the main looper for set durations
 * moves timed screen work forward.
 */
package com.melvinia.beacon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus;
import com.melvinia.beacon.internal.presentation.common.FullScreenImageActivity;
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity;

import chat.model.AttachmentUiModel;
import chat.model.ChatEvent;
import chat.model.MessageEvent;
import chat.view.ChatAdapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A live chat from the help's ASK tab, with the stand-in playing the agent. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends HelpApiTest {

    /**
     * Robolectric records started activities instead of launching them, so the chat screen is
     * built from the intent the ASK button started. The click happens only after that button is
     * visible.
     */
    static ChatActivity openChat(String email) throws InterruptedException {
        BeaconActivity help = openHelp(email);
        await(() -> help.findViewById(R.id.askChat).getVisibility() == View.VISIBLE);
        help.findViewById(R.id.askChat).performClick();
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
    }

    /** The transcript as "author: text" lines; a typing agent shows as "author …". */
    static String transcript(ChatActivity chat) {
        // getCurrentList is the adapter's submitted snapshot, so the transcript holds rows handed
        // to the adapter even before layout; an empty list yields an empty string.
        RecyclerView list = chat.findViewById(R.id.chatHistoryRecycler);
        return ((ChatAdapter) list.getAdapter()).getCurrentList().stream().map(ChatTest::line).collect(Collectors.joining("\n"));
    }

    /**
     * Typing is tested first, so a typing event renders as "author …" whatever its class.
     * Attachments come next, and any other event is cast to MessageEvent, which throws for a type
     * that is neither. For example, an agent image that was sent reads "Alice Ford: [door.png]".
     */
    private static String line(ChatEvent event) {
        String author = event.getAuthor().getName();
        if (event.isTypingEvent()) return author + " …";
        if (event instanceof AttachmentUiModel) {
            AttachmentUiModel file = (AttachmentUiModel) event;
            return author + ": [" + file.getFileName() + "]" + (file.getStatus() == ChatEventStatus.FAILED ? " (failed)" : "");
        }
        MessageEvent message = (MessageEvent) event;
        return author + ": " + message.getText() + (message.getStatus() == ChatEventStatus.FAILED ? " (failed)" : "");
    }

    /** The transcript's item whose line starts so, laid out on a phone-sized screen. */
    private static View item(ChatActivity chat, String start) {
        RecyclerView list = chat.findViewById(R.id.chatHistoryRecycler);
        List<ChatEvent> events = ((ChatAdapter) list.getAdapter()).getCurrentList();
        // Takes the first line starting with start and then its index. orElseThrow fails the test
        // with NoSuchElementException if no line matches, and equal lines resolve to the first
        // one.
        int position = events.stream().map(ChatTest::line).collect(Collectors.toList()).indexOf(
                events.stream().map(ChatTest::line).filter(l -> l.startsWith(start)).findFirst().orElseThrow());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Measuring and laying out at an exact 1080 by 1920 gives the list a phone-sized viewport.
        // scrollToPosition only records the target, and the second layout applies it, so the row
        // is bound and findViewByPosition returns it rather than null.
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A chat with Alice Ford assigned, started by the owner, whose email the help knows. */
    private ChatActivity ownersChat() throws InterruptedException {
        ChatActivity chat = openChat("owner@example.com");
        send(chat, "Hello");
        await(() -> api.latestChatId() != null);
        api.assignAgent(api.latestChatId(), "Alice Ford");
        // The attach button turning visible is what the helper waits for after assigning the
        // agent, before handing the chat back.
        await(() -> chat.findViewById(R.id.chatAttachButton).getVisibility() == View.VISIBLE);
        return chat;
    }

    private static void attach(ChatActivity chat, String name) throws Exception {
        // The file gets real content under the cache dir, so it exists when the screen reads it
        // from the returned file URI.
        File file = new File(chat.getCacheDir(), name);
        Files.write(file.toPath(), ("a file named " + name).getBytes());
        chat.findViewById(R.id.chatAttachButton).performClick();
        // The picker may be started after the click returns, so the helper polls for it.
        // receiveResult then hands the screen the file URI as the picked result.
        await(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Setting the text alone marks the customer as typing on the API, as the visitor test shows;
     * the click then sends it.
     */
    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chatMessageInput)).setText(text);
        chat.findViewById(R.id.chatSendButton).performClick();
    }

    @Test
    public void aVisitorGivesAnEmailThenChatsWithTheAgentEachSeeingTheOtherType() throws Exception {
        // A null email opens the chat as a visitor, so the first message brings up the email form
        // and the help bot's request.
        ChatActivity chat = openChat(null);
        send(chat, "My door won't open");
        await(() -> chat.findViewById(R.id.chatEmailContainer).getVisibility() == View.VISIBLE);
        await(() -> transcript(chat).contains("Help bot: Please tell us your email address"));
        ((EditText) chat.findViewById(R.id.chatEmailInput)).setText("vera@example");
        chat.findViewById(R.id.chatEmailSubmit).performClick();
        // Splitting on the request yields 3 parts when it occurs twice. So the rejected email
        // makes the bot ask again, and the API still holds no chat.
        await(() -> transcript(chat).split("Please tell us your email address").length == 3);
        assertEquals(null, api.latestChatId());

        ((EditText) chat.findViewById(R.id.chatEmailInput)).setText("vera@example.com");
        chat.findViewById(R.id.chatEmailSubmit).performClick();
        await(() -> api.latestChatId() != null);
        String id = api.latestChatId();
        // The chat is created only once an email is taken, and the message sent before it becomes
        // the chat's subject.
        assertEquals("My door won't open", api.deskChat(id).get("subject").getAsString());
        // The typing that the sent text started ends now, so its end reaches the help API long before the next typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        api.assignAgent(id, "Alice Ford");
        await(() -> ((TextView) chat.findViewById(R.id.assignedAgentName)).getText().toString().contains("Alice"));
        await(() -> transcript(chat).contains("Alice Ford joined the chat"));
        // Agent typing shows as a trailing "Alice Ford …" line, which the reply then replaces at
        // the end of the transcript.
        api.agentTyping(id, true);
        await(() -> transcript(chat).endsWith("Alice Ford …"));
        api.agentReplies(id, "Is the light on the controller green?");
        await(() -> transcript(chat).endsWith("Alice Ford: Is the light on the controller green?"));

        ((EditText) chat.findViewById(R.id.chatMessageInput)).setText("Yes");
        await(() -> api.deskChat(id).get("customerTyping").getAsBoolean());
        // After 2 seconds of looper time plus half a second of real time, the API still shows the
        // customer typing, and one more second clears it. The real sleep lets work off the main
        // looper reach the API before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.deskChat(id).get("customerTyping").getAsBoolean());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !api.deskChat(id).get("customerTyping").getAsBoolean());
        send(chat, "Yes, it is");
        await(() -> api.deskChat(id).toString().contains("Yes, it is"));
    }

    @Test
    public void filesAreSentAndAFailedMessageAndThirdFileAreRetriedOnceTheServerIsBack() throws Exception {
        ChatActivity chat = ownersChat();
        String id = api.latestChatId();
        // Two files go through while the server is up, and both appear as rows.
        attach(chat, "photo.jpg");
        await(() -> api.deskChat(id).toString().contains("photo.jpg"));
        await(() -> transcript(chat).contains(": [photo.jpg]"));
        attach(chat, "notes.txt");
        await(() -> transcript(chat).contains(": [notes.txt]"));

        // With the API stopped, both the text and a third file fail and carry the (failed) mark.
        api.stop();
        send(chat, "Still there?");
        await(() -> transcript(chat).contains(": Still there? (failed)"));
        attach(chat, "manual.pdf");
        await(() -> transcript(chat).contains(": [manual.pdf] (failed)"));
        api.restart();
        // Tapping a failed row retries it; item gets the whole failed line, so it lands on that
        // row.
        item(chat, transcript(chat).lines().filter(l -> l.endsWith("Still there? (failed)")).findFirst().orElseThrow()).performClick();
        await(() -> api.deskChat(id).toString().contains("Still there?"));
        item(chat, transcript(chat).lines().filter(l -> l.endsWith("[manual.pdf] (failed)")).findFirst().orElseThrow()).performClick();
        await(() -> api.deskChat(id).toString().contains("manual.pdf"));
        // The sent file's row is replaced by the server's, so the transcript lacks it for a moment.
        await(() -> transcript(chat).contains(": [manual.pdf]") && !transcript(chat).contains("(failed)"));

        // Three files have been sent by now: photo.jpg, notes.txt and manual.pdf. The next attach
        // tap is refused with a toast.
        chat.findViewById(R.id.chatAttachButton).performClick();
        await(() -> "You can't send more files in this chat.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAgentsFileOpensAndTheirImageShowsFullScreenAndDownloads() throws Exception {
        ChatActivity chat = ownersChat();
        String id = api.latestChatId();
        // Tapping the PDF's name saves it under the files dir's beacon folder and starts an
        // activity whose EXTRA_INTENT is an ACTION_VIEW intent.
        api.agentSendsAttachment(id, "manual.pdf", "%PDF-1.4 manual".getBytes());
        await(() -> transcript(chat).contains("Alice Ford: [manual.pdf]"));
        item(chat, "Alice Ford: [manual.pdf]").findViewById(R.id.attachmentName).performClick();
        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent view = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("%PDF-1.4 manual", new String(Files.readAllBytes(new File(chat.getFilesDir(), "beacon/manual.pdf").toPath())));

        api.agentSendsAttachment(id, "door.png", "a picture".getBytes());
        await(() -> transcript(chat).contains("Alice Ford: [door.png]"));
        item(chat, "Alice Ford: [door.png]").findViewById(R.id.chatItemImageAgent).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), full.getComponent().getClassName());
        FullScreenImageActivity image = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get();
        // The download item writes the image into the cache dir's beacon folder, named by
        // URL_KEY's last path segment; the test polls until it exists, then checks its bytes.
        shadowOf(image).clickMenuItem(R.id.menuDownloadFile);
        File saved = new File(image.getCacheDir(), "beacon/" + Uri.parse(full.getStringExtra("URL_KEY")).getLastPathSegment());
        await(saved::exists);
        assertEquals("a picture", new String(Files.readAllBytes(saved.toPath())));
    }

    /** Taps the header's exit, then End or Hide in the sheet it opens. */
    private static void exit(ChatActivity chat, int choice) {
        chat.findViewById(R.id.btnExit).performClick();
        // Each idle runs posted main-thread work. The first lets the sheet's dialog fragment show
        // so it can be found by tag, and the second lets the chosen action run.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("EndChatDialogFragment")).getDialog().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHiddenChatGoesOnAndIsEndedByTheUserLater() throws Exception {
        ChatActivity chat = ownersChat();
        String id = api.latestChatId();
        // Hiding finishes the screen, yet the chat goes on at the API, which only flags
        // beaconClosed.
        exit(chat, R.id.hideChat);
        assertTrue(chat.isFinishing());
        await(() -> api.deskChat(id).get("beaconClosed").getAsBoolean());

        // A new screen built from createIntent with false comes back to the same chat, with its
        // messages, the help bot's reply and the assigned agent.
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, ChatActivity.Companion.createIntent(chat, false)).setup().get();
        await(() -> transcript(again).contains(": Hello") && ((TextView) again.findViewById(R.id.assignedAgentName)).getText().toString().contains("Alice"));
        assertTrue(transcript(again).contains("Help bot: Thanks! We'll be with you in a moment."));
        // Ending from the sheet records the customer as the end reason and switches the header to
        // "Chat ended".
        exit(again, R.id.endChat);
        await(() -> api.deskChat(id).toString().contains("\"endReason\":\"customer\""));
        await(() -> ((TextView) again.findViewById(R.id.title)).getText().toString().equals("Chat ended"));
    }

    @Test
    public void theHelpBotTypesOnlyWhileANewChatIsSetUp() throws Exception {
        startHelp("owner@example.com");
        ChatActivity chat;
        synchronized (api) { // the set-up waits for the help API's agents
            // While the lock is held, the transcript is only the help bot's typing line. Once the
            // lock is released, that line goes and nothing replaces it.
            chat = Robolectric.buildActivity(ChatActivity.class, ChatActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
            await(() -> transcript(chat).equals("Help bot …"));
        }
        await(() -> transcript(chat).isEmpty());
    }

    @Test
    public void aChatNobodyTookIsClosedForInactivity() throws Exception {
        ChatActivity chat = openChat("owner@example.com");
        send(chat, "Hello");
        await(() -> api.latestChatId() != null);
        // With no agent assigned, the inactivity end shows the ended panel and its message and
        // hides the input bar.
        api.endForInactivity(api.latestChatId());
        await(() -> chat.findViewById(R.id.chatEndedContainer).getVisibility() == View.VISIBLE);
        assertEquals("The chat ended", ((TextView) chat.findViewById(R.id.chatEndedMessage)).getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.chatInputContainer).getVisibility());
    }

    @Test
    public void aChatTheAgentEndsIsRatedThenOffersItsTranscriptAndPreviousMessages() throws Exception {
        ChatActivity chat = ownersChat();
        // New messages come into view, above the compose bar and then above the rating panel.
        RecyclerView list = chat.findViewById(R.id.chatHistoryRecycler);
        // canScrollVertically(1) being false means the list sits at its end, so the new reply is
        // fully in view.
        api.agentReplies(api.latestChatId(), "Anything else?");
        await(() -> transcript(chat).endsWith("Anything else?") && !list.canScrollVertically(1));
        api.agentEndsChat(api.latestChatId());
        await(() -> ((TextView) chat.findViewById(R.id.title)).getText().toString().equals("Chat ended"));
        View panel = chat.findViewById(R.id.chatRatingChooser);
        // Once the chat has ended, the rating panel must show with the list's bottom at or above
        // its top, and the list must still be scrolled to its end.
        await(() -> panel.isShown() && list.getBottom() <= panel.getTop() && !list.canScrollVertically(1));
        assertTrue(endedTitleShows(chat));
        chat.findViewById(R.id.positiveRating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.btnDone).performClick();
        // Two seconds of looper time after Done bring the confirmation, while the history button
        // stays hidden and the header stays fully drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(chat.findViewById(R.id.ratingConfirmationMessage).isShown() && !chat.findViewById(R.id.chatEndedHistory).isShown() && endedTitleShows(chat));
        chat.findViewById(R.id.ratingConfirmationButton).performClick();
        await(() -> chat.findViewById(R.id.chatEndedHistory).isShown());
        assertTrue(endedTitleShows(chat));
        assertEquals("We'll email you a transcript of this chat.", ((TextView) chat.findViewById(R.id.chatEndedMessage)).getText().toString());
        // The history button starts the help screen, which then lists exactly one conversation.
        chat.findViewById(R.id.chatEndedHistory).performClick();
        BeaconActivity help = Robolectric.buildActivity(BeaconActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        await(() -> ((LinearLayout) help.findViewById(R.id.conversationsList)).getChildCount() == 1);
    }

    /** The header reads "Chat ended", drawn and not faded out. */
    static boolean endedTitleShows(ChatActivity chat) {
        // isShown requires the title and all its parents to be visible. The alpha must be exactly
        // 1, so a fade still in progress fails the check.
        TextView title = chat.findViewById(R.id.title);
        return title.isShown() && title.getAlpha() == 1f && title.getText().toString().equals("Chat ended");
    }
}
