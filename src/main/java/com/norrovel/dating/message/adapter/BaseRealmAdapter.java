/*
 * Base for RecyclerView adapters over a list. When the list is a Realm live result, it registers a
 * change listener that redraws every row after each change. onBindViewHolder looks up the item by
 * position and passes it to the subclass's typed bind method, while BaseViewHolder injects its
 * annotated view fields from the row view when built.
 */
package com.norrovel.dating.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

import java.util.List;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * A RecyclerView adapter over stored rows. Live results (RealmResults) refresh the list after
 * each write; holders get their @BindViewById fields bound.
 */
public abstract class BaseRealmAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<T> mData;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public BaseRealmAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
        // Plain lists get no listener, so callers must notify the adapter themselves after
        // changing them; nothing here removes the listener.
        if (data instanceof RealmResults) {
            ((RealmResults) data).addChangeListener(new RealmChangeListener() {
                @Override
                public void onChange(Object results) {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, mData.get(position), position);
    }

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, T item, int position);

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
            MasonViewUtils.getInstance(itemView.getContext()).inject(this, itemView);
        }
    }
}
