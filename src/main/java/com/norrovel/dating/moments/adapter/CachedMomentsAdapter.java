/*
 * Shows each cached upload with its bitmap and text. A bean whose status is STATUS_FAILED shows a
 * failure label with retry and delete buttons. Any other status shows only a progress bar. Both
 * buttons pass the row's current position and its bean to one listener set through setListener.
 * The adapter displays the caller's list as it is and never changes it.
 */
package com.norrovel.dating.moments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.model.MomentsStatusBean;

import java.util.List;

/**
 * The moments waiting in the upload cache: each shows its photo and text with a progress bar while
 * it uploads, or the failure with retry and delete buttons.
 */
public class CachedMomentsAdapter extends RecyclerView.Adapter<CachedMomentsAdapter.CacheHolder> {

    public interface OnButtonClickListener {
        void onRetryClick(int position, MomentsStatusBean momentsStatusBean);

        void onDeleteClick(int position, MomentsStatusBean momentsStatusBean);
    }

    private final Context mContext;
    private final List<MomentsStatusBean> mList;
    private OnButtonClickListener mListener;

    public CachedMomentsAdapter(Context context, List<MomentsStatusBean> list) {
        mContext = context;
        mList = list;
    }

    public void setListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    static class CacheHolder extends RecyclerView.ViewHolder {
        @BindViewById
        ImageView ivCachePhoto;
        @BindViewById
        TextView tvCacheText, tvUploadFailed;
        @BindViewById
        ProgressBar pbUploading;
        @BindViewById
        Button btnRetry, btnDelete;

        CacheHolder(View itemView) {
            super(itemView);
            MasonViewUtils.getInstance(itemView.getContext()).inject(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public CacheHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CacheHolder(LayoutInflater.from(mContext).inflate(R.layout.item_cached_moment, parent, false));
    }

    @Override
    public void onBindViewHolder(final CacheHolder holder, int position) {
        final MomentsStatusBean bean = mList.get(position);
        // Only STATUS_FAILED counts as failed, so STATUS_UPLOADING and any other value show the
        // uploading layout.
        boolean failed = bean.getStatus() == MomentsStatusBean.STATUS_FAILED;
        holder.ivCachePhoto.setImageBitmap(bean.getImageBitmap());
        holder.tvCacheText.setText(bean.getText());
        // All four visibilities are set on every bind because holders are reused, and a reused
        // holder may still have the other state's views showing.
        holder.pbUploading.setVisibility(failed ? View.GONE : View.VISIBLE);
        holder.tvUploadFailed.setVisibility(failed ? View.VISIBLE : View.GONE);
        holder.btnRetry.setVisibility(failed ? View.VISIBLE : View.GONE);
        holder.btnDelete.setVisibility(failed ? View.VISIBLE : View.GONE);
        // The bean is captured when the row is bound, while the position is read at click time, so
        // both still point to this row if items above it are removed.
        holder.btnRetry.setOnClickListener(v -> mListener.onRetryClick(holder.getAdapterPosition(), bean));
        holder.btnDelete.setOnClickListener(v -> mListener.onDeleteClick(holder.getAdapterPosition(), bean));
    }
}
