/*
 * Keeps the user's XMPP group chats (Smack multi-user chat rooms) in step with the server and the
 * local Realm-backed MessageDao store. Rooms come from server bookmarks, direct joins or creation
 * here; once joined they are cached in groupChats with this manager as their message and presence
 * listener, so incoming messages go through processMessage into RoomMsg rows and GroupChatBean
 * summary rows, and removals through processPresence. Leaving, deleting, inviting, renaming and
 * head-image generation work on the same cache. Network work runs in AsyncTasks, and the *Sync
 * methods block on network calls, so they belong on a worker thread. Changes are announced on the
 * default EventBus, and unread totals are recomputed and posted as NoticeEvent whenever counts
 * change.
 */
package com.norrovel.dating.message.groupchat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.event.IMGroupChatCreateEvent;
import com.norrovel.dating.lib.event.IMGroupChatDestroyEvent;
import com.norrovel.dating.lib.event.IMGroupChatMemberCountEvent;
import com.norrovel.dating.lib.event.IMJoinGroupChatEvent;
import com.norrovel.dating.lib.event.IMLeaveGroupChatEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.FrescoBitmapCallback;
import com.norrovel.dating.lib.utils.FrescoLoadUtil;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUserBean;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.util.TimeUtils;
import com.norrovel.dating.message.xmpp.TimestampExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.bookmarks.BookmarkManager;
import org.jivesoftware.smackx.bookmarks.BookmarkedConference;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MUCAffiliation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

import retrofit2.Response;

public class GroupChatManager implements MessageListener, PresenceListener {
    /**
     * Room JID to joined MultiUserChat; filled by joinGroupChatSync and createGroupChat, emptied
     * per room by leaveOrDestroyGroupChatSync and wholly by clearCacheGroupChat, and read from
     * several threads, hence the concurrent map.
     */
    private ConcurrentHashMap<String, MultiUserChat> groupChats;
    /**
     * Placed between a short group name and the XMPP service name by getFullName.
     */
    private static final String GROUP_PREFIX = "@muc.";
    private static GroupChatManager instance;
    /**
     * Set while initAllGroupChat's task runs so a second call during a load does nothing; cleared
     * on both the success and the exception path, so a failed load can be retried.
     */
    private volatile boolean isIniting = false;
    /** Groups whose head image is being made; GroupHeaderResultListener takes each off when done. */
    final Set<String> generatingHeads = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Called from createGroupChat's doInBackground, so both methods run on the worker thread, not
     * the main thread.
     */
    public interface CreateGroupChatCallBack {
        void success();

        void fail();
    }

    /**
     * RenameGroupChatTask delivers these through App.getHandler() via RenameSuccessRunnable and
     * RenameFailRunnable.
     */
    public interface RenameGroupChatNameCallBack {
        void success();

        void fail();
    }

    /**
     * Registering here lets onMemberCount receive the IMGroupChatMemberCountEvent that
     * inviteMembers posts.
     */
    private GroupChatManager() {
        groupChats = new ConcurrentHashMap<String, MultiUserChat>();
        EventBus.getDefault().register(this);
    }

    /** Stores a group's new member count in its row, where the room screen reads it. */
    @Subscribe
    public void onMemberCount(IMGroupChatMemberCountEvent event) {
        MessageDao messageDao = new MessageDao();
        GroupChatBean groupChatBean = messageDao.getGroupChatByName(event.groupChatName);
        if (groupChatBean != null) {
            // Realm objects read from the store can only be changed inside a write transaction, so
            // the row is copied out, edited and written back with saveOrUpdate; the same pattern
            // recurs throughout this class.
            GroupChatBean copy = messageDao.mRealm.copyFromRealm(groupChatBean);
            copy.setAdminCount(event.count);
            messageDao.saveOrUpdate(copy);
        }
        // Closed even when no row matched, so each event opens and releases one store.
        messageDao.closeRealm();
    }

    /**
     * Creates the single instance on first call; that also registers it with EventBus through the
     * constructor.
     */
    public static GroupChatManager getInstance() {
        if (instance == null) {
            instance = new GroupChatManager();
        }
        return instance;
    }

    /**
     * Hands out the live map itself, so callers see and change the same cache.
     */
    ConcurrentHashMap<String, MultiUserChat> getGroupChats() {
        return groupChats;
    }


