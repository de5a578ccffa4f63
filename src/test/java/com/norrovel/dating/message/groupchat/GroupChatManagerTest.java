/*
 * Integration tests for GroupChatManager against a running chat server. The app is signed in as
 * alice through ChatServer.signIn, and other users act on their own XMPP connections. Helpers
 * create a group and wait for its callback, join and send as bob, and poll the DAO until a message
 * is stored or a group changes. Outcomes are checked in Realm, in alice's bookmarks, in events
 * posted on the EventBus and in the room state on the server.
 */
package com.norrovel.dating.message.groupchat;

import static com.norrovel.dating.AppTest.idleUntil;
import static com.norrovel.dating.message.im.ChatServer.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.event.IMGroupChatDestroyEvent;
import com.norrovel.dating.lib.event.IMGroupChatHeaderEvent;
import com.norrovel.dating.lib.event.IMGroupChatMemberCountEvent;
import com.norrovel.dating.lib.event.IMGroupChatRenameEvent;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.ChatServer;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.RoomMsg;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.bookmarks.BookmarkManager;
import org.jivesoftware.smackx.bookmarks.BookmarkedConference;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GroupChatManagerTest {

    /**
     * The manager is a single shared instance, so every test reaches the same object the app uses.
     */
    private final GroupChatManager manager = GroupChatManager.getInstance();
    private final MessageDao dao = new MessageDao();

    /**
     * One class implements both callbacks, so group creation and renaming are checked the same
     * way.
     */
    private static class Result implements GroupChatManager.CreateGroupChatCallBack, GroupChatManager.RenameGroupChatNameCallBack {
        /**
         * Set by whichever callback runs and polled by the test thread; holds null until then.
         */
        final AtomicReference<String> result = new AtomicReference<>();

        @Override
        public void success() {
            result.set("success");
        }

        @Override
        public void fail() {
            result.set("fail");
        }

        void assertSuccess() throws Exception {
            // Waits for either outcome, so a failure shows up as a wrong value rather than as a
            // timeout.
            idleUntil(() -> result.get() != null);
            assertEquals("success", result.get());
        }
    }

    /** alice's new group "Friends" with the invitees. */
    private String createGroup(String... invitees) throws Exception {
        // A random local part turned into a full room JID gives each call a room that has never
        // existed.
        String room = manager.getFullName(UUID.randomUUID().toString());
        Result result = new Result();
        manager.createGroupChat(room, "Friends", Arrays.asList(invitees), result);
        result.assertSuccess();
        return room;
    }

    private static MultiUserChat join(XMPPTCPConnection connection, String room) throws Exception {
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(room);
        // The nick "bob" is how this occupant appears in the room.
        muc.join("bob");
        return muc;
    }

    private String send(MultiUserChat muc, String body) throws Exception {
        String id = UUID.randomUUID().toString();
        // The id goes into the app's message-id extension, which is what getRoomMsgByMessageID
        // looks up.
        Message message = ChatServer.message(muc.getRoom(), body, id, Message.Type.groupchat);
        // The stanza id is set to the same value, so both ids on the stanza agree.
        message.setStanzaId(id);
        muc.sendMessage(message);
        return id;
    }

    /** Sends to the room while the app is signed out, signs in again and waits until the app has it and rejoined. */
    private void sentWhileAway(MultiUserChat muc, String body) throws Exception {
        IMManager.getInstance().logout();
        // Message times carry whole seconds.
        Thread.sleep(1000);
        String id = send(muc, body);
        // Signing in again makes the app rejoin the bookmarked room, and the message arrives as
        // room history.
        IMManager.getInstance().login();
        stored(id);
        // Storing the message and finishing the rejoin are checked separately, so the next step
        // can rely on both.
        idleUntil(() -> manager.checkGroupChatisJoined(muc.getRoom()));
    }

    private RoomMsg stored(String id) throws Exception {
        // Room messages arrive through the server asynchronously, so this polls until the DAO
        // returns the row.
        idleUntil(() -> dao.getRoomMsgByMessageID(id) != null);
        return dao.getRoomMsgByMessageID(id);
    }

    private static boolean bookmarked(String room) throws Exception {
        // Reads the bookmarks through the app's own connection rather than a separate one.
        for (BookmarkedConference conference : BookmarkManager.getBookmarkManager(IMManager.getInstance().getConnection()).getBookmarkedConferences()) {
            if (room.equals(conference.getJid())) return true;
        }
        return false;
    }

    @Test
    public void createsAGroupThatInvitesBookmarksAndStoresIt() throws Exception {
        ChatServer.signIn();
        XMPPTCPConnection bob = connect("bob", "test");
        List<String> invitations = new ArrayList<>();
        MultiUserChatManager.getInstanceFor(bob).addInvitationListener((connection, muc, inviter, reason, password, message) ->
                invitations.add(muc.getRoom() + "|" + reason + "|" + message.getBody()));

        String room = createGroup("bob", "carol");
        GroupChatBean group = dao.getGroupChatByName(room);
        assertEquals("Friends", group.getGroupChatNaturalName());
        assertEquals("alice", group.getOwner());
        // Three admins: alice plus the two invitees.
        assertEquals(3, group.getAdminCount());
        assertEquals(MsgType.TYPE.LOCAL_GC_CREATE_INFO.toString(), dao.getLatestRoomMsg(room).getType());
        assertTrue(bookmarked(room));
        // The first member-count event reports the same three.
        assertEquals(3, ChatServer.events(IMGroupChatMemberCountEvent.class).get(0).count);
        List<String> admins = new ArrayList<>();
        for (Affiliate admin : manager.getMultiUserChat(room).getAdmins()) admins.add(admin.getJid());
        // Each invitee is made an admin on the server, matched by full JID.
        assertTrue(admins.containsAll(Arrays.asList(IMManager.getJIDName("bob"), IMManager.getJIDName("carol"))));
        idleUntil(() -> !invitations.isEmpty());
        // The invitation reason carries the group's natural name, and its body carries the creator
        // line.
        assertEquals(room + "|Friends|alice created the group", invitations.get(0));
        bob.disconnect();
    }

    @Test
    public void creatingWhileDisconnectedFailsAndSignsInAgain() throws Exception {
        ChatServer.signIn();
        IMManager.getInstance().logout();
        Result result = new Result();
        // Invitees are null here; the call still has to report back, with fail, because the app is
        // signed out.
        manager.createGroupChat(manager.getFullName(UUID.randomUUID().toString()), "Friends", null, result);
        idleUntil(() -> result.result.get() != null);
        assertEquals("fail", result.result.get());
        // A failed creation also starts a new sign-in, which this waits for.
        idleUntil(() -> IMManager.getInstance().getConnection().isAuthenticated());
    }

    @Test
    public void storesRoomMessagesWithTheSenderAndCountsOnlyOthersAsUnread() throws Exception {
        ChatServer.signIn();
        XMPPTCPConnection bob = connect("bob", "test");
        String room = createGroup("bob");
        MultiUserChat bobsRoom = join(bob, room);

        RoomMsg message = stored(send(bobsRoom, "Hi all"));
        assertEquals("bob", message.getImUserBean().getUsername());
        // The sender's user id, 2 here, is recorded on the stored message.
        assertEquals(2, message.getImUserBean().getUserid());
        assertEquals(0, message.getFromMe());
        GroupChatBean group = dao.getGroupChatByName(room);
        assertEquals("Hi all", group.getBody());
        // One message from someone else gives the group one unread message.
        assertEquals(Integer.valueOf(1), group.getNewMsgCount());
        // The app-wide message badge counts the same unread message.
        assertEquals(1, App.getInstance().cache_noticeBean.message_count);

        // Alice's own message comes back from the room, is stored as hers, and leaves the unread
        // count at 1.
        RoomMsg mine = stored(send(manager.getMultiUserChat(room), "Hello bob"));
        assertEquals(1, mine.getFromMe());
        assertEquals(Integer.valueOf(1), dao.getGroupChatByName(room).getNewMsgCount());
        bob.disconnect();
    }

    @Test
    public void joinsBookmarkedGroupsWithHistoryReadFirstAndUnreadAfterAStoredMessage() throws Exception {
        ChatServer.signIn();
        XMPPTCPConnection bob = connect("bob", "test");
        String room = createGroup("bob");
        MultiUserChat bobsRoom = join(bob, room);
        // Bob posts while alice is signed out, and the app rejoins and gets it as history.
        sentWhileAway(bobsRoom, "While you were away");
        // History on the first rejoin is taken as read, so the count stays at 0.
        assertEquals(Integer.valueOf(0), dao.getGroupChatByName(room).getNewMsgCount());

        sentWhileAway(bobsRoom, "Still away?");
        // After a room message is stored, later history counts as unread, so the count becomes 1.
        assertEquals(Integer.valueOf(1), dao.getGroupChatByName(room).getNewMsgCount());
        bob.disconnect();
    }

    @Test
    public void theOwnerDismissesAndAMemberLeaves() throws Exception {
        ChatServer.signIn();
        XMPPTCPConnection bob = connect("bob", "test");
        String room = createGroup("bob");
        MultiUserChat bobsRoom = join(bob, room);
        // Alice owns this group, so deleting it dismisses the room: the local row and the bookmark
        // go, and bob is no longer joined.
        manager.deleteGroupChatSync(room);
        assertNull(dao.getGroupChatByName(room));
        assertFalse(bookmarked(room));
        idleUntil(() -> !bobsRoom.isJoined());

        // Here bob owns the room and alice is only a member.
        MultiUserChat owned = ChatServer.createRoom(bob, "bob");
        ChatServer.inviteAlice(owned);
        // As a member, deleting the group only takes alice out; the room stays with bob.
        manager.deleteGroupChatSync(owned.getRoom());
        assertNull(dao.getGroupChatByName(owned.getRoom()));
        // No members and no admins remain, because the owner bob is listed in neither.
        assertTrue(owned.getMembers().isEmpty());
        assertTrue(owned.getAdmins().isEmpty());
        bob.disconnect();
    }

    @Test
    public void aMembersRemovalLowersTheCountAndMineDeletesTheGroup() throws Exception {
        ChatServer.signIn();
        XMPPTCPConnection bob = connect("bob", "test");
        String room = createGroup("bob", "carol");
        // Bob leaves by revoking his own membership.
        join(bob, room).revokeMembership(IMManager.getJIDName("bob"));
        // The local admin count drops from 3 to 2.
        idleUntil(() -> dao.getGroupChatByName(room).getAdminCount() == 2);

        MultiUserChat owned = ChatServer.createRoom(bob, "bob");
        ChatServer.inviteAlice(owned);
        // When the owner removes alice, the app posts a destroy event for the room and deletes its
        // row.
        owned.revokeMembership(IMManager.getJIDName("alice"));
        idleUntil(() -> !ChatServer.events(IMGroupChatDestroyEvent.class).isEmpty());
        assertEquals(owned.getRoom(), ChatServer.events(IMGroupChatDestroyEvent.class).get(0).groupChatName);
        assertNull(dao.getGroupChatByName(owned.getRoom()));
        bob.disconnect();
    }

    @Test
    public void renamesTheGroupOnTheServerAndHere() throws Exception {
        ChatServer.signIn();
        XMPPTCPConnection bob = connect("bob", "test");
        String room = createGroup("bob");
        Result result = new Result();
        // The new name is set on the server and stored locally; the callback reports when both are
        // done.
        manager.renameGroupChat(room, "Climbing", result);
        result.assertSuccess();
        assertEquals("Climbing", dao.getGroupChatByName(room).getGroupChatNaturalName());
        assertEquals("Climbing", ChatServer.events(IMGroupChatRenameEvent.class).get(0).naturalName);
        // Bob sees the new name in the server's room info, so the rename reached the room itself.
        assertEquals("Climbing", MultiUserChatManager.getInstanceFor(bob).getRoomInfo(room).getName());
        bob.disconnect();
    }

    @Test
    public void writesTheHeadImageFromTheMembersAvatars() throws Exception {
        ChatServer.signIn();
        // Gives bob an avatar stored on the API server, so the group head has an image to build
        // from.
        ChatServer.server.userByName("bob").put("photo",
                ChatServer.server.store(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"))));
        String room = createGroup("bob", "carol");
        // A row with no head yet shows the group icon and has the head made; bound again, it shows it.
        Activity activity = Robolectric.setupActivity(Activity.class);
        GroupChatListAdapter adapter = new GroupChatListAdapter(activity, Collections.singletonList(dao.getGroupChatByName(room)));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new LinearLayout(activity), 0);
        // On the first bind the row has no head image yet, so it shows the group icon and the head
        // is made.
        adapter.onBindViewHolder(holder, 0);
        ImageView avatar = holder.itemView.findViewById(R.id.sdvAvatar);
        assertEquals(R.drawable.group_icon, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        idleUntil(() -> !ChatServer.events(IMGroupChatHeaderEvent.class).isEmpty());
        // The head is cached under the URL-encoded room JID with a .cnt suffix.
        File head = new File(App.getInstance().getCacheDir(), "image_cache/" + URLEncoder.encode(room, "UTF-8") + ".cnt");
        assertTrue(head.length() > 0);
        // Making the head leaves the group joined.
        assertTrue(manager.checkGroupChatisJoined(room));
        adapter.onBindViewHolder(holder, 0);
        // A second bind of the same row shows the cached head as a bitmap.
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
    }
}
