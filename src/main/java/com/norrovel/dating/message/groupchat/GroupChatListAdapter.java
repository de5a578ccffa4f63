/*
 * Binds group chat rows inflated from item_conversion. Each bind reuses a badge kept in the
 * message layout's tag and shows the unread count. It sets the display name and looks up the head
 * image in Fresco's main file cache under the group's name. The result is decoded and handed
 * straight to AvatarLoadCallback, which falls back to the default icon and a generated head. The
 * message line shows the last body, or else a "created the group" line that says You when the
 * current user owns the group.
 */
package com.norrovel.dating.message.groupchat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.utils.HtmlEncode;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.BadgeView;
import com.norrovel.dating.lib.widget.CustomTextView;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.adapter.BaseRealmAdapter;
import com.norrovel.dating.message.model.GroupChatBean;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Lists group chats. Each row shows an unread badge, the chat name, the group's head image, the
 * time, and either the last message or a "created the group" line.
 */
public class GroupChatListAdapter extends BaseRealmAdapter<GroupChatBean> {

    public GroupChatListAdapter(Context context, List<GroupChatBean> data) {
        super(context, data);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder viewHolder, GroupChatBean item, int position) {
        ChildViewHolder holder = (ChildViewHolder) viewHolder;
        // Hidden on every bind so a recycled row view never shows an address for a group.
        holder.lnlAddress.setVisibility(View.GONE);
        // The badge is created once per row view and cached in the tag. Rebinding a recycled view
        // reuses it instead of attaching another badge to the same layout.
        BadgeView badge = (BadgeView) holder.lnlMessage.getTag();
        if (badge == null) {
            badge = new BadgeView(mContext, holder.lnlMessage);
            holder.lnlMessage.setTag(badge);
            badge.setBadgeMargin(0,0);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP,8);
            int height = ScreenUtils.dip2px(mContext,14);
            badge.setHeight(height);
            badge.setGravity(Gravity.CENTER);
            badge.setBadgePosition(2);
        }
        Integer unReadNum = item.getNewMsgCount();
        // A null or zero count hides the badge; a count of 3 shows "3".
        if (unReadNum != null && unReadNum > 0) {
            badge.setText(unReadNum + "");
            badge.show();
        } else {
            badge.hide();
        }

        holder.tvUsername.setText(item.getGroupChatNaturalName());
        // The group's head image from the file cache; without one, the default icon and a new head.
        BinaryResource head = Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(item.getGroupChatName()));
        // The file is decoded on the calling thread and the callback is invoked directly, so the
        // avatar is set before this method returns. The cast requires the main file cache to hand
        // back file-backed resources.
        new AvatarLoadCallback(this, holder, item).onResult(head == null ? null : BitmapFactory.decodeFile(((FileBinaryResource) head).getFile().getPath()));
        // The avatar itself does not handle taps in this list.
        holder.sdvAvatar.setClickable(false);
        holder.tvTime.setText(Html.fromHtml(TimeUtils.transformTimeOutSide(item.getTime())));
        if (!TextUtils.isEmpty(item.getBody())) {
            showMessageContent(item.getBody(), holder.tvMessage);
        } else {
            // Reached only when the body is null or empty.
            if (item.getOwner() != null) {
                // The owner match ignores case, so "Alice" and "alice" both produce the You line.
                // It needs a current user from App.
                if (App.getUser_2().getUsername().compareToIgnoreCase(item.getOwner()) == 0) {
                    showMessageContent(mContext.getString(R.string.You) + " "
                            + mContext.getString(R.string.created_the_group), holder.tvMessage);
                } else {
                    showMessageContent(item.getOwner() + " " + mContext.getString(R.string.created_the_group), holder.tvMessage);
                }
            } else {
                // Clearing the text keeps a recycled row from showing another group's message.
                showMessageContent("", holder.tvMessage);
            }
        }
    }

    /**
     * HTML entities are turned back into characters before the text is rendered as HTML.
     */
    private void showMessageContent(String str, CustomTextView tvMessage) {
        str = HtmlEncode.decodeEntitiesToChars(str);
        tvMessage.setTextHtml(str, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_conversion, parent, false));
    }

    @Override
    public int getItemCount() {
        // Exactly one row per group, with no header or footer rows.
        return mData.size();
    }

    public static class ChildViewHolder extends BaseRealmAdapter.BaseViewHolder {

        @BindViewById
        TextView tvUsername;
        @BindViewById
        SimpleDraweeView sdvAvatar;
        @BindViewById
        CustomTextView tvMessage;
        @BindViewById
        TextView tvTime;
        @BindViewById
        ImageView ivFailed;
        @BindViewById
        LinearLayout lnlContentView;
        @BindViewById
        ImageView ivGender;
        @BindViewById
        RelativeLayout rlHeader;
        @BindViewById
        TextView tvUnreadMessage;
        @BindViewById
        TextView tvAddress;
        @BindViewById
        LinearLayout lnlAddress;
        @BindViewById
        LinearLayout lnlMessage;

        public ChildViewHolder(View itemView) {
            super(itemView);
        }
    }
}
