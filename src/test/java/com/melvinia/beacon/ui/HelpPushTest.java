/*
 * Checks that pushes from the HelpApi server reach the help component through a PushDelivery and
 * become system notifications, whose taps and actions lead back to the right conversation or chat.
 * JUnit runs the base class's startApi before deliverPushes, so the server exists when it is told
 * to push to delivery. openHelpWithToken then hands delivery's token to the help, so that replies
 * and chats are sent with that token. The notification helper waits for exactly one notification,
 * so tests that expect more poll the manager themselves. The field left carries the chat screen
 * from chatWithAgent to the test, which destroys it later.
 */
package com.melvinia.beacon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity;
import com.onesignal.PushDelivery;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The help API's pushes as the push delivery stand-in hands them to the help component. */
@RunWith(RobolectricTestRunner.class)
public class HelpPushTest extends HelpApiTest {

    /**
     * The Robolectric application, used both by the delivery and for looking up the notification
     * manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final PushDelivery delivery = new PushDelivery(context);

    @Before
    public void deliverPushes() {
        api.pushTo(delivery);
    }

    private BeaconActivity openHelpWithToken() throws InterruptedException {
        BeaconActivity help = openHelp("owner@example.com");
        // The token is given after the help is opened and the user identified.
        delivery.giveTokenToHelp();
        return help;
    }

    private Notification notification() throws InterruptedException {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Waits for the count to be exactly one; the test fails if it stays any other value for
        // the whole await window.
        await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Notification.Action action(Notification notification, String title) {
        // orElseThrow fails the test with NoSuchElementException when no action has that title.
        return Arrays.stream(notification.actions).filter(a -> a.title.toString().equals(title)).findFirst().orElseThrow();
    }

    /** Types a reply into the notification's reply action and sends it. */
    private void reply(Notification notification, String text) throws Exception {
        Notification.Action reply = action(notification, "Reply");
        Intent typed = new Intent();
        Bundle results = new Bundle();
        // The typed text is stored under the result key of the action's first RemoteInput, which
        // is where the receiver looks for it.
        results.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), text);
        // addResultsToIntent attaches the bundle to the intent, as the system does for a reply
        // typed in a notification.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, results);
        // The typed intent is filled into the action's PendingIntent when it is sent.
        reply.actionIntent.send(context, 0, typed);
        // Idling runs the work the send posted to the main looper before the test checks the
        // server.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void teamRepliesToTwoSubscribedConversationsAreNotifiedEachOpensItsOwnAndIsAnsweredInline() throws Exception {
        BeaconActivity help = openHelpWithToken();
        help.findViewById(R.id.askMessage).performClick();
        await(() -> ((LinearLayout) help.findViewById(R.id.contactCustomFields)).getChildCount() == 1);
        ((EditText) help.findViewById(R.id.contactName)).setText("Owen Owner");
        ((EditText) help.findViewById(R.id.contactSubject)).setText("Remote");
        ((EditText) help.findViewById(R.id.contactMessage)).setText("The remote stopped working.");
        help.findViewById(R.id.contactSend).performClick();
        // Two conversations are expected: the new one and the one the server already holds for
        // this address.
        await(() -> api.locked(api.conversations::size) == 2);
        help.onBackPressed();
        help.findViewById(R.id.askPreviousMessages).performClick();
        LinearLayout list = help.findViewById(R.id.conversationsList);
        await(() -> list.getChildCount() == 2);
        for (int i = 0; i < 2; i++) { // a reply to each subscribes to it
            list.getChildAt(i).performClick();
            ((EditText) help.findViewById(R.id.replyText)).setText("Any news?");
            help.findViewById(R.id.replySend).performClick();
            // The loop counter is copied into a final local so the lambda can read it.
            int subscribed = i + 1;
            await(() -> api.locked(api.subscribers::size) == subscribed);
            help.onBackPressed();
        }
        String[] ids = api.conversations.keySet().toArray(new String[0]);
        // The single registered token is the one the delivery handed to the help.
        assertEquals(delivery.token, api.pushTokens.values().iterator().next());

        api.teamReplies(ids[0], "A technician comes on Monday");
        // The first notification is captured before the second reply, while the helper can still
        // see exactly one.
        Notification notification = notification();
        assertEquals("A technician comes on Monday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        api.teamReplies(ids[1], "A new remote is on its way");
        await(() -> shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().size() == 2);
        // The older notification opens its own conversation, where a reply goes.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The activity is built from the intent saved in the notification, as tapping it would
        // start it.
        BeaconActivity conversation = Robolectric.buildActivity(BeaconActivity.class, open).setup().get();
        await(() -> conversation.findViewById(R.id.conversationPanel).getVisibility() == View.VISIBLE);
        ((EditText) conversation.findViewById(R.id.replyText)).setText("Is it Monday morning?");
        conversation.findViewById(R.id.replySend).performClick();
        // The reply sent from this screen must land on the first conversation.
        await(() -> api.locked(() -> api.conversations.get(ids[0]).toString()).contains("Is it Monday morning?"));

        // The same notification also answers inline, through its reply action.
        reply(notification, "Monday is fine");
        await(() -> api.locked(() -> api.conversations.get(ids[0]).toString()).contains("Monday is fine"));
    }

    /** The chat screen left when the app is left. */
    private ActivityController<ChatActivity> left;

    /** Starts a chat from the help, with Alice Ford assigned, and gives its id. */
    private String chatWithAgent() throws InterruptedException {
        BeaconActivity help = openHelpWithToken();
        help.findViewById(R.id.askChat).performClick();
        // The chat button starts the chat screen; keeping its controller lets the test move it
        // through its lifecycle later.
        left = Robolectric.buildActivity(ChatActivity.class, shadowOf(help).getNextStartedActivity()).setup();
        ChatActivity chat = left.get();
        ((EditText) chat.findViewById(R.id.chatMessageInput)).setText("Hello");
        chat.findViewById(R.id.chatSendButton).performClick();
        // The chat has an id on the server only after the first message is sent.
        await(() -> api.latestChatId() != null);
        String id = api.latestChatId();
        api.assignAgent(id, "Alice Ford");
        // The attach button appears only once the assigned agent has reached the chat.
        await(() -> chat.findViewById(R.id.chatAttachButton).getVisibility() == View.VISIBLE);
        left.pause().stop(); // the app is left
        return id;
    }

    @Test
    public void chatRepliesAndTheChatsEndAreNotifiedAndAnsweredOrMarkedRead() throws Exception {
        String id = chatWithAgent();
        // The chat record carries the push token as its deviceId.
        assertEquals(delivery.token, api.locked(() -> api.chats.get(id).get("deviceId").getAsString()));

        api.agentReplies(id, "How can I help?");
        Notification notification = notification();
        assertEquals("How can I help?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapped, it opens the chat in place of the screen left, as the end's does below.
        assertTrue((shadowOf(notification.contentIntent).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        reply(notification, "The door beeps");
        // The inline reply reaches the desk's copy of the chat.
        await(() -> api.deskChat(id).toString().contains("The door beeps"));

        // notification() still finds exactly one here, so the inline reply left a single
        // notification in place.
        action(notification(), "Mark as read").actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Mark as read removes every notification.
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        api.agentReplies(id, "Try the reset button");
        notification();
        api.agentEndsChat(id);
        // String.valueOf keeps a notification with no title from failing the comparison.
        await(() -> shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> "Chat ended".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));

        // Tapped once the app has seen the end, it shows the end as the chat on screen does.
        await(() -> "FINISHED".equals(context.getSharedPreferences("com.melvinia.beacon.chat", 0).getString("chat_state", null)));
        // It opens in place of the chat screen left, which CLEAR_TOP finishes, so the end shows on one screen.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        // The second check of the flag is on the end notification's own intent, not the reply's.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The test destroys the screen left behind itself, doing what CLEAR_TOP would, so that
        // only one chat screen is live.
        left.destroy();
        ActivityController<ChatActivity> endedScreen = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity ended = endedScreen.get();
        // The rating buttons show only once the ended state has been drawn.
        await(() -> ended.findViewById(R.id.positiveRating).isShown());
        assertTrue(ChatTest.endedTitleShows(ended));
        // The ended screen keeps the whole transcript, in order.
        assertTrue(ChatTest.transcript(ended).endsWith("Alice Ford: How can I help?\nowner@example.com: The door beeps\nAlice Ford: Try the reset button"));
        ended.findViewById(R.id.positiveRating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining the follow-up after rating leads to the history view, with the ended title
        // still shown.
        ended.findViewById(R.id.btnNoThanks).performClick();
        await(() -> ended.findViewById(R.id.chatEndedHistory).isShown() && ChatTest.endedTitleShows(ended));
        endedScreen.pause().stop().destroy(); // left for the help, as Back does
        // The next chat holds no line of this one, and is greeted once.
        ChatActivity next = ChatTest.openChat("owner@example.com");
        ChatTest.send(next, "Hello again");
        // The transcript holds only the new line and a single bot greeting.
        await(() -> ChatTest.transcript(next).equals("owner@example.com: Hello again\nHelp bot: Thanks! We'll be with you in a moment."));
    }

    @Test
    public void aChatClosedForInactivityIsNotified() throws Exception {
        // The chat id from chatWithAgent is ended by the server for inactivity.
        api.endForInactivity(chatWithAgent());
        assertEquals("Are you still there?", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
