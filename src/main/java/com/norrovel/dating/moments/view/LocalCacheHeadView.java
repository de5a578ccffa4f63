package com.norrovel.dating.moments.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.event.MomentsPublishEvent;
import com.norrovel.dating.moments.adapter.CachedMomentsAdapter;
import com.norrovel.dating.moments.model.MomentsStatusBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The header of a moments list: the moments the user publishes, kept here from the moment they
 * start uploading until they are uploaded or deleted. One upload runs at a time.
 */
public class LocalCacheHeadView extends RecyclerView {

    public interface DataCacheListener {
        void onDataCached(MomentsStatusBean statusBean);
    }

    private final List<MomentsStatusBean> mCaches = new ArrayList<>();
    private final CachedMomentsAdapter mAdapter;

    public LocalCacheHeadView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setNestedScrollingEnabled(false);
        mAdapter = new CachedMomentsAdapter(context, mCaches);
        setAdapter(mAdapter);
    }

    public void setListener(CachedMomentsAdapter.OnButtonClickListener listener) {
        mAdapter.setListener(listener);
    }

    /** Caches the moment to publish, as uploading, on top of the others. */
    public void addCache(MomentsPublishEvent event, DataCacheListener listener) {
        MomentsStatusBean bean = new MomentsStatusBean(event, App.getUser_2().getUsr_id());
        mCaches.add(0, bean);
        mAdapter.notifyDataSetChanged();
        listener.onDataCached(bean);
    }

    /** False while one of the cached moments is uploading. */
    public boolean canStartUploading() {
        for (MomentsStatusBean bean : mCaches) {
            if (bean.getStatus() == MomentsStatusBean.STATUS_UPLOADING) return false;
        }
        return true;
    }

    public void startUploading(MomentsStatusBean bean) {
        bean.setStatus(MomentsStatusBean.STATUS_UPLOADING);
        mAdapter.notifyDataSetChanged();
    }

    public void uploadingFailed(String momentsId) {
        MomentsStatusBean bean = find(momentsId);
        if (bean == null) return;
        bean.setStatus(MomentsStatusBean.STATUS_FAILED);
        mAdapter.notifyDataSetChanged();
    }

    /** The moment is uploaded, so its cache entry goes. */
    public void uploadingSuccessful(String momentsId) {
        mCaches.remove(find(momentsId));
        mAdapter.notifyDataSetChanged();
    }

    public void deleteCache(int position, MomentsStatusBean bean) {
        mCaches.remove(bean);
        mAdapter.notifyDataSetChanged();
    }

    private MomentsStatusBean find(String momentsId) {
        for (MomentsStatusBean bean : mCaches) {
            if (bean.getId().equals(momentsId)) return bean;
        }
        return null;
    }
}
