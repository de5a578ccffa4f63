/*
 * Backs a chat-room ListView with a list of RoomMsg rows drawn in three layouts: messages the user
 * sent, messages from others, and a group-creation notice. The constructor and the add methods run
 * calculateShowTimeItem, which records in showTimeMap the message ids whose timestamp is shown;
 * getView reads that map while binding each row. getView reuses a recycled row only when its tag
 * holds the holder class for the row's type, then fills it from the message, including send-state
 * hints and a resend button for own messages. Receive rows whose sender has no gender yet fetch
 * the profile through RestClient and report back through OnMessageSendListener.onDataChange.
 */
package com.norrovel.dating.message.chatroom.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.HtmlEncode;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUserBean;
import com.norrovel.dating.message.model.RoomMsg;
import com.norrovel.dating.message.util.IMTool;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class ChatAdapter extends BaseAdapter {
    private Context context;

    /**
     * The caller's list is stored as passed, so getMsgList, add, addHistoryAll and clearHistoryAll
     * all act on that same list object.
     */
    private List<RoomMsg> msgList;
    private OnMessageSendListener mListener;
    /**
     * Maps a message id to true when its row shows a timestamp; an absent id means hidden. Entries
     * are only ever put as true, never removed or set false, so a marked id stays marked across
     * recalculations and after clearHistoryAll.
     */
    private HashMap<String, Boolean> showTimeMap = new HashMap<String, Boolean>();
    private LayoutInflater mInflater;

    /**
     * Set from outside; while it is null every group-creation notice row is hidden.
     */
    private GroupChatBean groupChatBean;

    public ChatAdapter(Context context, List<RoomMsg> msgList, OnMessageSendListener listener) {
        this.context = context;
        this.msgList = msgList;
        mListener = listener;
        this.mInflater = LayoutInflater.from(context);
        // Marks timestamps for the initial messages so the first getView calls already find them.
        calculateShowTimeItem(msgList);
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when history is inserted at the front.
        return position;
    }

    public void setGroupChatBean(GroupChatBean bean) {
        groupChatBean = bean;
    }

    public GroupChatBean getGroupChatBean() {
        return groupChatBean;
    }

    @Override
    public int getItemViewType(int position) {
        RoomMsg entity = msgList.get(position);
        // The from-me test runs first, so an own message keeps type 0 even if its type is the
        // group-creation notice; a null entry falls through to type 1.
        if (entity != null && "1".equals("" + entity.getFromMe())) {
            return 0;
        } else if (entity != null && MsgType.TYPE.LOCAL_GC_CREATE_INFO.toString().equals(entity.getType())) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three values getItemViewType returns, so ListView keeps a separate
        // recycle pool per layout.
        return 3;
    }

    /**
     * Walks the messages in list order and marks one when more than five minutes have passed since
     * the last reference time on its own side and on the other side. Own and received messages
     * each keep a reference (startTimeMine/startTime) plus a copy of it
     * (tempMineTime/tempNormalTime) that the opposite side checks against. Marks are added to
     * showTimeMap, which is also returned; a null list only returns the current map.
     */
    public HashMap<String, Boolean> calculateShowTimeItem(List<RoomMsg> coll) {
        if (coll == null) {
            return showTimeMap;
        }

        long startTime = 0;
        long startTimeMine = 0;
        long tempNormalTime = 0;
        long tempMineTime = 0;
        // Five minutes in milliseconds, 300000.
        long startTimeRange = 5 * 60 * 1000;
        long tempTime = 0;
        boolean isShowTime = true;
        for (int i = 0; i < coll.size(); i++) {
            RoomMsg entity = coll.get(i);
            // The first message is always marked and seeds the reference time of its own side
            // only.
            if (i == 0) {
                if ("1".equals("" + entity.getFromMe())) {//属于自己的聊天记录
                    startTimeMine = TimeUtils.getTimeMillis(entity.getTime());
                    tempMineTime = startTimeMine;
                } else {//对方的聊天记录
                    startTime = TimeUtils.getTimeMillis(entity.getTime());
                    tempNormalTime = startTime;

                }
                showTimeMap.put(entity.getMessageid(), isShowTime);
            } else {
                tempTime = TimeUtils.getTimeMillis(entity.getTime());
                if ("1".equals("" + entity.getFromMe())) {//属于自己的聊天记录
                    // A zero reference means that side has not appeared yet, so its first message
                    // only becomes the reference; the gap is then zero and it is not marked.
                    if (startTimeMine == 0) {
                        startTimeMine = tempTime;
                        tempMineTime = startTimeMine;
                    }
                    // Example: the first message, from the other side at 10:00, is marked; an own
                    // message at 10:02 only sets the reference; one at 10:08 is 6 minutes after
                    // 10:02 and 8 after 10:00, so it is marked and becomes the new reference; one
                    // at 10:12 is 4 minutes later and stays unmarked.
                    if (startTimeMine != 0 && (tempTime - startTimeMine) > startTimeRange && (tempTime - tempNormalTime) > startTimeRange) {
                        startTimeMine = tempTime;
                        showTimeMap.put(entity.getMessageid(), isShowTime);
                        tempMineTime = startTimeMine;
                    }
                } else {//对方的聊天记录
                    if (startTime == 0) {
                        startTime = tempTime;
                        tempNormalTime = startTime;
                    }
                    // Mirror of the own-message rule: a received message needs a gap over five
                    // minutes from both the last received reference and the last own reference.
                    if (startTime != 0 && (tempTime - startTime) > startTimeRange && (tempTime - tempMineTime) > startTimeRange) {
                        startTime = tempTime;
                        showTimeMap.put(entity.getMessageid(), isShowTime);
                        tempNormalTime = startTime;
                    }
                }
            }
        }
        return showTimeMap;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RoomMsg msg = msgList.get(position);
        int type = getItemViewType(position);

        // A recycled row may come from another layout; its holder class is checked against the
        // type and a mismatch forces a fresh inflate rather than a bad cast below.
        if (convertView != null) {
            switch (type) {
                case 0:
                    if (!(convertView.getTag() instanceof ViewHolderSend))
                        convertView = null;
                    break;

                case 1:
                    if (!(convertView.getTag() instanceof ViewHolderRevChat))
                        convertView = null;
                    break;

                case 2:
                    if (!(convertView.getTag() instanceof ViewHolderGCTips)) {
                        convertView = null;
                    }
                    break;
            }
        }

        ViewHolderSend viewHolderSend = null;
        ViewHolderRevChat viewHolderRevChat = null;
        ViewHolderGCTips viewHolderGCTips = null;

        if (null == convertView) {
            switch (type) {
                case 0:
                    //自己发送的信息
                    convertView = mInflater.inflate(R.layout.item_message_send, parent, false);
                    viewHolderSend = new ViewHolderSend();
                    viewHolderSend.tvSendTime = (TextView) ViewUtils.findViewById(convertView, R.id.tvSendTime);
                    viewHolderSend.sdvAvatar = (SimpleDraweeView) ViewUtils.findViewById(convertView, R.id.sdvAvatar);
                    viewHolderSend.pbResend = (ProgressBar) ViewUtils.findViewById(convertView, R.id.pbResend);
                    viewHolderSend.btnResend = (Button) ViewUtils.findViewById(convertView, R.id.btnResend);
                    viewHolderSend.tvContent = (TextView) ViewUtils.findViewById(convertView, R.id.tvContent);
                    // Auto-linking of URLs, emails and the like in message text is switched by a
                    // boolean resource.
                    if (ViewUtils.getBoolean(R.bool.message_text_auto_link)) {
                        viewHolderSend.tvContent.setAutoLinkMask(Linkify.ALL);
                    }
                    viewHolderSend.tvHintTips = (TextView) ViewUtils.findViewById(convertView, R.id.tvHintTips);

                    // The own avatar always opens the user's own profile page, so this listener
                    // does not depend on the message and is set once at inflate.
                    viewHolderSend.sdvAvatar.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CorePageManager.getInstance().openPage(context, "MyProfileActivity", null);
                        }
                    });

                    convertView.setTag(viewHolderSend);
                    break;

                case 1:
                    //聊天内容
                    convertView = mInflater.inflate(R.layout.item_message_chatroom_receive, parent, false);
                    viewHolderRevChat = new ViewHolderRevChat();
                    viewHolderRevChat.lnlReceive = (LinearLayout) ViewUtils.findViewById(convertView, R.id.lnlReceive);
                    viewHolderRevChat.tvSendTime = (TextView) ViewUtils.findViewById(convertView, R.id.tvSendTime);
                    viewHolderRevChat.sdvAvatar = (SimpleDraweeView) ViewUtils.findViewById(convertView, R.id.sdvAvatar);
                    // This listener holds the message the row was inflated for; the bind step
                    // replaces it for every message the row later shows.
                    viewHolderRevChat.sdvAvatar.setOnClickListener(new HeadOnClickListener(msg));

                    viewHolderRevChat.tvUserName = (TextView) ViewUtils.findViewById(convertView, R.id.tvUserName);
                    viewHolderRevChat.tvContent = (TextView) ViewUtils.findViewById(convertView, R.id.tvContent);
                    if (ViewUtils.getBoolean(R.bool.message_text_auto_link)) {
                        viewHolderRevChat.tvContent.setAutoLinkMask(Linkify.ALL);
                    }
                    convertView.setTag(viewHolderRevChat);
                    break;

                case 2:
                    // Turns off clicks on the whole parent list, not only this row, whenever a
                    // notice row is inflated.
                    parent.setClickable(false);
                    convertView = mInflater.inflate(R.layout.item_message_chatroom_gc_create_tips, parent, false);
                    viewHolderGCTips = new ViewHolderGCTips();
                    viewHolderGCTips.rootView = (ViewGroup) convertView.findViewById(R.id.group_chat_tips);
                    viewHolderGCTips.tvOwner = (TextView) convertView.findViewById(R.id.who_created);
                    viewHolderGCTips.tvMembers = (TextView) convertView.findViewById(R.id.how_many_users);
                    viewHolderGCTips.tvSendTime = (TextView) ViewUtils.findViewById(convertView, R.id.tvSendTime);
                    convertView.setTag(viewHolderGCTips);
                    break;
            }

        } else {
            switch (type) {
                case 0:
                    viewHolderSend = (ViewHolderSend) convertView.getTag();
                    break;

                case 1:
                    viewHolderRevChat = (ViewHolderRevChat) convertView.getTag();
                    break;

                case 2:
                    viewHolderGCTips = (ViewHolderGCTips) convertView.getTag();
                    break;
            }
        }

        // Final copies so the anonymous click and network callbacks below can capture the holders.
        final ViewHolderSend finalViewHolderSend = viewHolderSend;
        final ViewHolderRevChat finalViewHolderRevChat = viewHolderRevChat;

        switch (type) {
            case 0:
                // The null check comes first because unboxing the Boolean of a missing id would
                // throw a NullPointerException.
                if (showTimeMap.get(msg.getMessageid()) != null && showTimeMap.get(msg.getMessageid())) {
                    viewHolderSend.tvSendTime.setVisibility(View.VISIBLE);
                } else {
                    viewHolderSend.tvSendTime.setVisibility(View.GONE);
                }

                break;

            case 1:
                if (showTimeMap.get(msg.getMessageid()) != null && showTimeMap.get(msg.getMessageid())) {
                    viewHolderRevChat.tvSendTime.setVisibility(View.VISIBLE);
                } else {
                    viewHolderRevChat.tvSendTime.setVisibility(View.GONE);
                }

                break;

            case 2:
                if (showTimeMap.get(msg.getMessageid()) != null && showTimeMap.get(msg.getMessageid())) {
                    viewHolderGCTips.tvSendTime.setVisibility(View.VISIBLE);
                } else {
                    viewHolderGCTips.tvSendTime.setVisibility(View.GONE);
                }

                break;
        }

        // Rows of users blocked by the current user stay in the list but are drawn as gone.
        if (msg.getImUserBean() != null
                && !TextUtils.isEmpty(msg.getImUserBean().getBlock_by_me())
                && msg.getImUserBean().getBlock_by_me().equals("1")) {

            convertView.setVisibility(View.GONE);
        } else {
            // recycled rows may have been hidden for a blocked user
            convertView.setVisibility(View.VISIBLE);
        }

        switch (type) {
            case 0:
                PhotoLoader.setMyAvatar(viewHolderSend.sdvAvatar);

                viewHolderSend.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
                showContent(msg.getBody(), viewHolderSend.tvContent);
                viewHolderSend.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // The send state picks which controls show: state 1 shows only the resend button;
                // 1001, 2006, 2004, 2007, 2003, 2005 and 3001 to 3003 show the button with a
                // matching string resource; 3 and 4 show only a hint with no resend; 5 and any
                // other state hide all three. The progress bar is hidden on every bind, so it
                // appears only through the resend callback.
                if (1 == msg.getSendState()) {
                    viewHolderSend.btnResend.setVisibility(View.VISIBLE);
                    viewHolderSend.tvHintTips.setVisibility(View.GONE);
                    viewHolderSend.pbResend.setVisibility(View.GONE);
                } else if (1001 == msg.getSendState()) {
                    viewHolderSend.btnResend.setVisibility(View.VISIBLE);
                    viewHolderSend.tvHintTips.setVisibility(View.VISIBLE);
                    viewHolderSend.pbResend.setVisibility(View.GONE);
                    viewHolderSend.tvHintTips.setText(R.string.request_failed);
                } else if (2006 == msg.getSendState()) {
                    viewHolderSend.btnResend.setVisibility(View.VISIBLE);
                    viewHolderSend.tvHintTips.setVisibility(View.VISIBLE);
                    viewHolderSend.pbResend.setVisibility(View.GONE);
                    viewHolderSend.tvHintTips.setText(R.string.tips_user_is_unavailable);
                } else if (2004 == msg.getSendState()) {
                    viewHolderSend.btnResend.setVisibility(View.VISIBLE);
                    viewHolderSend.tvHintTips.setVisibility(View.VISIBLE);
                    viewHolderSend.pbResend.setVisibility(View.GONE);
                    viewHolderSend.tvHintTips.setText(R.string.tips_xmpp_error_2004);
                } else if (3 == msg.getSendState()) {
                    viewHolderSend.btnResend.setVisibility(View.GONE);
                    viewHolderSend.tvHintTips.setVisibility(View.VISIBLE);
                    viewHolderSend.pbResend.setVisibility(View.GONE);
                    viewHolderSend.tvHintTips.setText(R.string.tips_blocked_member);
                } else if (4 == msg.getSendState()) {
                    viewHolderSend.btnResend.setVisibility(View.GONE);
                    viewHolderSend.tvHintTips.setVisibility(View.VISIBLE);
                    viewHolderSend.pbResend.setVisibility(View.GONE);
                    viewHolderSend.tvHintTips.setText(R.string.tips_change_privacy);
                } else if (5 == msg.getSendState()) {
                    viewHolderSend.tvHintTips.setVisibility(View.GONE);
                    viewHolderSend.btnResend.setVisibility(View.GONE);
                    viewHolderSend.pbResend.setVisibility(View.GONE);
                } else if (2007 == msg.getSendState()) {
                    viewHolderSend.btnResend.setVisibility(View.VISIBLE);
                    viewHolderSend.tvHintTips.setVisibility(View.VISIBLE);
                    viewHolderSend.pbResend.setVisibility(View.GONE);
                    viewHolderSend.tvHintTips.setText(R.string.tips_xmpp_error_2007);
                } else if (2003 == msg.getSendState() || 2005 == msg.getSendState()) {
                    viewHolderSend.btnResend.setVisibility(View.VISIBLE);
                    viewHolderSend.tvHintTips.setVisibility(View.VISIBLE);
                    viewHolderSend.pbResend.setVisibility(View.GONE);
                    viewHolderSend.tvHintTips.setText(R.string.tips_xmpp_error_2003_2005);
                } else if (3001 == msg.getSendState() || 3002 == msg.getSendState() || 3003 == msg.getSendState()) {
                    viewHolderSend.btnResend.setVisibility(View.VISIBLE);
                    viewHolderSend.tvHintTips.setVisibility(View.VISIBLE);
                    viewHolderSend.pbResend.setVisibility(View.GONE);
                    viewHolderSend.tvHintTips.setText(R.string.tips_xmpp_error_3001_3002_3003);
                } else {
                    viewHolderSend.tvHintTips.setVisibility(View.GONE);
                    viewHolderSend.btnResend.setVisibility(View.GONE);
                    viewHolderSend.pbResend.setVisibility(View.GONE);
                }

                // Set on each bind so a recycled row resends its current message; the listener is
                // handed a Runnable that swaps the resend button for the progress bar when run.
                viewHolderSend.btnResend.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.sendMessageAgain(msg, new Runnable() {
                            @Override
                            public void run() {
                                finalViewHolderSend.btnResend.setVisibility(View.GONE);
                                finalViewHolderSend.pbResend.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
                break;

            case 1:
                // Replaces the listener from inflate time so a tap opens a chat with this row's
                // sender rather than an earlier one.
                viewHolderRevChat.sdvAvatar.setOnClickListener(new HeadOnClickListener(msg));
                // Assumes the message carries an IMUserBean; a non-empty gender is taken to mean
                // the sender's profile is already known.
                if (msg.getImUserBean().getGender() != null && !"".equals(msg.getImUserBean().getGender())) {
                    // When hide_by_me is "1" the photo is passed as empty, so only the gender
                    // decides the avatar.
                    if (!"1".equals(msg.getImUserBean().getHide_by_me())) {
                        PhotoLoader.setUserAvatar(viewHolderRevChat.sdvAvatar, msg.getImUserBean().getGender(), msg.getImUserBean().getPhoto());
                    } else {
                        PhotoLoader.setUserAvatar(viewHolderRevChat.sdvAvatar, msg.getImUserBean().getGender(), "");
                    }
                    // Tagging with the photo rather than the message makes any earlier profile
                    // request for this row find its tag changed and skip the view.
                    viewHolderRevChat.sdvAvatar.setTag(msg.getImUserBean().getPhoto());
                } else {
                    viewHolderRevChat.sdvAvatar.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.main_avartar_failed));
                    // The fetched avatar is drawn only while the row still shows this message.
                    viewHolderRevChat.sdvAvatar.setTag(msg);
                    // Every bind of a row whose sender has no gender starts a new request; the
                    // result is written into the shared IMUserBean so later binds can use it.
                    RestClient.getUserProfile(msg.getImUserBean().getUserid() + "").enqueue(new CustomCallBack<UserProfileBean>() {
                        @Override
                        public void onSuccess(Call<UserProfileBean> call, UserProfileBean userBean) {
                            msg.getImUserBean().setUserid(Integer.parseInt(userBean.getAccount().getUsr_id()));
                            if (userBean.getPhoto() != null) {
                                msg.getImUserBean().setPhoto(userBean.getPhoto().getPicture());
                            }
                            // Appending "" turns the fetched gender into a String; when it is
                            // non-empty the next bind of this message takes the cached branch
                            // instead of fetching again.
                            msg.getImUserBean().setGender(userBean.getAccount().getGender() + "");
                            msg.getImUserBean().setAge(userBean.getAccount().getAge());
                            msg.getImUserBean().setUsername(userBean.getAccount().getUsername());
                            msg.getImUserBean().setCountry(userBean.getAccount().getCountry_name());
                            msg.getImUserBean().setState(userBean.getAccount().getState_name());
                            msg.getImUserBean().setCity(userBean.getAccount().getCity());
                            // The avatar view is used only if it is still tagged with this exact
                            // message; otherwise the row now shows another message and null is
                            // passed so the new image does not land on it.
                            SimpleDraweeView avatar = finalViewHolderRevChat != null && finalViewHolderRevChat.sdvAvatar.getTag() == msg ? finalViewHolderRevChat.sdvAvatar : null;
                            if (!"1".equals(msg.getImUserBean().getHide_by_me())) {
                                PhotoLoader.setUserAvatar(avatar, msg.getImUserBean().getGender(), msg.getImUserBean().getPhoto());
                            } else {
                                PhotoLoader.setUserAvatar(avatar, msg.getImUserBean().getGender(), "");
                            }

                            // Lets the owner refresh the list, so the sender's name from
                            // formatBaseInfo shows as well.
                            mListener.onDataChange();
                        }

                        @Override
                        public void onError(BaseBean errorBean) {

                        }

                        @Override
                        public void onFailure(Call<UserProfileBean> call, Throwable t) {
                            super.onFailure(call, t);
                        }

                        @Override
                        public void onFinish(Call<UserProfileBean> call) {
                            super.onFinish(call);
                        }
                    });
                }
                viewHolderRevChat.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
                // The name line is the sender's username, or empty when none is known.
                viewHolderRevChat.tvUserName.setText(formatBaseInfo(msg));
                showContent(msg.getBody(), viewHolderRevChat.tvContent);
                viewHolderRevChat.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;

            case 2:
                // The notice shows only when the group data is set and names an owner; otherwise
                // the row's content is hidden.
                if (groupChatBean != null) {
                    if (!TextUtils.isEmpty(groupChatBean.getOwner())) {
                        viewHolderGCTips.rootView.setVisibility(View.VISIBLE);
                        // Owner and current username are compared ignoring case; a match shows the
                        // You string in place of the owner's name.
                        if (App.getUser_2().getUsername().compareToIgnoreCase(groupChatBean.getOwner()) == 0) {
                            viewHolderGCTips.tvOwner.setText(context.getString(R.string.You) + " " + context.getString(R.string.created_the_group));
                        } else {
                            viewHolderGCTips.tvOwner.setText(groupChatBean.getOwner() + " " + context.getString(R.string.created_the_group));
                        }
                        // Picks plural or singular wording by the admin count: 3 gives
                        // group_chat_members with "3", while 1 or 0 gives group_chat_member.
                        if (groupChatBean.getAdminCount() > 1) {
                            viewHolderGCTips.tvMembers.setText(context.getString(R.string.group_chat_members, "" + groupChatBean.getAdminCount()));
                        } else {
                            viewHolderGCTips.tvMembers.setText(context.getString(R.string.group_chat_member, "" + groupChatBean.getAdminCount()));
                        }
                        // The time text is filled only when the notice is shown.
                        viewHolderGCTips.tvSendTime.setText(Html.fromHtml(TimeUtils.transformTimeInside(msg.getTime())));
                    } else {
                        viewHolderGCTips.rootView.setVisibility(View.GONE);
                    }
                } else {
                    viewHolderGCTips.rootView.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Null text is shown as empty; HTML entities in the body are turned back into characters
     * before display.
     */
    public void showContent(String str, TextView contentTV) {
        if (str == null)
            str = "";
        contentTV.setText(HtmlEncode.decodeEntitiesToChars(str));
    }

    /**
     * Holders cache each row's views in its tag so binding skips repeated lookups; the class of
     * the tag also tells getView which layout a recycled row has.
     */
    private static class ViewHolderBase {
        public SimpleDraweeView sdvAvatar;
    }

    protected class ViewHolderSend extends ViewHolderBase {
        public TextView tvUserName;
        public TextView tvSendTime;
        public TextView tvContent;
        public Button btnResend;
        public ProgressBar pbResend;
        public TextView tvHintTips;
    }

    protected class ViewHolderRevChat extends ViewHolderBase {
        public TextView tvBasicInfo;
        public TextView tvUserName;
        public TextView tvSendTime;
        public TextView tvContent;
        public LinearLayout lnlReceive;

    }

    protected class ViewHolderGCTips extends ViewHolderBase {

        public ViewGroup rootView;
        public TextView tvOwner;
        public TextView tvMembers;
        public TextView tvSendTime;
    }

    /**
     * Appends at the end and runs the timestamp pass over the whole list; it does not call
     * notifyDataSetChanged, so the view updates only when that is triggered separately.
     */
    public void add(RoomMsg messageBean) {
        msgList.add(messageBean);
        calculateShowTimeItem(msgList);
    }

    /**
     * The timestamp pass runs over the new batch alone before it is put at the front, so the
     * batch's first message is always marked and existing marks stay as they were.
     */
    public void addHistoryAll(int position, List<RoomMsg> list) {
        calculateShowTimeItem(list);
        msgList.addAll(0, list);
    }

    /**
     * Reruns the timestamp pass over the full list; earlier marks are kept, since the pass only
     * adds.
     */
    public void calculateShowTimeItem() {
        calculateShowTimeItem(msgList);
    }

    /**
     * Empties the message list but leaves showTimeMap, so ids seen again keep their earlier marks.
     */
    public void clearHistoryAll() {
        msgList.clear();
    }

    public List<RoomMsg> getMsgList() {
        return msgList;
    }

    /**
     * Converts the chat user into a profile bean and opens the Chat page with it under the
     * "messageUserProfile" key.
     */
    private void openChat(IMUserBean chatRoomUser) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("messageUserProfile", IMTool.iMUserToUserProfileItemBean(chatRoomUser));
        CorePageManager.getInstance().openPage(context, "Chat", bundle);
    }

    /**
     * Returns the sender's username, or an empty string when it is empty or null.
     */
    private String formatBaseInfo(RoomMsg entity) {
        final StringBuilder info = new StringBuilder();
        info.append(TextUtils.isEmpty(entity.getImUserBean().getUsername()) ? "" : (entity.getImUserBean().getUsername()));

        return info.toString();
    }

    /**
     * Callback to the screen that owns the list: sendMessageAgain gets the failed message and a
     * Runnable that shows the resend progress on its row; onDataChange follows a completed profile
     * fetch.
     */
    public interface OnMessageSendListener {
        public void sendMessageAgain(RoomMsg entity, Runnable resend);

        public void onDataChange();
    }

    /**
     * Click handler for a received message's avatar; it opens a chat with the sender of the
     * message it was created with.
     */
    class HeadOnClickListener implements OnClickListener {
        private RoomMsg entity;

        public HeadOnClickListener(RoomMsg entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            openChat(entity.getImUserBean());
        }
    }
}