    /**
     * Reads the user's bookmarked conferences from the server, makes sure each has a local
     * GroupChatBean row, then joins every one on the same worker thread.
     */
    public void initAllGroupChat() {
        if (!isIniting) {
            isIniting = true;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {

                    try {
                        List<BookmarkedConference> bookmarks = BookmarkManager.getBookmarkManager(IMManager.getInstance().getConnection()).getBookmarkedConferences();
                        // A null or empty bookmark list ends the task with true and touches
                        // neither the store nor any room.
                        if (null != bookmarks && bookmarks.size() > 0) {
                            MessageDao messageDao = new MessageDao();
                            List<GroupChatBean> groupChatBeanList = new ArrayList<>();
                            for (BookmarkedConference conference : bookmarks) {
                                String jid = conference.getJid();
                                String naturalName = conference.getName();
                                // An existing row is kept as stored; only new rooms get the
                                // bookmark's name and the current time.
                                GroupChatBean groupChatBean = messageDao.getGroupChatByName(jid);
                                if (groupChatBean == null) {
                                    groupChatBean = new GroupChatBean();
                                    groupChatBean.setGroupChatName(jid);
                                    groupChatBean.setGroupChatNaturalName(naturalName);
                                    groupChatBean.setTime(new Date());
                                    messageDao.saveOrUpdate(groupChatBean);
                                }
                                groupChatBeanList.add(groupChatBean);
                            }
                            // Joined before closeRealm because the list may hold rows read from
                            // this DAO, which joinAllGroupChatSync reads names from and which stop
                            // being usable once the Realm closes.
                            joinAllGroupChatSync(groupChatBeanList);
                            messageDao.closeRealm();
                        }
                    } catch (Exception e) {
                        // Any failure along the way clears the flag and ends with false; rooms
                        // joined before it stay joined.
                        e.printStackTrace();
                        isIniting = false;
                        return false;
                    }
                    isIniting = false;
                    return true;
                }
            }.execute();
        }
    }

    /**
     * Joins, on a worker thread, each listed room that is not yet in groupChats; a null or empty
     * list starts no task.
     */
    public void joinAllGroupChatsAsync(List<GroupChatBean> listBean) {
        if (listBean != null && listBean.size() != 0) {
            // Names are read on the calling thread so the worker only handles strings, not beans
            // that may belong to the caller's Realm.
            final List<String> groupChatNames = new ArrayList<>();
            for (GroupChatBean bean : listBean) {
                groupChatNames.add(bean.getGroupChatName());
            }
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {

                    MessageDao messageDao = new MessageDao();

                    for (String groupChatName : groupChatNames) {
                        if (groupChats.get(groupChatName) == null) {
                            // Lowercased before joining, so the cache key that joinGroupChatSync
                            // adds is the lowercase name.
                            joinGroupChatSync(groupChatName.toLowerCase());
                        }
                    }
                    messageDao.closeRealm();
                    return true;
                }
            }.execute();
        }


    }

    /**
     * Blocking form of joinAllGroupChatsAsync for callers already on a worker thread, such as
     * initAllGroupChat; rooms already cached are skipped and a null list does nothing.
     */
    public void joinAllGroupChatSync(List<GroupChatBean> listBean) {
        if (listBean == null) {
            return;
        }

        for (GroupChatBean bean : listBean) {
            if (groupChats.get(bean.getGroupChatName()) == null) {
                String groupChatName = bean.getGroupChatName().toLowerCase();
                joinGroupChatSync(groupChatName);
            }
        }
    }


    /**
     * Fire-and-forget join; the boolean from joinGroupChatSync is dropped, so callers learn of a
     * completed first join only through IMJoinGroupChatEvent.
     */
    public void joinGroupChatAsync(final String groupChatName) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                return joinGroupChatSync(groupChatName);
            }
        }.execute();
    }

    /**
     * Joins one room and caches it, returning true on success and false when no user with jid and
     * username is logged in or any step throws. A room Smack already reports as joined is cached,
     * joined again with the nickname and returned at once, with no history fetch, listeners or
     * event. Otherwise it requests history since the last stored message, stores what arrives,
     * refreshes the row's admin count and owner, attaches listeners, caches the room and posts
     * IMJoinGroupChatEvent.
     */
    public boolean joinGroupChatSync(String groupChatName) {

        if (App.getUser_2() == null || App.getUser_2().getJid() == null || App.getUser_2().getUsername() == null) {
            return false;
        }
        MultiUserChat multiUserChat = MultiUserChatManager.getInstanceFor(IMManager.getInstance().getConnection()).getMultiUserChat(groupChatName);
        MessageDao messageDao = null;
        try {
            if (multiUserChat.isJoined()) {
                groupChats.put(groupChatName, multiUserChat);
                multiUserChat.join(App.getUser_2().getUsername());
                return true;
            } else {
                messageDao = new MessageDao();
                DiscussionHistory history = new DiscussionHistory();
                boolean isRead;
                // The newest stored message decides how far back the server should replay history.
                RoomMsg roomMsg = messageDao.getLatestRoomMsg(groupChatName);
                // Example: the newest stored message is a chat from time T, so history starts at T
                // and replayed messages count as unread; repeats of stored ones are dropped by the
                // stanza-id check in processMessage.
                if (roomMsg != null && !MsgType.TYPE.LOCAL_GC_CREATE_INFO.toString().equals(roomMsg.getType())) {
                    isRead = false;
                    history.setSince(roomMsg.getTime());
                } else {
                    // No messages, or only the local creation tip: history reaches back to 1970
                    // and everything replayed is marked read, so first entry into a room adds
                    // nothing to unread counts.
                    isRead = true;
                    Calendar cal = Calendar.getInstance();
                    // Only year, month (0 is January) and day are set; the time of day stays as
                    // now.
                    cal.set(1970, 0, 1);
                    history.setSince(cal.getTime());
                }
                multiUserChat.join(App.getUser_2().getUsername(), null, history, SmackConfiguration.getDefaultPacketReplyTimeout());
                // Participant presences go to processPresence, which handles members losing their
                // affiliation.
                multiUserChat.addParticipantListener(this);
                // Drains replayed history: nextMessage waits up to 1000 ms, and the first wait
                // with nothing ends the loop, so the join blocks until the room has been quiet for
                // a second.
                while (true) {
                    Message message = multiUserChat.nextMessage(1000);
                    if (message != null) {
                        if (isRead) {
                            processMessage(message, true);
                        } else {
                            processMessage(message, false);
                        }
                    } else {
                        break;
                    }
                }

                GroupChatBean groupChatBean = messageDao.getGroupChatByName(groupChatName);
                if (groupChatBean != null) {
                    // Admins plus one for the row's count: 3 admins store 4, and with no admin
                    // list the count is 1, matching createGroupChat, which stores invitees plus
                    // the creator.
                    List<Affiliate> admins = multiUserChat.getAdmins();
                    GroupChatBean tempGroupChatBean = messageDao.mRealm.copyFromRealm(groupChatBean);
                    if (admins != null) {
                        tempGroupChatBean.setAdminCount(admins.size() + 1);
                    } else {
                        tempGroupChatBean.setAdminCount(1);
                    }
                    List<Affiliate> owners = multiUserChat.getOwners();
                    if (owners != null && owners.size() > 0) {
                        // Stores the first owner's JID cut at "__" + IMManager.webName + "@": for
                        // a JID built as u1 + "__" + webName + "@host" the stored owner is u1.
                        tempGroupChatBean.setOwner(owners.get(0).getJid().split("__" + IMManager.webName + "@")[0]);
                    }
                    messageDao.saveOrUpdate(tempGroupChatBean);
                }
                // The message listener is attached only after the drain, so replayed history goes
                // through the loop above with its chosen read flag, and later messages come in
                // through processMessage(Message) as unread.
                multiUserChat.addMessageListener(this);
                groupChats.put(groupChatName, multiUserChat);
                messageDao.closeRealm();
                IMJoinGroupChatEvent event = new IMJoinGroupChatEvent(groupChatName);
                EventBus.getDefault().post(event);
                return true;
            }
        } catch (XMPPException.XMPPErrorException e) {
            // An AUTH-type error on join removes the room locally and from bookmarks through
            // deleteGroupChatSync; other errors are only logged, and both end with false.
            if (e.getXMPPError() != null && XMPPError.Type.AUTH.equals(e.getXMPPError().getType())) {
                deleteGroupChatSync(groupChatName);
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the store when an exception left it open; the normal path has already closed
            // it.
            if (messageDao != null && !messageDao.isClosed()) messageDao.closeRealm();
        }

        return false;
    }


    /**
     * Returns only rooms cached by this manager, so a room not joined through it gives null.
     */
    public MultiUserChat getMultiUserChat(String groupName) {
        return groupChats.get(groupName);
    }


    /**
     * Creates and configures a new room on a worker thread and returns the task already started.
     * The current user becomes owner, listed users are invited and made admins, the room is
     * bookmarked for later start-ups, and a local row and creation tip are stored before the join
     * events and the callback. A lost connection triggers a RESTART login and an immediate fail
     * with no room created.
     */
    public AsyncTask createGroupChat(final String groupChatName, final String groupChatNaturalName, final List<String> userNames, final CreateGroupChatCallBack callBack) {


        return new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                MessageDao messageDao = null;
                try {
                    if (!IMManager.getInstance().getConnection().isConnected()) {
                        RestClient.login(StartServiceType.TYPE.RESTART.toString());
                        if (callBack != null) {
                            callBack.fail();
                        }
                        return false;
                    }
                    messageDao = new MessageDao();
                    MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(IMManager.getInstance().getConnection());
                    MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(groupChatName);

                    // The creation nickname is the username joined with "__" and
                    // IMManager.webName; the join below uses the bare username.
                    multiUserChat.create(App.getUser_2().getUsername() + "__" + IMManager.webName);
                    Form form = multiUserChat.getConfigurationForm();
                    Form submitForm = form.createAnswerForm();
                    // Visible fields carry their defaults into the answer form, so the overrides
                    // below change only the named settings.
                    for (FormField field : form.getFields()) {
                        if (!FormField.Type.hidden.equals(field.getType()) && field.getVariable() != null) {
                            // Sets the default value as the answer
                            submitForm.setDefaultAnswer(field.getVariable());
                        }
                    }
                    submitForm.setAnswer("muc#roomconfig_roomname", groupChatNaturalName);
                    submitForm.setAnswer("muc#roomconfig_persistentroom", true);
                    List<String> maxusers = new ArrayList<>();
                    maxusers.add("0");
                    submitForm.setAnswer("muc#roomconfig_maxusers", maxusers);
                    submitForm.setAnswer("muc#roomconfig_membersonly", true);
                    submitForm.setAnswer("muc#roomconfig_enablelogging", true);
                    submitForm.setAnswer("x-muc#roomconfig_canchangenick", true);
                    submitForm.setAnswer("x-muc#roomconfig_registration", true);
                    multiUserChat.sendConfigurationForm(submitForm);
                    multiUserChat.join(App.getUser_2().getUsername());
                    // The same listener setup as joinGroupChatSync, so created and joined rooms
                    // behave alike afterwards.
                    multiUserChat.addParticipantListener(GroupChatManager.getInstance());
                    inviteMembers(multiUserChat, groupChatNaturalName, userNames);
                    multiUserChat.addMessageListener(GroupChatManager.this);
                    groupChats.put(groupChatName, multiUserChat);
                    // Bookmarked with autojoin set and no nickname or password; initAllGroupChat
                    // reads these bookmarks to rejoin at start-up.
                    BookmarkManager.getBookmarkManager(IMManager.getInstance().getConnection()).addBookmarkedConference(groupChatNaturalName, groupChatName, true, null, null);
                    GroupChatBean groupChatBean = new GroupChatBean();
                    groupChatBean.setGroupChatName(groupChatName);
                    groupChatBean.setGroupChatNaturalName(groupChatNaturalName);
                    groupChatBean.setTime(new Date());
                    groupChatBean.setOwner(App.getUser_2().getUsername());
                    // Invitees plus the creator: 2 invitees store 3, and a null list stores 1.
                    int size = 0;
                    if (userNames != null) {
                        size = userNames.size();
                    }
                    size = size + 1;
                    groupChatBean.setAdminCount(size);
                    messageDao.saveOrUpdate(groupChatBean);
                    // The creation tip makes joinGroupChatSync later replay history from 1970 as
                    // read.
                    saveLocalCreateGroupChatTips(messageDao, groupChatName);
                    messageDao.closeRealm();
                    IMJoinGroupChatEvent event = new IMJoinGroupChatEvent(groupChatName);
                    EventBus.getDefault().post(event);
                    EventBus.getDefault().post(new IMGroupChatCreateEvent());
                } catch (final Exception e) {
                    // Any failure closes the store and reports fail; steps already done, such as
                    // creating or configuring the room on the server, are not undone here.
                    e.printStackTrace();
                    if (messageDao != null && !messageDao.isClosed()) messageDao.closeRealm();
                    if (callBack != null) {

                        callBack.fail();

                    }
                    return false;
                }
                // Success is reported only after the row, tip and events are in place.
                if (callBack != null) {
                    callBack.success();
                }

                return true;
            }
        }.execute();
    }

    /**
     * Invites into a cached room; returns false, with nothing sent, when the room is not in
     * groupChats.
     */
    public boolean inviteMembers(String groupChatName, String groupChatNaturalName, List<String> userNames) throws Exception {
        MultiUserChat multiUserChat = groupChats.get(groupChatName);
        if (multiUserChat == null) {
            return false;
        }
        inviteMembers(multiUserChat, groupChatNaturalName, userNames);

        return true;
    }

    /**
     * Sends each listed user an invitation whose body names the current user and the
     * created_the_group text, then grants all of them admin in one request and posts the new
     * count. A null or empty list sends nothing.
     */
    public void inviteMembers(MultiUserChat multiUserChat, String groupChatNaturalName, List<String> userNames) throws Exception {
        String body = App.getUser_2().getUsername() + " " + App.getInstance().getString(R.string.created_the_group);
        if (userNames != null) {
            List<String> admins = new ArrayList<>();
            for (String username : userNames) {
                Message message = new Message();
                message.setBody(body);
                multiUserChat.invite(message, IMManager.getJIDName(username), groupChatNaturalName);
                admins.add(IMManager.getJIDName(username));
            }
            if (admins.size() > 0) {
                // The count posted is the admin list after the grant plus one, which onMemberCount
                // writes to the row: granting 2 in a room with no admins posts 3.
                multiUserChat.grantAdmin(admins);
                int count = multiUserChat.getAdmins().size() + 1;
                EventBus.getDefault().post(new IMGroupChatMemberCountEvent(multiUserChat.getRoom(), multiUserChat.getAdmins().size() + 1));
            }
        }
    }

    /**
     * Removes a room locally, then on the server. The local row is deleted and the unread total
     * recomputed and posted whether or not the room is joined. On the server, the first owner,
     * matched by nickname against the username ignoring case, revokes every admin's membership
     * before leaving; anyone else revokes only their own. The room leaves the cache only when this
     * succeeds.
     */
    public void leaveOrDestroyGroupChatSync(String groupChatName) {
        MessageDao messageDao = new MessageDao();
        messageDao.deleteGroupChat(groupChatName);
        // Total recomputed after the row is gone, so its unread messages no longer count; the
        // cached notice bean and the event carry the same number.
        int count = messageDao.getAllUnreadMsgCount();
        NoticeEvent noticeEvent = new NoticeEvent();
        App.getInstance().cache_noticeBean.message_count = count;
        noticeEvent.messagePoint = count;
        EventBus.getDefault().post(noticeEvent);
        messageDao.closeRealm();
        EventBus.getDefault().post(new IMLeaveGroupChatEvent(groupChatName));
        MultiUserChat multiUserChat = groupChats.get(groupChatName);
        // Not cached or not joined: local removal is all that happens.
        if (multiUserChat == null || !multiUserChat.isJoined()) {
            return;
        }
        try {
            List<Affiliate> owners = multiUserChat.getOwners();
            if (owners != null
                    && owners.size() > 0
                    && owners.get(0) != null
                    && owners.get(0).getNick() != null
                    && App.getUser_2().getUsername().toLowerCase().equals(owners.get(0).getNick().toLowerCase())) {


                List<Affiliate> affiliates = multiUserChat.getAdmins();
                List<String> jids = new ArrayList<>();
                if (affiliates != null && affiliates.size() > 0) {
                    for (Affiliate affiliate : affiliates) {
                        jids.add(affiliate.getJid());
                    }
                }
                // An empty admin list skips the revoke request; the owner still leaves.
                if (jids.size() != 0) {
                    multiUserChat.revokeMembership(jids);
                }
                multiUserChat.leave();
            } else {
                multiUserChat.revokeMembership(App.getUser_2().getJid());
                multiUserChat.leave();
            }
            groupChats.remove(groupChatName);
        } catch (Exception e) {
            // Errors are logged and the room stays cached, though the local row is already gone.
            e.printStackTrace();
        }


    }

    /**
     * Worker-thread wrapper around deleteGroupChatSync.
     */
    public void deleteGroupChatASync(final String groupChatName) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                deleteGroupChatSync(groupChatName);
                return true;
            }
        }.execute();


    }

    /**
     * Only rooms cached here count; Smack's own joined state for an uncached room is not
     * consulted.
     */
    public boolean checkGroupChatisJoined(String groupChatName) {
        MultiUserChat multiUserChat = groupChats.get(groupChatName);
        if (multiUserChat != null && multiUserChat.isJoined()) {
            return true;
        }
        return false;
    }

    /**
     * Leaves or destroys the room, then removes its bookmark so initAllGroupChat does not rejoin
     * it at the next start-up. Errors are logged and not passed on.
     */
    public void deleteGroupChatSync(String groupChatName) {

        try {
            leaveOrDestroyGroupChatSync(groupChatName);
            BookmarkManager.getBookmarkManager(IMManager.getInstance().getConnection()).removeBookmarkedConference(groupChatName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves every cached joined room, then empties the cache; a NotConnectedException for one
     * room is logged and the rest are still left.
     */
    public void clearCacheGroupChat() {
        Iterator<Map.Entry<String, MultiUserChat>> it = groupChats.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, MultiUserChat> entry = it.next();
            MultiUserChat multiUserChat = entry.getValue();
            try {
                if (multiUserChat.isJoined()) {
                    multiUserChat.leave();
                }
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
        groupChats.clear();
    }

    /**
     * Listener entry for live room messages, which always count as unread.
     */
    @Override
    public void processMessage(Message message) {

        processMessage(message, false);

    }

    /**
     * Stores one room message and updates the room's summary row. Messages already stored under
     * the same stanza id, and senders without a resource part, are ignored. An unknown sender
     * other than the current user is looked up over REST on this thread, and the message is
     * dropped when the lookup fails or returns no account or user id. Unread counts grow only when
     * isRead is false and the sender is not the current user.
     */
    public void processMessage(Message message, boolean isRead) {
        MessageDao messageDao = new MessageDao();
        try {
            // Deduplication by stanza id, which lets joinGroupChatSync replay history that
            // overlaps stored messages.
            RoomMsg existing = messageDao.getRoomMsgByMessageID(message.getStanzaId());
            if (existing != null) {
                return;
            }
            String from = message.getFrom();
            int endIndex = from.lastIndexOf("/");
            if (endIndex == -1) {
                return;
            }
            String groupChatName = from.substring(0, endIndex);
            String userName = from.substring(endIndex + 1, from.length());
            IMUserBean chatRoomUser = messageDao.getRoomIMUser(userName);
            if (chatRoomUser == null) {
                if (!App.getUser_2().getUsername().equals(userName)) {
                    UserProfileBean userProfileBean = null;
                    try {
                        // Synchronous request; it blocks the thread delivering the message until
                        // the profile arrives.
                        Response<UserProfileBean> response = RestClient.getUserProfileByName(userName).execute();
                        if (response != null && response.body() != null) {
                            userProfileBean = response.body();
                        }
                        if (userProfileBean == null || userProfileBean.getAccount() == null) {
                            return;
                        } else {
                            if (TextUtils.isEmpty(userProfileBean.getAccount().getUsr_id())) {
                                return;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }


                    if (userProfileBean != null) {
                        // A user id that is not a number makes parseInt throw
                        // NumberFormatException, which is not caught here; the finally block still
                        // closes the store.
                        chatRoomUser = new IMUserBean(App.getUser_2().getUsr_id(), Integer.parseInt(userProfileBean.getAccount().getUsr_id()));
                        chatRoomUser.setUsername(userProfileBean.getAccount().getUsername());
                        if (userProfileBean.getPhoto() != null) {
                            chatRoomUser.setPhoto(userProfileBean.getPhoto().getPicture());
                        }
                        chatRoomUser.setGender(userProfileBean.getAccount().getGender());
                        chatRoomUser.setAge(userProfileBean.getAccount().getAge());
                    }
                } else {
                    // Messages from the current user are built from the logged-in profile, taking
                    // the first profile picture as the photo.
                    chatRoomUser = new IMUserBean(App.getUser_2().getUsr_id(), Integer.parseInt(App.getUser_2().getUsr_id()));
                    chatRoomUser.setUsername(App.getUser_2().getUsername());
                    chatRoomUser.setGender(App.getUser_2().getGender());
                    chatRoomUser.setAge(App.getUser_2().getAge());
                    if (App.getUser_2().getComplete_profile_info() != null && App.getUser_2().getComplete_profile_info().getPictures() != null && App.getUser_2().getComplete_profile_info().getPictures().size() > 0) {
                        chatRoomUser.setPhoto(App.getUser_2().getComplete_profile_info().getPictures().get(0).getPicture());
                    }
                }

            }

            RoomMsg roomMsg = new RoomMsg();
            roomMsg.setGroupChatName(groupChatName);
            roomMsg.setMessageid(message.getStanzaId());
            roomMsg.setAppmessageid(message.getStanzaId());
            roomMsg.setType(MsgType.TYPE.CHAT.toString());
            roomMsg.setBody(message.getBody());
            // Without a timestamp extension, the message time stays unset, and the room keeps its
            // last-message time below.
            ExtensionElement timestamp = message.getExtension(TimestampExtension.NameSpace);
            if (timestamp != null) {
                roomMsg.setTime(TimeUtils.stringToDateLocal(((TimestampExtension) timestamp).getValue()));
            }

            if (chatRoomUser != null) {
                // Ids compared as strings; a match marks the message as sent by the current user.
                if ((App.getUser_2().getUsr_id() + "").equals(chatRoomUser.getUserid() + "")) {
                    roomMsg.setFromMe(1);
                    roomMsg.setUnread(1);
                }
                roomMsg.setImUserBean(chatRoomUser);
            } else {
                roomMsg.setSender(userName);
            }
            // The summary row gets the latest body, sender and type, plus the message time when
            // one was present.
            GroupChatBean groupChatBean = messageDao.getGroupChatByName(groupChatName);
            if (null != groupChatBean) {
                GroupChatBean groupChatCopy = messageDao.mRealm.copyFromRealm(groupChatBean);
                groupChatCopy.setMessage_type(MsgType.TYPE.CHAT.toString());
                if (roomMsg.getTime() != null) groupChatCopy.setTime(roomMsg.getTime());
                if (chatRoomUser != null) {
                    groupChatCopy.setUserid(chatRoomUser.getUserid());
                    groupChatCopy.setUsername(chatRoomUser.getUsername());
                } else {
                    groupChatCopy.setUsername(userName);
                }
                groupChatCopy.setBody(roomMsg.getBody());
                // Example: a live message from another user in a room with newMsgCount 2 stores 3,
                // then the total over all rooms is recomputed and posted.
                if (!isRead && (!(App.getUser_2().getUsr_id() + "").equals(chatRoomUser.getUserid() + ""))) {
                    groupChatCopy.setNewMsgCount(groupChatCopy.getNewMsgCount() + 1);
                }
                messageDao.saveOrUpdate(groupChatCopy);
                if (!isRead && (!(App.getUser_2().getUsr_id() + "").equals(chatRoomUser.getUserid() + ""))) {
                    int count = messageDao.getAllUnreadMsgCount();
                    NoticeEvent noticeEvent = new NoticeEvent();
                    App.getInstance().cache_noticeBean.message_count = count;
                    noticeEvent.messagePoint = count;
                    EventBus.getDefault().post(noticeEvent);
                }
            }
            // The message itself is saved after the row, and is saved even when the room has no
            // row.
            messageDao.saveRoomMsg(roomMsg);
            messageDao.closeRealm();
        } finally {
            // Covers the early returns and exceptions, which skip the close above.
            if (!messageDao.isClosed()) {
                messageDao.closeRealm();
            }

        }
    }

    /**
     * Creation tip with the current time, not counted as unread.
     */
    public void saveLocalCreateGroupChatTips(MessageDao messageDao, String groupChatName) {
        saveLocalCreateGroupChatTips(messageDao, groupChatName, false);
    }

    /**
     * Creation tip with the current time.
     */
    public void saveLocalCreateGroupChatTips(MessageDao messageDao, String groupChatName, boolean isUnread) {
        saveLocalCreateGroupChatTips(messageDao, groupChatName, null, isUnread);
    }

    /**
     * Writes a local-only room message of type LOCAL_GC_CREATE_INFO with a random UUID as both ids
     * and an empty body; a null createDate means now. When isUnread is true and the room has a
     * row, its newMsgCount rises by one and the unread total is posted. The caller owns and closes
     * messageDao.
     */
    public void saveLocalCreateGroupChatTips(MessageDao messageDao, String groupChatName, Date createDate, boolean isUnread) {
        RoomMsg roomMsg = new RoomMsg();
        roomMsg.setGroupChatName(groupChatName);
        // A random UUID keeps this id apart from the server stanza ids that processMessage
        // deduplicates on.
        String localID = UUID.randomUUID().toString();
        roomMsg.setMessageid(localID);
        roomMsg.setAppmessageid(localID);
        roomMsg.setType(MsgType.TYPE.LOCAL_GC_CREATE_INFO.toString());
        roomMsg.setBody("");
        if (createDate != null) {
            roomMsg.setTime(createDate);
        } else {
            roomMsg.setTime(new Date());
        }
        messageDao.saveRoomMsg(roomMsg);
        if (isUnread) {
            GroupChatBean groupChatBean = messageDao.getGroupChatByName(groupChatName);
            if (null != groupChatBean) {
                GroupChatBean copyGroupChatBean = messageDao.mRealm.copyFromRealm(groupChatBean);
                copyGroupChatBean.setNewMsgCount(copyGroupChatBean.getNewMsgCount() + 1);
                messageDao.saveOrUpdate(copyGroupChatBean);

                int count = messageDao.getAllUnreadMsgCount();
                NoticeEvent noticeEvent = new NoticeEvent();
                App.getInstance().cache_noticeBean.message_count = count;
                noticeEvent.messagePoint = count;
                EventBus.getDefault().post(noticeEvent);
            }
        }
    }


    /** Renames a room on the server and here; callBack hears the result on the main thread. */
    public void renameGroupChat(String groupChatName, String newGroupChatNaturalName, RenameGroupChatNameCallBack callBack) {
        new RenameGroupChatTask(this, groupChatName, newGroupChatNaturalName, callBack).execute();
    }

    /**
     * Makes a joined group's head image: fetches the profiles of its owners and admins, then loads
     * every avatar into a GroupHeaderResultListener; the last one writes the combined image. Does
     * nothing while the group's image is being made.
     */
    public void generateHead(final String groupName) {
        final MultiUserChat multiUserChat = groupChats.get(groupName);
        // Set.add returns false when the group is already in progress, so a second call while one
        // runs does nothing; a room that is not cached is never marked.
        if (multiUserChat == null || !generatingHeads.add(groupName)) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Owners then admins; each JID is cut at the first "__", so u1 + "__" + rest
                    // gives u1.
                    List<Affiliate> members = new ArrayList<>(multiUserChat.getOwners());
                    members.addAll(multiUserChat.getAdmins());
                    List<String> names = new ArrayList<>();
                    for (Affiliate member : members) {
                        names.add(member.getJid().split("__")[0]);
                    }
                    // One request with the names joined by commas; a missing body throws, and the
                    // catch below clears the in-progress mark.
                    List<UserProfileItemBean> profiles = RestClient.getUsersProfileByUserName(TextUtils.join(",", names)).execute().body().getData();
                    AtomicInteger finishedCount = new AtomicInteger();
                    // Pre-filled with profiles.size() nulls so each listener can set its own slot,
                    // and synchronized because image callbacks may arrive on different threads.
                    List<Bitmap> bitmapList = Collections.synchronizedList(new ArrayList<>(Collections.<Bitmap>nCopies(profiles.size(), null)));
                    for (int i = 0; i < profiles.size(); i++) {
                        final GroupHeaderResultListener listener = new GroupHeaderResultListener(GroupChatManager.this, groupName, finishedCount, profiles.get(i), bitmapList, i, profiles);
                        PictureBean picture = profiles.get(i).getPicture();
                        if (picture == null || TextUtils.isEmpty(picture.getPicture())) {
                            // No picture URL: the slot is filled at once, and the listener picks a
                            // gender-based default avatar.
                            listener.onResult(null);
                            continue;
                        }
                        FrescoLoadUtil.getInstance().loadImageBitmap(picture.getPicture(), new FrescoBitmapCallback<Bitmap>() {
                            @Override
                            public void onSuccess(Uri dataSource, Bitmap result) {
                                listener.onResult(result);
                            }

                            @Override
                            public void onFailure(Uri dataSource, Throwable t) {
                                listener.onResult(null);
                            }

                            @Override
                            public void onCancel(Uri dataSource) {
                                listener.onResult(null);
                            }
                        });
                    }
                    // True means the loads were started; the in-progress mark is cleared by the
                    // listener that finishes last.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    generatingHeads.remove(groupName);
                    return false;
                }
            }
        }.execute();
    }

    public String getFullName(String groupName) {
        return groupName + GROUP_PREFIX + IMManager.getInstance().getConnection().getServiceName();
    }

    /**
     * Acts only on unavailable presences carrying a MUC user item whose affiliation is none. If
     * that item's JID contains the current user's JID, ignoring case, this user was removed, so
     * the room is deleted locally and from bookmarks and IMGroupChatDestroyEvent is posted.
     * Otherwise another member lost affiliation, and the room row's admin count drops by one but
     * not below zero.
     */
    @Override
    public void processPresence(Presence presence) {

        if (presence.getType() == Presence.Type.unavailable) {
            List<ExtensionElement> extensionElements = presence.getExtensions();
            if (extensionElements != null && extensionElements.size() > 0) {
                for (ExtensionElement extensionElement : extensionElements) {
                    if (extensionElement instanceof MUCUser) {
                        MUCUser mucUser = (MUCUser) extensionElement;
                        if (mucUser.getItem() != null && MUCAffiliation.none == (mucUser.getItem().getAffiliation()) && mucUser.getItem().getJid() != null && mucUser.getItem().getJid().toLowerCase().contains(App.getUser_2().getJid().toLowerCase())) {
                            String from = presence.getFrom();
                            if (from != null) {
                                from = from.substring(0, from.lastIndexOf("/") == -1 ? from.length() : from.lastIndexOf("/"));
                            }
                            deleteGroupChatSync(from);
                            IMGroupChatDestroyEvent event = new IMGroupChatDestroyEvent(from);
                            EventBus.getDefault().post(event);
                        } else if (mucUser.getItem() != null && MUCAffiliation.none == (mucUser.getItem().getAffiliation()) && mucUser.getItem().getJid() != null) {
                            String from = presence.getFrom();
                            if (from != null) {
                                from = from.substring(0, from.lastIndexOf("/") == -1 ? from.length() : from.lastIndexOf("/"));
                            }
                            MessageDao messageDao = new MessageDao();
                            GroupChatBean groupChatBean = messageDao.getGroupChatByName(from);
                                                        // A count already at 0 is left as is.
                                                        if (groupChatBean != null && groupChatBean.getAdminCount() > 0) {
                                                            GroupChatBean copyGroupChatBean = messageDao.mRealm.copyFromRealm(groupChatBean);
                                copyGroupChatBean.setAdminCount(groupChatBean.getAdminCount() - 1);
                                                            messageDao.saveOrUpdate(copyGroupChatBean);
                            }
                            messageDao.closeRealm();

                        }
                    }
                }
            }

        }
    }

}
