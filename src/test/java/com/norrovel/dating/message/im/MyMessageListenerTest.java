/*
 * Tests how MyMessageListener handles one-to-one chat messages sent through the running chat
 * server. It checks what is stored for direct messages and for carbon copies of alice's other
 * sessions, and what is posted as notifications while the app is in the background. Senders use
 * their own connections, and each send is followed by polling the DAO until the message is stored.
 * Notifications are read from the shadowed NotificationManager by the sender's user id, and the
 * settings screen is used to turn sound and messages off.
 */
package com.norrovel.dating.message.im;

import static com.norrovel.dating.AppTest.findText;
import static com.norrovel.dating.AppTest.idleUntil;
import static com.norrovel.dating.message.im.ChatServer.connect;
import static com.norrovel.dating.message.im.ChatServer.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.basic.settings.activity.SettingsActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.IMChatUIEvent;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.groupchat.GroupChatManager;
import com.norrovel.dating.message.im.extension.SenderIDExtension;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.xmpp.ReceiverIDExtension;
import com.norrovel.dating.message.xmpp.TimestampExtension;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.bookmarks.BookmarkManager;
import org.jivesoftware.smackx.bookmarks.BookmarkedConference;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MyMessageListenerTest {

    /**
     * Looks messages up by message id alone, with no app message id, and polls until the row
     * exists.
     */
    private static Msg stored(String id) throws Exception {
        MessageDao dao = new MessageDao();
        idleUntil(() -> dao.getMsgByAppMessageIdOrMsgID(null, id) != null);
        return dao.getMsgByAppMessageIdOrMsgID(null, id);
    }

    /** A chat message with the extension, sent now on the connection, as the app stored it. */
    private static Msg send(XMPPTCPConnection from, String to, String body, ExtensionElement extension) throws Exception {
        // A fresh id per message, so each lookup finds only this message.
        String id = UUID.randomUUID().toString();
        Message message = message(to, body, id, Message.Type.chat);
        message.addExtension(extension);
        from.sendStanza(message);
        return stored(id);
    }

    @Test
    public void storesAMessageWithItsExtensionsAndCarbonCopiesByTheirDirection() throws Exception {
        ChatServer.signIn();
        XMPPTCPConnection bob = connect("bob", "test");
        String id = UUID.randomUUID().toString();
        Message message = message(IMManager.getJIDName("alice"), "Tom &amp; Jerry", id, Message.Type.chat);
        // Swaps the "now" timestamp for a fixed one, so the stored time can be checked exactly.
        message.removeExtension(TimestampExtension.ElementName, TimestampExtension.NameSpace);
        message.addExtension(new TimestampExtension("2024-05-01 10:00:00"));
        message.addExtension(new SenderIDExtension("2"));
        bob.sendStanza(message);

        Msg msg = stored(id);
        // The escaped ampersand in the body is stored unescaped.
        assertEquals("Tom & Jerry", msg.getBody());
        assertEquals("chat", msg.getType());
        // The timestamp is read as UTC: 2024-05-01 00:00 UTC is 1714521600 s, plus 10 h (36000 s)
        // gives 1714557600 s, or 1714557600000 ms.
        assertEquals(1714557600000L, msg.getTime().getTime());
        assertEquals(0, msg.getFromMe());
        // The user comes from the sender's JID, and the id 2 from SenderIDExtension.
        assertEquals("bob", msg.getImUser().getUsername());
        assertEquals(Integer.valueOf(2), msg.getImUser().getUserid());
        // Storing the message also posts a chat UI event marked as a new message.
        assertTrue(ChatServer.events(IMChatUIEvent.class).get(0).isNewMessage);

        // Sent by alice elsewhere: the app gets a carbon copy.
        XMPPTCPConnection web = connect("alice", "web");
        // Alice's web session sends to bob; the app gets the copy, with bob's id in
        // ReceiverIDExtension.
        Msg copy = send(web, IMManager.getJIDName("bob"), "See you", new ReceiverIDExtension("2"));
        // The copy is marked as alice's own, and its user is the other party, bob.
        assertEquals(1, copy.getFromMe());
        assertEquals("bob", copy.getImUser().getUsername());
        assertEquals(Integer.valueOf(2), copy.getImUser().getUserid());
        // Sent by bob to alice elsewhere: the copy is bob's.
        Msg received = send(bob, IMManager.getJIDName("alice") + "/web", "Hi there", new SenderIDExtension("2"));
        // Bob's message to alice's web session reaches the app as a copy too, and is stored as
        // received from bob.
        assertEquals(0, received.getFromMe());
        assertEquals("bob", received.getImUser().getUsername());
        assertEquals(Integer.valueOf(2), received.getImUser().getUserid());
        // A typing notice has no body: it is dropped without an exception.
        Message typing = new Message(IMManager.getJIDName("alice"), Message.Type.chat);
        typing.setFrom(IMManager.getJIDName("bob") + "/test");
        typing.addExtension(new ChatStateExtension(ChatState.composing));
        // Called directly with a null chat; the test passes as long as no exception is thrown.
        new MyMessageListener().processMessage(null, typing);
        bob.disconnect();
        web.disconnect();
    }

    /**
     * Returns the notification text for bob's message, or null when no notification was added.
     */
    private static String notified(XMPPTCPConnection bob, String type) throws Exception {
        String id = UUID.randomUUID().toString();
        Message message = message(IMManager.getJIDName("alice"), "Hello", id, Message.Type.chat);
        message.addExtension(new SenderIDExtension("2"));
        if (type != null) {
            // An optional type in the ext-info extension selects which notification text is used.
            DefaultExtensionElement ext = new DefaultExtensionElement("ext-info", "chat:xmpp:extend");
            ext.setValue("type", type);
            message.addExtension(ext);
        }
        // The list size before sending tells whether this message added a notification.
        int before = App.myNotificationList.size();
        bob.sendStanza(message);
        stored(id);
        // The message is stored first, so the check runs only after the listener has finished with
        // it.
        if (App.myNotificationList.size() == before) return null;
        // Inflates the notification's custom view to read its text; notification 2 is bob's.
        TextView text = notification(2).contentView.apply(App.getInstance(), null).findViewById(R.id.message);
        return text.getText().toString();
    }

    /**
     * Notifications are posted under the sender's user id.
     */
    private static Notification notification(int member) {
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(member);
    }

    private static int sender(int member) {
        // The sender id is read back from the intent that the notification opens.
        return shadowOf(notification(member).contentIntent).getSavedIntent().getIntExtra("sender", 0);
    }

    private static int sound() {
        // Keeps only the sound bit, so the result is either DEFAULT_SOUND or 0.
        return notification(2).defaults & Notification.DEFAULT_SOUND;
    }

    /** Turns a switch off on Settings' notification page; the app is in the background again after. */
    private static void turnOff(int label) throws Exception {
        // Settings is built to the resumed state, so its pages can be clicked.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        View root = settings.get().getWindow().getDecorView();
        // Opens the notification page, then taps the switch, waiting for each label to appear.
        for (int text : new int[]{R.string.label_notification, label}) {
            idleUntil(() -> findText(root, App.getInstance().getString(text)) != null);
            findText(root, App.getInstance().getString(text)).performClick();
        }
        // Destroying Settings ends its lifecycle before the next message is sent.
        settings.pause().stop().destroy();
        App.isApplicationToBackground = true;
    }

    @Test
    public void notifiesInTheBackgroundWithATextPerType() throws Exception {
        ChatServer.signIn();
        XMPPTCPConnection bob = connect("bob", "test");
        // Notifications are shown only while the app is in the background and message
        // notifications are on.
        App.isApplicationToBackground = true;
        App.needShowMessageNotification = true;

        assertEquals("bob sent you a message.", notified(bob, null));
        assertEquals(Notification.DEFAULT_SOUND, sound());
        // A second message from bob updates his notification to count two messages.
        assertEquals("bob sent you 2 messages.", notified(bob, null));
        // Each ext-info type gives its own text in place of the message count.
        assertEquals("You and bob like each other.", notified(bob, "MATCH_SUCCESS"));
        assertEquals("bob asks to see your private album.", notified(bob, "album_request"));
        assertEquals("bob: I opened private album to you", notified(bob, "album_accept"));
        assertEquals("bob has something for you.", notified(bob, "gift"));
        // Each member's notification opens that member's chat.
        XMPPTCPConnection carol = connect("carol", "test");
        // Carol's message is posted under her id, 3, so bob's notification under id 2 stays
        // separate.
        send(carol, IMManager.getJIDName("alice"), "Hi", new SenderIDExtension("3"));
        // Each notification's intent carries its own sender id.
        assertEquals(2, sender(2));
        assertEquals(3, sender(3));
        carol.disconnect();
        turnOff(R.string.label_notify_sound);
        assertNotNull(notified(bob, null));
        // With sound off, a notification is still posted but its defaults lack the sound bit.
        assertEquals(0, sound());
        turnOff(R.string.label_notify_messages);
        // With messages off, nothing new is posted, so the helper returns null.
        assertNull(notified(bob, null));
        App.isApplicationToBackground = false;
        // In the foreground no notification is posted either.
        assertEquals(null, notified(bob, null));
        bob.disconnect();
    }

    @Test
    public void anInvitationCreatesTheGroupAsUnreadJoinsAndBookmarksIt() throws Exception {
        ChatServer.signIn();
        XMPPTCPConnection bob = connect("bob", "test");
        MultiUserChat muc = ChatServer.createRoom(bob, "bob");
        String room = muc.getRoom();
        // Waits until the app has joined the room it was invited to.
        ChatServer.inviteAlice(muc);
        GroupChatBean group = new MessageDao().getGroupChatByName(room);
        // The invitation's reason becomes the group's natural name.
        assertEquals("Weekend", group.getGroupChatNaturalName());
        // The invitation body becomes the group's last message line.
        assertEquals("bob created the group", group.getBody());
        // A new group from an invitation starts with one unread message.
        assertEquals(Integer.valueOf(1), group.getNewMsgCount());
        assertEquals("bob", group.getOwner());
        boolean bookmarked = false;
        for (BookmarkedConference conference : BookmarkManager.getBookmarkManager(IMManager.getInstance().getConnection()).getBookmarkedConferences()) {
            // Requires a bookmark matching both the room JID and the group name.
            bookmarked |= room.equals(conference.getJid()) && "Weekend".equals(conference.getName());
        }
        assertTrue(bookmarked);
        bob.disconnect();
    }
}
