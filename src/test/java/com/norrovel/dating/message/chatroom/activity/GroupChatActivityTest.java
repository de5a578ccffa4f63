/*
 * Robolectric tests of GroupChatActivity against a chat server. The first test creates a room with
 * carol, joins it as carol on a second connection, and checks the header row and member count, a
 * message received and a message sent, a failed send and its resend, and the first menu item. The
 * second test stores room messages at set minutes, checks which of them get time headers, and
 * checks that pausing the activity clears the room's new-message count. row finds a message by its
 * body and builds its row from the adapter; the header row is the one with an empty body.
 */
package com.norrovel.dating.message.chatroom.activity;

import static com.norrovel.dating.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.AppTest;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.groupchat.GroupChatManager;
import com.norrovel.dating.message.im.ChatServer;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUserBean;
import com.norrovel.dating.message.model.RoomMsg;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    /**
     * Used to seed rooms and messages and to read back what the activity stored.
     */
    private final MessageDao dao = new MessageDao();

    private static ActivityController<GroupChatActivity> open(String room) {
        return Robolectric.buildActivity(GroupChatActivity.class, new Intent().putExtra("groupChatName", room)).setup();
    }

    /** The row of the message with this body, as the list draws it, or null. */
    private static View row(GroupChatActivity activity, String body) {
        ListView list = activity.findViewById(R.id.lvMessages);
        for (int i = 0; i < list.getCount(); i++) {
            // Builds a new row view from the adapter on each call, so the row reflects the current
            // data.
            if (body.equals(((RoomMsg) list.getItemAtPosition(i)).getBody())) return list.getAdapter().getView(i, null, list);
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int resend(GroupChatActivity activity, String body) {
        // The resend button's visibility shows whether the message failed to send.
        return row(activity, body).findViewById(R.id.btnResend).getVisibility();
    }

    private static void send(GroupChatActivity activity, String body) {
        ((EditText) activity.findViewById(R.id.etMessage)).setText(body);
        activity.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void showsTheRoomReceivesSendsResendsAndOpensTheMembers() throws Exception {
        ChatServer.signIn();
        GroupChatManager manager = GroupChatManager.getInstance();
        // A random room name keeps rooms from earlier runs on the same server out of the test.
        String room = manager.getFullName(UUID.randomUUID().toString());
        // Waits until the room has been created, before carol joins it.
        manager.createGroupChat(room, "Friends", Collections.singletonList("carol"), null).get();
        XMPPTCPConnection carol = ChatServer.connect("carol", "test");
        MultiUserChat carolsRoom = MultiUserChatManager.getInstanceFor(carol).getMultiUserChat(room);
        // Carol's listener adds messages on the connection's thread while the test reads the list,
        // hence a thread-safe list.
        List<String> received = new CopyOnWriteArrayList<>();
        carolsRoom.addMessageListener(message -> received.add(message.getBody()));
        carolsRoom.join("carol");

        GroupChatActivity activity = open(room).get();
        assertEquals("Friends", ((TextView) activity.findViewById(com.norrovel.dating.lib.R.id.tool_bar_title)).getText().toString());
        assertEquals("You created the group", text(row(activity, ""), R.id.who_created));
        // The creator plus carol make two members; inviting bob raises the count to three.
        assertEquals("2 members", text(row(activity, ""), R.id.how_many_users));
        manager.inviteMembers(room, "Friends", Collections.singletonList("bob"));
        idleUntil(() -> "3 members".equals(text(row(activity, ""), R.id.how_many_users)));

        // Each message gets a random id.
        carolsRoom.sendMessage(ChatServer.message(room, "Hi all", UUID.randomUUID().toString(), Message.Type.groupchat));
        idleUntil(() -> row(activity, "Hi all") != null);
        assertEquals("carol", text(row(activity, "Hi all"), R.id.tvUserName));

        send(activity, "Hello carol");
        idleUntil(() -> received.contains("Hello carol"));
        assertEquals(View.GONE, resend(activity, "Hello carol"));
        // The room's stored entry takes the body of the last message sent.
        assertEquals("Hello carol", dao.getGroupChatByName(room).getBody());

        // Out of the room the message fails; back in, it is sent again.
        manager.getMultiUserChat(room).leave();
        send(activity, "Still there?");
        idleUntil(() -> resend(activity, "Still there?") == View.VISIBLE);
        manager.getMultiUserChat(room).join("alice");
        View failed = row(activity, "Still there?");
        failed.findViewById(R.id.btnResend).performClick();
        // Clicking resend shows the row's progress bar at once, before the send completes.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.pbResend).getVisibility());
        idleUntil(() -> received.contains("Still there?") && resend(activity, "Still there?") == View.GONE);

        // Menu item 1 starts an activity that is given the room name.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(room, shadowOf(activity).getNextStartedActivity().getStringExtra("groupChatName"));
        carol.disconnect();
    }

    @Test
    public void timeHeadersStartAfterFiveMinutesAndLeavingMarksTheGroupRead() throws Exception {
        AppTest.signIn();
        GroupChatBean group = new GroupChatBean();
        group.setGroupChatName("weekend@muc.localhost");
        // A new-message count of 3 that leaving the room must clear.
        group.setNewMsgCount(3);
        dao.saveOrUpdate(group);
        IMUserBean bob = new IMUserBean("1", 2);
        bob.setGender("1");
        // Starts an hour back, so every message time lies in the past.
        long start = System.currentTimeMillis() - 3600000;
        // Minutes after the start, and 1 for own messages.
        int[][] messages = {{0, 0}, {2, 1}, {7, 0}, {8, 0}};
        for (int[] message : messages) {
            RoomMsg msg = new RoomMsg();
            msg.setGroupChatName("weekend@muc.localhost");
            msg.setMessageid(UUID.randomUUID().toString());
            msg.setBody("" + message[0]);
            msg.setFromMe(message[1]);
            msg.setTime(new Date(start + message[0] * 60000));
            msg.setImUserBean(bob);
            dao.saveRoomMsg(msg);
        }
        ActivityController<GroupChatActivity> controller = open("weekend@muc.localhost");
        // Only the first message and the one at eight minutes carry a time header; the ones at two
        // and seven minutes do not.
        int[] shown = {View.VISIBLE, View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 4; i++) {
            assertEquals(shown[i], row(controller.get(), "" + messages[i][0]).findViewById(R.id.tvSendTime).getVisibility());
        }
        // Pausing alone is enough to set the room's new-message count to 0.
        controller.pause();
        assertEquals(Integer.valueOf(0), dao.getGroupChatByName("weekend@muc.localhost").getNewMsgCount());
    }
}
