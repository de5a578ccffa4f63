package com.norrovel.dating.message.im;

import com.norrovel.dating.AppTest;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.groupchat.GroupChatManager;
import com.norrovel.dating.message.xmpp.MessageIDExtension;
import com.norrovel.dating.message.xmpp.TimestampExtension;
import com.norrovel.dating.server.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.bookmarks.BookmarkManager;
import org.jivesoftware.smackx.bookmarks.BookmarkedConference;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.Realm;

/**
 * What the chat tests share: the app signed in to the running chat server as alice, seed users on
 * plain connections for the other side, and the events the app posts.
 */
public final class ChatServer {

    public static ApiServer server;
    public static final List<Object> events = new CopyOnWriteArrayList<>();

    private ChatServer() {
    }

    /**
     * The app signed in as alice on both servers and shown, with no bookmarks, open chat, stored
     * messages or events.
     */
    public static void signIn() throws Exception {
        server = AppTest.signIn();
        XMPPTCPConnection setup = connect("alice", "setup");
        clearBookmarks(setup);
        setup.disconnect();
        IMManager.getInstance().login();
        // The app's connection keeps its own copy of the list.
        clearBookmarks(IMManager.getInstance().getConnection());
        App.isApplicationToBackground = false;
        // A chat that an earlier test left open would mark its member's messages read.
        IMManager.getInstance().getCommonThread().mIMUserID = null;
        Realm.getDefaultInstance().deleteAll();
        events.clear();
        if (!EventBus.getDefault().isRegistered(Events.INSTANCE)) EventBus.getDefault().register(Events.INSTANCE);
    }

    private static void clearBookmarks(XMPPConnection connection) throws Exception {
        BookmarkManager bookmarks = BookmarkManager.getBookmarkManager(connection);
        for (BookmarkedConference room : new ArrayList<>(bookmarks.getBookmarkedConferences())) {
            bookmarks.removeBookmarkedConference(room.getJid());
        }
    }

    /** A seed user signed in to the chat server on a plain connection. */
    public static XMPPTCPConnection connect(String username, String resource) throws Exception {
        return connect(username, server.userByName(username).getString("password"), resource);
    }

    public static XMPPTCPConnection connect(String username, String password, String resource) throws Exception {
        IMManager.getInstance();
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(App.getInstance().getString(R.string.xmpp_host))
                .setPort(App.getInstance().getResources().getInteger(R.integer.xmpp_port))
                .setServiceName(App.getInstance().getString(R.string.xmpp_service_name))
                .setUsernameAndPassword(username + IMManager.JID_SUFFIX, password)
                .setResource(resource).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        connection.connect().login();
        return connection;
    }

    /** A new members-only room that the connection's user owns, joined as nick. */
    public static MultiUserChat createRoom(XMPPTCPConnection owner, String nick) throws Exception {
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(owner)
                .getMultiUserChat(GroupChatManager.getInstance().getFullName(UUID.randomUUID().toString()));
        muc.create(nick);
        Form form = muc.getConfigurationForm().createAnswerForm();
        form.setAnswer("muc#roomconfig_membersonly", true);
        muc.sendConfigurationForm(form);
        return muc;
    }

    /** Invites alice to the room as the app's group "Weekend" and waits until the app joined it. */
    public static void inviteAlice(MultiUserChat muc) throws Exception {
        Message invitation = new Message();
        invitation.setBody("bob created the group");
        muc.invite(invitation, IMManager.getJIDName("alice"), "Weekend");
        AppTest.idleUntil(() -> GroupChatManager.getInstance().checkGroupChatisJoined(muc.getRoom()));
    }

    /** A message to a seed user with the app's extensions, sent now. */
    public static Message message(String to, String body, String id, Message.Type type) {
        Message message = new Message(to, type);
        message.setBody(body);
        message.addExtension(new MessageIDExtension(id));
        message.addExtension(new TimestampExtension(utc(new Date())));
        return message;
    }

    public static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> events(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object event : events) if (type.isInstance(event)) found.add((T) event);
        return found;
    }

    public static class Events {
        static final Events INSTANCE = new Events();

        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }
    }
}
