/*
 * A RecyclerView adapter whose rows map one-to-one onto a list. The count is the list size, and
 * binding looks up the item by position and hands it to the subclass's three-argument
 * onBindViewHolder.
 */
package com.norrovel.dating.lib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * A RecyclerView adapter over a list; each position binds with its item.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BaseViewHolder> {

    /**
     * Held by reference, so changes to the caller's list show in the rows after a notify call.
     */
    protected List<T> mData;

    public BaseAdapter(List<T> data) {
        mData = data;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindViewHolder(holder, mData.get(position), position);
    }

    protected abstract void onBindViewHolder(BaseViewHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
