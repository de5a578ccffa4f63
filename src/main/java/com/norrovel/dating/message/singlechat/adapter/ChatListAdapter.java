package com.norrovel.dating.message.singlechat.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.util.AdapterUtils;

import java.util.List;

/**
 * The newest showSize messages of a conversation: own rows with their send state and received
 * rows with the member's avatar; a row holds a text or an image. A time shows above a row that
 * comes five minutes or more after the one before.
 */
public class ChatListAdapter extends BaseAdapter {

    /** Send states of own messages; others (received or sent elsewhere) show none. */
    public static final int STATE_SENDING = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_SENT = 2;

    public interface MessageChatResend {
        void sendMessageAgain(Msg msg, Runnable runnable);
    }

    private final BaseActivity activity;
    private final List<Msg> coll;
    private final IMUser chatUser;
    private final UserInfoXMPPBean userInfo;
    private final MessageChatResend resend;
    private final AdapterUtils.RefreshUI refreshUI;
    private int showSize;

    public ChatListAdapter(BaseActivity activity, List<Msg> coll, IMUser chatUser, UserInfoXMPPBean userInfo,
                           MessageChatResend resend, AdapterUtils.RefreshUI refreshUI, boolean isShowDelete) {
        this.activity = activity;
        this.coll = coll;
        this.chatUser = chatUser;
        this.userInfo = userInfo;
        this.resend = resend;
        this.refreshUI = refreshUI;
    }

    /** The screen's content; rows need nothing of it here. */
    public void setContentView(View contentView) {
    }

    public int getShowSize() {
        return showSize;
    }

    public void setShowSize(int showSize) {
        this.showSize = showSize;
    }

    public List<Msg> getColl() {
        return coll;
    }

    @Override
    public int getCount() {
        return Math.min(showSize, coll.size());
    }

    @Override
    public Msg getItem(int position) {
        return coll.get(coll.size() - getCount() + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getFromMe() == 1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Msg msg = getItem(position);
        boolean mine = msg.getFromMe() == 1;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(mine ? R.layout.item_chat_send : R.layout.item_chat_receive, parent, false);
        }
        TextView time = (TextView) convertView.findViewById(R.id.tvSendTime);
        long previous = position == 0 ? 0 : TimeUtils.getTimeMillis(getItem(position - 1).getTime());
        time.setVisibility(TimeUtils.getTimeMillis(msg.getTime()) - previous >= 5 * 60 * 1000 ? View.VISIBLE : View.GONE);
        time.setText(TimeUtils.transformTimeInside(msg.getTime()));
        boolean image = MsgType.TYPE.IMAGE.toString().equals(msg.getType());
        TextView content = (TextView) convertView.findViewById(R.id.tvContent);
        content.setVisibility(image ? View.GONE : View.VISIBLE);
        content.setText(msg.getBody());
        SimpleDraweeView picture = (SimpleDraweeView) convertView.findViewById(R.id.sdvImage);
        picture.setVisibility(image ? View.VISIBLE : View.GONE);
        if (image && !Uri.parse(msg.getBody()).equals(picture.getUri())) picture.setImageURI(Uri.parse(msg.getBody()));
        if (mine) {
            convertView.findViewById(R.id.pbResend).setVisibility(msg.getSendState() == STATE_SENDING ? View.VISIBLE : View.GONE);
            View again = convertView.findViewById(R.id.btnResend);
            again.setVisibility(msg.getSendState() == STATE_FAILED ? View.VISIBLE : View.GONE);
            again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resend.sendMessageAgain(msg, null);
                }
            });
        } else {
            SimpleDraweeView avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdvAvatar);
            PhotoLoader.setUserAvatar(avatar, chatUser.getGender(), userInfo.getPicture() == null ? null : userInfo.getPicture().getIcon());
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshUI.onProfileClick();
                    UserProfileItemBean user = new UserProfileItemBean();
                    user.setUsr_id("" + chatUser.getUserid());
                    IntentUtils.toUserProfile(activity, user);
                }
            });
        }
        return convertView;
    }
}
