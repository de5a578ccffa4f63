/*
 * Keeps one lazily built instance that holds the chat connection, a single background task thread
 * and the listener given to each new one-to-one chat. The constructor fixes the chat-name suffix,
 * registers parsers for the app's message extensions and starts the task thread, so getJIDName
 * needs getInstance to have run first. Sign-in, sign-out and restart are queued on that thread, so
 * a restart's logout runs before its login. login and logout are synchronized on the instance, so
 * the two never overlap.
 */
package com.norrovel.dating.message.im;

import android.content.res.Resources;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.groupchat.GroupChatManager;
import com.norrovel.dating.message.im.Task.IMCommonTaskThread;
import com.norrovel.dating.message.im.extension.SenderIDExtension;
import com.norrovel.dating.message.xmpp.AppExtension;
import com.norrovel.dating.message.xmpp.DelayTimestampExtension;
import com.norrovel.dating.message.xmpp.MessageIDExtension;
import com.norrovel.dating.message.xmpp.ReceiverIDExtension;
import com.norrovel.dating.message.xmpp.ReceiverQualityExtension;
import com.norrovel.dating.message.xmpp.SendImageExtension;
import com.norrovel.dating.message.xmpp.TimestampExtension;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.carbons.CarbonManager;

/**
 * The chat server connection of the signed-in member, whose chat name is username + JID_SUFFIX (e.g.
 * "alice__norrovel"). Signing in registers MyMessageListener for one-to-one chats, enables
 * carbon copies and joins the bookmarked group chats.
 */
public class IMManager {

    /**
     * Read from the xmpp_web_name string when the instance is built; because the field is static,
     * every caller sees it after that.
     */
    public static String webName;
    /** What follows the username in a chat name: "__" + webName. */
    public static String JID_SUFFIX;

    /**
     * Built on the first getInstance call, which is synchronized so two threads cannot each build
     * one.
     */
    private static IMManager instance;
    /**
     * Started in the constructor and never replaced; sign-in, sign-out, incoming message saves and
     * group invites queue here.
     */
    private final IMCommonTaskThread commonThread = new IMCommonTaskThread();
    /**
     * One shared listener, added to every chat created on any connection this instance signs in
     * with.
     */
    private final MyMessageListener messageListener = new MyMessageListener();
    /**
     * Replaced only after a new connection has signed in, so a failed login leaves the previous
     * one here.
     */
    private XMPPTCPConnection connection;

    private IMManager() {
        webName = App.getInstance().getString(R.string.xmpp_web_name);
        JID_SUFFIX = "__" + webName;
        AppExtension[] extensions = {new MessageIDExtension(), new TimestampExtension(), new DelayTimestampExtension(),
                new ReceiverIDExtension(), new ReceiverQualityExtension(), new SendImageExtension(), new SenderIDExtension()};
        // Each extension maps its element name and namespace to a provider built from its class,
        // so incoming stanzas carrying those elements are parsed into the app's types.
        for (AppExtension extension : extensions) {
            ProviderManager.addExtensionProvider(extension.getElementName(), extension.getNamespace(),
                    new AppExtension.Provider(extension.getClass()));
        }
        commonThread.start();
        // RestClient can run this to sign out and back in; it only queues work and returns at
        // once.
        RestClient.restartListener = new Runnable() {
            @Override
            public void run() {
                restart();
            }
        };
    }

    public static synchronized IMManager getInstance() {
        if (instance == null) instance = new IMManager();
        return instance;
    }

    /** The bare JID of a member, e.g. "bob__norrovel@localhost". */
    public static String getJIDName(String username) {
        return username + JID_SUFFIX + "@" + App.getInstance().getString(R.string.xmpp_service_name);
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }

    public IMCommonTaskThread getCommonThread() {
        return commonThread;
    }

    /**
     * Signs the signed-in member in with the settings of config.xml and its app password, unless
     * signed in already. Blocks: call it off the main thread.
     */
    public synchronized void login() throws Exception {
        UserBean user = App.getUser_2();
        // The JID is set even when already signed in, so the user bean carries it after every
        // call.
        user.setJid(getJIDName(user.getUsername()));
        // An authenticated connection is kept; one that dropped or never signed in is replaced by
        // a new one.
        if (connection != null && connection.isAuthenticated()) return;
        Resources resources = App.getInstance().getResources();
        XMPPTCPConnection newConnection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(resources.getString(R.string.xmpp_host))
                .setPort(resources.getInteger(R.integer.xmpp_port))
                .setServiceName(resources.getString(R.string.xmpp_service_name))
                .setUsernameAndPassword(user.getUsername() + JID_SUFFIX, RestClient.getPassword())
                .setResource("app")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build());
        // Added before connecting, so chats opened by messages that arrive right after sign-in
        // still get messageListener.
        ChatManager.getInstanceFor(newConnection).addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                chat.addMessageListener(messageListener);
            }
        });
        // Blocks on the network; if connect or login throws, the exception reaches the caller and
        // connection keeps its old value.
        newConnection.connect().login();
        connection = newConnection;
        // Carbons and group chats need the signed-in connection, so they come after it is stored.
        CarbonManager.getInstanceFor(connection).enableCarbons();
        GroupChatManager.getInstance().initAllGroupChat();
    }

    /** Signs in on the common thread. */
    public void start() {
        commonThread.enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    login();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Leaves the group chats and closes the connection. */
    public synchronized void logout() {
        // The disconnected object stays in connection; the next login replaces it because it is no
        // longer authenticated.
        GroupChatManager.getInstance().clearCacheGroupChat();
        if (connection != null) connection.disconnect();
    }

    /** Signs out and in again, on the common thread. */
    public void restart() {
        // Queued before start queues login, and the thread runs tasks in order, so the old
        // connection closes before the new sign-in.
        commonThread.enqueue(new Runnable() {
            @Override
            public void run() {
                logout();
            }
        });
        start();
    }
}
