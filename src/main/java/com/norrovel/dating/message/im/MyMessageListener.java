/*
 * Receives Smack chat messages and routes each one of two ways. A room invitation that carries a
 * conference address is stored as a new group chat, joined and bookmarked when the room is
 * unknown, and goes no further. Any other non-error stanza, including a carbon copy from another
 * session, is turned into a Msg from its body, its custom extensions and an embedded ext-info XML
 * block, then passed to the static processMessage. That method may post a system notification
 * keyed by the peer's user id when the app is in the background and the message is new; it then
 * rewrites body and type and queues an IMMessageListenerTask. Each MessageDao opened here is
 * closed in the same method.
 */
package com.norrovel.dating.message.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.message.MyNotification;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.groupchat.GroupChatManager;
import com.norrovel.dating.message.im.extension.SenderIDExtension;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.model.Picture;
import com.norrovel.dating.message.util.DateFormatUtils;
import com.norrovel.dating.message.xmpp.DelayTimestampExtension;
import com.norrovel.dating.message.xmpp.MessageIDExtension;
import com.norrovel.dating.message.xmpp.ReceiverIDExtension;
import com.norrovel.dating.message.xmpp.ReceiverQualityExtension;
import com.norrovel.dating.message.xmpp.SendImageExtension;
import com.norrovel.dating.message.xmpp.TimestampExtension;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.bookmarks.BookmarkManager;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.muc.packet.GroupChatInvitation;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MyMessageListener implements ChatMessageListener {

    @Override
    public void processMessage(final Chat chat, final Message message) {
        // Error stanzas are dropped before any parsing, so they never reach the store, the
        // notification or the task queue.
        if (message.getType() == Message.Type.error) return;

        // 此消息为邀请你加入群
        ExtensionElement ext = message.getExtension("x", "http://jabber.org/protocol/muc#user");
        // Only a MUCUser extension that carries an invite counts as a room invitation; every such
        // message returns at the end of this block without becoming a Msg.
        if (ext != null && ext instanceof MUCUser && ((MUCUser) ext).getInvite() != null) {
            MUCUser mucUserExt = (MUCUser) ext;

            ext = message.getExtension("x", "jabber:x:conference");
            // The room address comes from the jabber:x:conference element; without it the
            // invitation is ignored and no DAO is opened.
            if (ext != null && ext instanceof GroupChatInvitation) {
                final GroupChatInvitation groupChatInvitation = (GroupChatInvitation) ext;

                MessageDao messageDao = new MessageDao();
                GroupChatBean groupChatBean = messageDao.getGroupChatByName(groupChatInvitation.getRoomAddress());
                // 如果原先没有此聊天室，就要默认加入此聊天室
                if (groupChatBean == null && !TextUtils.isEmpty(mucUserExt.getInvite().getReason())) {
                    groupChatBean = new GroupChatBean();
                    groupChatBean.setGroupChatName(groupChatInvitation.getRoomAddress());
                    groupChatBean.setGroupChatNaturalName(mucUserExt.getInvite().getReason());
                    groupChatBean.setBody(message.getBody());
                    // date stays null when the stanza has no timestamp extension; the stored room
                    // then gets the local time while the tips call receives null.
                    Date date = null;
                    ext = message.getExtension(TimestampExtension.NameSpace);
                    if (ext != null) {
                        date = DateFormatUtils.stringToDateLocal(((TimestampExtension) ext).getValue());
                        groupChatBean.setTime(date);
                    } else {
                        groupChatBean.setTime(new Date());
                    }
                    // The room row is written first, and the same open DAO is then passed to the
                    // tips call.
                    messageDao.saveOrUpdate(groupChatBean);
                    // 保存本地创建群聊消息
                    GroupChatManager.getInstance().saveLocalCreateGroupChatTips(messageDao, groupChatBean.getGroupChatName(), date, true);
                    // 加入群聊
                    GroupChatManager.getInstance().joinGroupChatAsync(groupChatBean.getGroupChatName());


                    // 添加群聊书签
                    try {
                        // Bookmarking uses the shared IM connection; any failure is only printed,
                        // so the saved room and the join request are kept either way.
                        BookmarkManager bookmarkmanager = BookmarkManager.getBookmarkManager(IMManager.getInstance().getConnection());
                        // Autojoin is set to true, with no nickname and no password.
                        bookmarkmanager.addBookmarkedConference(
                                groupChatBean.getGroupChatNaturalName(),
                                groupChatBean.getGroupChatName(),
                                true, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closed on both paths, whether or not a room was created.
                messageDao.closeRealm();
            }
            return;
        }

        // Non-invitation stanzas are converted first and then go through the static pipeline
        // below.
        Msg msg = transformMessage(message);
        processMessage(msg);
    }

    /**
     * Shared entry point for a built Msg. A null or empty body ends it with no side effect;
     * otherwise it may notify, rewrites body and type, and queues an IMMessageListenerTask.
     */
    public static void processMessage(Msg msg) {
        if (msg.getBody() != null && !"".equals(msg.getBody())) {

            if (App.getUser_2() != null) {
                // A notification is considered only when a user is logged in, the app flag allows
                // it, the app is in the background, and the notify_messages preference, true when
                // unset, is on.
                if (App.needShowMessageNotification && App.isApplicationToBackground && App.getInstance().getSharedPreferences("notification", Context.MODE_PRIVATE).getBoolean("notify_messages", true)) {
                    // Here any body containing the wink-select text is replaced whatever its type,
                    // and since msg is the same object, the queued message keeps the replacement
                    // too.
                    if (msg.getBody().contains(ViewUtils.getString(R.string.wink_select_message))) {
                        msg.setBody(ViewUtils.getString(R.string.wink_message));
                    }
                    MessageDao messageDao = new MessageDao();
                    // A stored match by app message id or by message id means the message was
                    // received before, so only unmatched messages notify.
                    Msg storedMsg = messageDao.getMsgByAppMessageIdOrMsgID(msg.getAppmessageid(),
                            msg.getMessageid());

                    //查找消息是否已经接收过
                    if (storedMsg == null) {//如果未接收过，则进行消息推送处理
                        showNewMessageNotification(msg);
                    }
                    messageDao.closeRealm();

                }
            }

            // Outside the notification branch, only WINK messages get this replacement.
            if (MsgType.TYPE.WINK.toString().equals(msg.getType())
                    && msg.getBody().contains(ViewUtils.getString(R.string.wink_select_message))) {
                msg.setBody(ViewUtils.getString(R.string.wink_message));
            }
            // 判断是否为图片地址
            if (msg.getBody().contains("s.tmatch.com") || msg.getBody().contains("file:///")) {
                msg.setType("image");
                // 图片地址为发送消息，并未成功发送
                if (msg.getBody().contains("file:///")) {
                    msg.setSendState(-2);
                }
            }

            // Queued last, after every body and type change above.
            new IMMessageListenerTask(msg).enqueue();
        }
    }

    /**
     * 将XMPP消息转换成Msg
     */
    private Msg transformMessage(Message message) {
        Msg msg = new Msg();
        // A carbons:2 extension means the stanza is a copy from another session of this account;
        // the real message is the forwarded one inside it, and the carbon direction tells whether
        // this account sent it.
        ExtensionElement carbon = message.getExtension("urn:xmpp:carbons:2");
        if (carbon != null) {
            CarbonExtension carbonExtension = (CarbonExtension) carbon;
            Forwarded forwarded = carbonExtension.getForwarded();
            Message forwardedMessage = (Message) forwarded.getForwardedPacket();
            // 消息
            msg.setBody(forwardedMessage.getBody() == null ? null : forwardedMessage.getBody().replaceAll("&apos;","'")
                    .replaceAll("&quot;","\"")
                    .replaceAll("&amp;","&"));
            // 是否为我发送的
            boolean sent = carbonExtension.getDirection() == CarbonExtension.Direction.sent;
            // Sent copies get fromMe 1 and unread 1; received copies get 0 for both, as does a
            // direct message. The peer is the recipient for sent copies and the sender otherwise.
            msg.setFromMe(sent ? 1 : 0);
            msg.setUnread(sent ? 1 : 0);
            // 对方id
            String username = (sent ? forwardedMessage.getTo() : forwardedMessage.getFrom()).split(IMManager.JID_SUFFIX + "@")[0].toLowerCase();
            msg.setSendState(-1);
            // transformMessageExtension creates the IMUser, so it must run before getImUser() on
            // the next lines; the username and raw body set there override what it stored.
            transformMessageExtension(msg, forwardedMessage, sent);
            msg.getImUser().setUsername(username);
            msg.getImUser().setBody(msg.rowBody());
        } else {
            // In both branches &amp; is decoded last, so a body of "&amp;quot;" becomes "&quot;"
            // rather than a quote mark.
            msg.setBody(message.getBody() == null ? null : message.getBody().replaceAll("&apos;","'")
                    .replaceAll("&quot;","\"")
                    .replaceAll("&amp;","&"));
            // 是否为我发送的
            msg.setFromMe(0);
            msg.setUnread(0);
            // The peer name is the JID text before JID_SUFFIX followed by "@", lowercased; for
            // "Ann" + JID_SUFFIX + "@host" it yields "ann", and a JID without that sequence is
            // kept whole, lowercased.
            String username = message.getFrom().split(IMManager.JID_SUFFIX + "@")[0].toLowerCase();
            msg.setSendState(-1);
            transformMessageExtension(msg, message, false);
            msg.getImUser().setUsername(username);
            msg.getImUser().setBody(msg.rowBody());
        }

        return msg;
    }

    /**
     * 消息扩展字段
     *
     * @param isMeSend 是否是自己发送的消息
     */
    public void transformMessageExtension(Msg msg, Message message, boolean isMeSend) {
        // Nothing is filled in when no user is logged in; the Msg then keeps only the fields the
        // caller set.
        UserBean user = App.getUser_2();
        if (user != null) {

            // messageID
            ExtensionElement ext = message.getExtension(MessageIDExtension.NameSpace);
            if (ext != null) {
                msg.setMessageid(((MessageIDExtension) ext).getValue());
            }
            // 时间戳
            ext = message.getExtension(TimestampExtension.NameSpace);
            if (ext != null) {
                msg.setTime(DateFormatUtils.stringToDateLocal(((TimestampExtension) ext).getValue()));
            }
            // 没有时间戳时使用延迟时间戳
            ExtensionElement delaystamp = message.getExtension(DelayTimestampExtension.NameSpace);
            if (ext == null && delaystamp != null) {
                msg.setTime(DateFormatUtils.stringToDateLocal(((DelayTimestampExtension) delaystamp).getValue()));
            }
            // 都没有时采用本地时间
            if (msg.getTime() == null) {
                msg.setTime(TimeUtils.getMessageSendDate());
            }
            // 发送者的id
            ext = message.getExtension(SenderIDExtension.ElementName, SenderIDExtension.NameSpace);
            // sendId stays 0 when the sender extension is missing, and the Msg's senderId is then
            // left unset.
            Integer sendId = 0;
            if (ext != null) {
                sendId = Integer.parseInt(((SenderIDExtension) ext).getValue());
                msg.setSenderId(sendId);
            }
            // 接受者的id
            ext = message.getExtension(ReceiverIDExtension.ElementName, ReceiverIDExtension.NameSpace);
            if (ext != null) {
                msg.setReceiverid(Integer.parseInt(((ReceiverIDExtension) ext).getValue()));
            }
            // 接受图片的链接和宽高
            ReceiverQualityExtension qualityElement = (ReceiverQualityExtension) message.getExtension(ReceiverQualityExtension.ElementName,
                    ReceiverQualityExtension.NameSpace);
            // Link and size come from the quality element only when it has a link; a later image
            // extension or ext-info link overwrites them.
            if (qualityElement != null && qualityElement.getLink() != null) {
                msg.setLink(qualityElement.getLink());
                msg.setIx(qualityElement.getWidth());
                msg.setIy(qualityElement.getHeight());
            }
            // 子对象（自己发送的消息以接收者为对方）
            String usr_id = user.getUsr_id();
            // For messages this account sent, the peer is the receiver, so the IMUser is keyed by
            // receiver id instead of sender id.
            if (isMeSend) {
                sendId = msg.getReceiverid();
            }
            IMUser imUser = new IMUser(usr_id, sendId);
            imUser.setBody(msg.getBody());
            imUser.setTime(msg.getTime());
            imUser.setSync(isMeSend);
            msg.setImUser(imUser);
            // 发送图片
            ext = message.getExtension(SendImageExtension.NameSpace);
            SendImageExtension sendImageExtension;
            if (ext != null) {
                sendImageExtension = (SendImageExtension) ext;
                // The app message id is taken whenever this extension exists, with or without a
                // link; it is one of the two keys the duplicate check in processMessage uses.
                msg.setAppmessageid(sendImageExtension.getAppMessageId());
                if (sendImageExtension.getLink() != null) {
                    msg.setType("image");
                    msg.setLink(sendImageExtension.getLink());
                    msg.setIx(sendImageExtension.getWidth());
                    msg.setIy(sendImageExtension.getHeight());
                    Picture picture = new Picture();
                    picture.setId(UUID.randomUUID().toString());
                    // The picture URI is the body up to the first "?", so "a.jpg?w=200" gives
                    // "a.jpg"; each Picture gets a fresh random id.
                    picture.setUri(msg.getBody().split("[?]")[0]);
                    picture.setFromLocal(msg.getFromMe());
                    picture.setMessageid(msg.getMessageid());
                    msg.setPicture(picture);
                } else if (!TextUtils.isEmpty(sendImageExtension.getMail_title())){
                    // Without a link, a non-empty mail title is stored instead of image data.
                    msg.setEmailTitle(sendImageExtension.getMail_title());
                }
            }
            // 解析扩展XML，得到对应的消息类型等信息
            try {
                // The chat:xmpp:extend element is serialized back to XML and parsed into a DOM so
                // that its ext-info children can be read by tag name.
                ext = message.getExtension("chat:xmpp:extend");
                if (ext != null) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    StringReader sr = new StringReader(ext.toXML().toString());
                    InputSource source = new InputSource(sr);
                    Document document = db.parse(source);
                    NodeList list = document.getElementsByTagName("ext-info");
                    int size = list.getLength();
                    // ext-info elements are read in document order, so when several carry the same
                    // field the last one wins; a field is set only when its element exists and has
                    // a child node.
                    for (int i = 0; i < size; i++) {
                        Element element = (Element) list.item(i);
                        // 消息类型
                        if (element.getElementsByTagName("type") != null && element.getElementsByTagName("type").getLength() > 0 && element.getElementsByTagName("type").item(0).getFirstChild() != null) {
                            // The ext-info type replaces an "image" type set above, and its id
                            // replaces the message id taken from MessageIDExtension.
                            msg.setType(MsgType.TYPE.getTYPE(element.getElementsByTagName("type").item(0).getFirstChild().getNodeValue()));
                        }
                        // 邮件ID
                        if (element.getElementsByTagName("msgid") != null && element.getElementsByTagName("msgid").getLength() > 0 && element.getElementsByTagName("msgid").item(0).getFirstChild() != null) {
                            String emailId = element.getElementsByTagName("msgid").item(0).getFirstChild().getNodeValue();
                            msg.setEmailId(emailId);
                        }
                        // MessageID
                        if (element.getElementsByTagName("id") != null && element.getElementsByTagName("id").getLength() > 0 && element.getElementsByTagName("id").item(0).getFirstChild() != null) {
                            String msgid = element.getElementsByTagName("id").item(0).getFirstChild().getNodeValue();
                            msg.setMessageid(msgid);
                        }
                        // Link
                        if (element.getElementsByTagName("link") != null && element.getElementsByTagName("link").getLength() > 0 && element.getElementsByTagName("link").item(0).getFirstChild() != null) {
                            String link = element.getElementsByTagName("link")
                                    .item(0).getFirstChild().getNodeValue();
                            msg.setLink(link);
                        }
                        // 私密相册状态
                        if (element.getElementsByTagName("request_album_status") != null && element.getElementsByTagName("request_album_status").getLength() > 0 && element.getElementsByTagName("request_album_status").item(0).getFirstChild() != null) {
                            String requestAlbumStatus = element.getElementsByTagName("request_album_status")
                                    .item(0).getFirstChild().getNodeValue();
                            msg.setRequestAlbumStatus(requestAlbumStatus);
                        }
                    }
                } else {
                    // Without the extend element the type falls back to the stanza type's name,
                    // such as "chat".
                    msg.setType(message.getType().toString());
                }
            } catch (Exception e) {
                // A parse failure is only printed; fields set before it stay on the Msg.
                e.printStackTrace();
            }
        }
    }

    /**
     * 头像加载结束后显示通知（bitmap 可能为 null）
     */
    static void onAvatarLoaded(Msg messageBean, Bitmap bitmap) {
        showNewMessageNotification(messageBean);
    }

    /**
     * 显示通知
     *
     * @param messageBean messageBean
     */
    private static void showNewMessageNotification(Msg messageBean) {
        NotificationManager notificationManager = (NotificationManager) App.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Built with the deprecated constructor and a custom RemoteViews layout; sound is the only
        // default, added when notify_sound, true when unset, is on.
        @SuppressWarnings("deprecation") Notification notification = new Notification(R.drawable.ic_launcher,
                ViewUtils.getString(R.string.mason_app_name), System.currentTimeMillis());
        /** Notification **/
        notification.defaults = App.getInstance().getSharedPreferences("notification", Context.MODE_PRIVATE).getBoolean("notify_sound", true) ? Notification.DEFAULT_SOUND : 0;
        RemoteViews contentView = new RemoteViews(App.getInstance().getPackageName(),
                R.layout.notification);
        String type = messageBean.getType();
        String userName = messageBean.getImUser().getUsername();
        int userID = messageBean.getImUser().getUserid();
        String strMessage;
        // Text is chosen by message type; any type not listed gets the generic sent-you-a-message
        // string.
        if (MsgType.TYPE.MATCH_SUCCESS.toString().equals(type)) {
            strMessage = "You and " + userName +" like each other.";
        } else if (MsgType.TYPE.ALBUM_REQUEST.toString().equals(type)) {
            strMessage = userName + " " + ViewUtils.getString(R.string.someone_requests_private_album);
        } else if (MsgType.TYPE.CHAT.toString().equals(type) || MsgType.TYPE.IMAGE.toString().equals(type)) {
            // getMessageNum counts the stored unread messages from this user and the text adds one
            // to it: 0 gives "a message", 2 gives "3 messages".
            int messageNum = getMessageNum(userID);
            if (messageNum < 1) {
                strMessage = userName + " sent you a message.";
            } else {
                strMessage = userName + " sent you " + (messageNum + 1) + " messages.";
            }
        }else if(MsgType.TYPE.WINK.toString().equals(type)){
            strMessage = userName + " sent you a message.";
        } else if (MsgType.TYPE.ALBUM_ACCEPT.toString().equals(type)) {
            strMessage = userName + ": I opened private album to you";
        } else {
            strMessage = userName + " " + ViewUtils.getString(R.string.send_you_a_message);
        }
        // 设置要显示的图片，最好是bitmap对象，这里为了省事直接设置了应用程序默认的icon图标
        contentView.setImageViewResource(R.id.icon_push, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.message, strMessage);
        contentView.setTextViewText(R.id.subject, App.getInstance().getResources()
                .getString(R.string.mason_app_name).replace("\n", " "));
        //获取当前的时间，格式为 13:21
        Date d = new Date();
        // The time shown is when the notification is built, in 24-hour HH:mm and the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String strTime = sdf.format(d);
        contentView.setTextViewText(R.id.tv_Time, strTime);
        notification.contentView = contentView;
        /** PendingIntent **/
        Class activity = CorePageManager.getInstance().getPageByName("Main");
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setAction(Intent.ACTION_VIEW);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        launchIntent.setClass(App.getInstance(), activity);
        launchIntent.putExtra("type", 1);
        launchIntent.putExtra("sender", messageBean.getImUser().getUserid());
        launchIntent.putExtra("message", true);
        Bundle bundle = new Bundle();
        bundle.putInt("sender", messageBean.getImUser().getUserid());
        bundle.putInt("type", 2);
        launchIntent.putExtra("bundle_extra", bundle);
        // One intent per member, so an older notification still opens its own chat.
        notification.contentIntent = PendingIntent.getActivity(App.getInstance(), messageBean.getImUser().getUserid(),
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        /** 点击后自动清除 **/
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Each call appends a record to App.myNotificationList, type 1 for album requests and 0
        // otherwise, even when the notify call below replaces an earlier notification.
        MyNotification myNotification = new MyNotification();
        myNotification.setUserId(messageBean.getImUser().getUserid());
        if (MsgType.TYPE.ALBUM_REQUEST.toString().equals(messageBean.getType())) {
            myNotification.setType(1);
        } else {
            myNotification.setType(0);
        }
        App.myNotificationList.add(myNotification);
        // The notification id is the peer's user id, so a new message from the same user replaces
        // that user's previous notification instead of adding another.
        notificationManager.notify(messageBean.getImUser().getUserid(), notification);
    }


    /**
     * 获取未读消息条数
     */
    public static int getMessageNum(Integer userId) {
        // Opens its own DAO for this one count and closes it before returning.
        MessageDao messageDao = new MessageDao();
        int count = messageDao.getUserUnreadMsgCount(userId);
        messageDao.closeRealm();
        return count;
    }
}
