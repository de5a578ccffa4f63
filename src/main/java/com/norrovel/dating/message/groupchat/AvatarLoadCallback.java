/*
 * Shows a group's head image in a list row once its bitmap is known. A non-null bitmap goes
 * straight into the row's avatar view. A null one shows the default group icon and asks
 * GroupChatManager to generate a head for the group's name.
 */
package com.norrovel.dating.message.groupchat;

import android.graphics.Bitmap;

import com.norrovel.dating.lib.manager.PhotoLoader;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.model.GroupChatBean;
import com.facebook.fresco.helper.listener.IResult;

class AvatarLoadCallback implements IResult<Bitmap> {
    final GroupChatListAdapter.ChildViewHolder holder;
    final GroupChatBean item;
    final GroupChatListAdapter adapter;

    AvatarLoadCallback(GroupChatListAdapter adapter, GroupChatListAdapter.ChildViewHolder holder, GroupChatBean item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onResult(Bitmap result) {
        if (result != null) {
            holder.sdvAvatar.setImageBitmap(result);
        } else {
            PhotoLoader.setImage(holder.sdvAvatar, R.drawable.group_icon);
            GroupChatManager.getInstance().generateHead(item.getGroupChatName());
        }
    }
}
