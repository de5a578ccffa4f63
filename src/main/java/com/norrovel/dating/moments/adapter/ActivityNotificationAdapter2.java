/*
 * Binds a list of notification beans to rows showing the actor's username, the notification
 * content and the description of the moment it concerns. The adapter keeps the list it was given,
 * so the caller's changes to that list appear after the caller notifies the adapter. A long press
 * reports the row's current position to an optional listener, whose return value decides whether
 * the press is consumed.
 */
package com.norrovel.dating.moments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrovel.dating.lib.bean.ActivityBlogNotificationBean;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.moments.R;

import java.util.List;

/**
 * Notification rows: who, what they did, and the moment's text. A long press goes to the listener.
 */
public class ActivityNotificationAdapter2 extends RecyclerView.Adapter<ActivityNotificationAdapter2.NotificationHolder> {

    public interface OnRecyclerViewListener {
        boolean onItemLongClick(int position);
    }

    private final Context mContext;
    private final List<ActivityBlogNotificationBean> mList;
    /**
     * Optional, and may be set or replaced at any time. Rows check it when pressed, not when
     * bound.
     */
    private OnRecyclerViewListener mListener;

    public ActivityNotificationAdapter2(Context context, List<ActivityBlogNotificationBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener listener) {
        mListener = listener;
    }

    static class NotificationHolder extends RecyclerView.ViewHolder {
        @BindViewById
        TextView tvNoticeUser, tvNoticeContent, tvNoticeMoment;

        NotificationHolder(View itemView) {
            super(itemView);
            MasonViewUtils.getInstance(itemView.getContext()).inject(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationHolder(LayoutInflater.from(mContext).inflate(R.layout.item_activity_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(final NotificationHolder holder, int position) {
        ActivityBlogNotificationBean bean = mList.get(position);
        holder.tvNoticeUser.setText(bean.getUsername());
        holder.tvNoticeContent.setText(bean.getContent());
        holder.tvNoticeMoment.setText(bean.getActivity_data().getActivity_desc());
        // Without a listener this returns false, so the long press isn't consumed.
        // getAdapterPosition gives the row's current position even after items above it have
        // moved.
        holder.itemView.setOnLongClickListener(v -> mListener != null && mListener.onItemLongClick(holder.getAdapterPosition()));
    }
}
