package com.melvinia.beacon.ui;

import static com.melvinia.beacon.ui.HelpConversationsTest.await;
import static com.melvinia.beacon.ui.HelpConversationsTest.openHelp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity;

import chat.model.ChatEvent;
import chat.model.MessageEvent;
import chat.view.ChatAdapter;

import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.HelpApi;

/** A live chat from the help's ASK tab, with the stand-in playing the agent. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private HelpApi api;

    @Before
    public void startApi() throws Exception {
        api = new HelpApi(8093);
        HelpConversationsTest.resetHelp();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private static ChatActivity openChat(String email) throws InterruptedException {
        BeaconActivity help = openHelp(email);
        await(() -> help.findViewById(R.id.askChat).getVisibility() == View.VISIBLE);
        help.findViewById(R.id.askChat).performClick();
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
    }

    /** The transcript as "author: text" lines; a typing agent shows as "author …". */
    private static String transcript(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.chatHistoryRecycler);
        return ((ChatAdapter) list.getAdapter()).getCurrentList().stream().map(ChatTest::line).collect(Collectors.joining("\n"));
    }

    private static String line(ChatEvent event) {
        String author = event.getAuthor().getName();
        if (event.isTypingEvent()) return author + " …";
        return event instanceof MessageEvent ? author + ": " + ((MessageEvent) event).getText() : author + ": " + event.getId();
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chatMessageInput)).setText(text);
        chat.findViewById(R.id.chatSendButton).performClick();
    }

    @Test
    public void aVisitorGivesAnEmailThenChatsWithTheAgentWhoTypesAndReplies() throws Exception {
        ChatActivity chat = openChat(null);
        send(chat, "My door won't open");
        await(() -> chat.findViewById(R.id.chatEmailContainer).getVisibility() == View.VISIBLE);
        await(() -> transcript(chat).contains("Help bot: Please tell us your email address"));

        ((EditText) chat.findViewById(R.id.chatEmailInput)).setText("vera@example.com");
        chat.findViewById(R.id.chatEmailSubmit).performClick();
        await(() -> api.latestChatId() != null);
        String id = api.latestChatId();
        assertEquals("My door won't open", api.deskChat(id).get("subject").getAsString());

        api.assignAgent(id, "Alice Ford");
        await(() -> ((TextView) chat.findViewById(R.id.assignedAgentName)).getText().toString().contains("Alice"));
        await(() -> transcript(chat).contains("Alice Ford joined the chat"));
        api.agentTyping(id, true);
        await(() -> transcript(chat).endsWith("Alice Ford …"));
        api.agentReplies(id, "Is the light on the controller green?");
        await(() -> transcript(chat).endsWith("Alice Ford: Is the light on the controller green?"));

        send(chat, "Yes, it is");
        await(() -> api.deskChat(id).toString().contains("Yes, it is"));
    }
}
