/*
 * Grid adapter for the member screen, reading the same list the activity fills. Each member cell
 * shows an avatar chosen from gender and picture, and opens that user's profile when tapped. When
 * the owner flag is set, one extra cell follows the members. It shows an add icon and opens
 * GroupChatCreateActivity with the group name and an invite flag. The flag changes the item count,
 * so setOwner must be called before the adapter is attached, as the activity does.
 */
package com.norrovel.dating.message.groupchat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.lib.adapter.BaseAdapter;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.BeautyTextView;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.GroupChatBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GroupChatMemberAdapter extends BaseAdapter<UserProfileItemBean> {

    private GroupChatBean groupChatBean;
    private Context context;
    /**
     * False by default, so no add cell appears until setOwner(true).
     */
    private boolean isOwner = false;

    public GroupChatMemberAdapter(Context context, GroupChatBean groupChatBean, List<UserProfileItemBean> data) {
        super(data);
        this.context = context;
        this.groupChatBean = groupChatBean;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // A position at or past the list size has no member behind it, so the inner bind receives
        // a null item.
        if (position < mData.size()) {
            final UserProfileItemBean item = mData.get(position);
            onBindViewHolder(holder, item, position);
        } else {
            onBindViewHolder(holder, null, position);
        }
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder baseHolder, final UserProfileItemBean item, int position) {
        UserViewHolder viewHolder = (UserViewHolder) baseHolder;
        // With 3 members and isOwner true the count is 4, and position 3 is the add cell. Its item
        // is null and is never read here.
        if (position == mData.size()) {
            viewHolder.avatar.setImageResource(R.drawable.group_chat_member_add);
            // Cleared so a recycled member cell does not keep showing a name.
            viewHolder.userName.setText("");
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("groupChatName", groupChatBean.getGroupChatName());
                    bundle.putBoolean("action_invite_more_members", true);
                    ActivityUtils.getInstance().switchActivity(context, GroupChatCreateActivity.class, bundle);
                }
            });
        } else {
            // Gender is passed as text. A user without a picture object is passed a null picture,
            // and PhotoLoader chooses the image.
            PhotoLoader.setUserAvatar(viewHolder.avatar, item.getGender() + "", item.getPicture() != null ? item.getPicture().getPicture() : null);
            viewHolder.userName.setText(item.getUsername());
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.toUserProfile(context, item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Members plus one add cell for an owner: 3 members give 4 for an owner and 3 for anyone
        // else.
        return mData.size() + (isOwner ? 1 : 0);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_groupchat_member, parent, false));
    }

    public boolean isOwner() {
        return isOwner;
    }

    /**
     * The setter does not notify the adapter, so changing it after attachment needs a separate
     * refresh.
     */
    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    private static class UserViewHolder extends BaseViewHolder {

        @BindViewById(id = "sdvAvatar")
        SimpleDraweeView avatar;
        @BindViewById(id = "tvUsername")
        TextView userName;

        public UserViewHolder(View itemView) {
            super(itemView);
            MasonViewUtils.getInstance(itemView.getContext()).inject(this, itemView);
        }
    }

    private static class FooterHolder extends BaseViewHolder {

        @BindViewById(id = "view_more_members")
        View mViewMoreMembers;
        @BindViewById(id = "group_chat_name")
        BeautyTextView mGroupChatNameTextView;
        @BindViewById(id = "dismiss_or_leave_group_chat")
        TextView mDismissOrLeaveBtn;

        public FooterHolder(View itemView) {
            super(itemView);
            MasonViewUtils.getInstance(itemView.getContext()).inject(this, itemView);
        }
    }
}
