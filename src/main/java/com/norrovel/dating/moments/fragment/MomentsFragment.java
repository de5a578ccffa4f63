/*
 * Supplies the views, adapter, cache header and filter that the DataLoadFragment base class works
 * with, and handles this screen's clicks and results. A publish tap opens an image picker and
 * remembers which publish link was used. The picked photo is decoded and posted as a
 * MomentsPublishEvent. A filter tap opens MomentsFilterActivity with the current filter. A
 * returned filter replaces mFilter once MomentsCantSeekUtils has cleared the age bounds for
 * members who aren't gold. The adapter and header are created on first request, and the same
 * instances are returned after that.
 */
package com.norrovel.dating.moments.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norrovel.dating.lib.bean.MomentsFilterBean;
import com.norrovel.dating.lib.event.MomentsPublishEvent;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.activity.MomentsFilterActivity;
import com.norrovel.dating.moments.adapter.ActivityAdapter;
import com.norrovel.dating.moments.utils.MomentsCantSeekUtils;
import com.norrovel.dating.moments.view.LocalCacheHeadView;

import java.io.InputStream;

/**
 * The moments feed (Main's MATCH tab) or one member's moments: publish links (and on the feed a
 * filter link) above the list, an empty view with a change-filter button, and the filter page's
 * result (extra "moments_filter") applied on return.
 */
public class MomentsFragment extends DataLoadFragment {

    public static final String EXTRA_FILTER = "moments_filter";
    /**
     * Identifies the image picker's result in onActivityResult, apart from the inherited
     * REQUEST_CODE_FILTER.
     */
    private static final int REQUEST_CODE_PICK = 33;
    /** Moment photos go after the member's main photo. */
    private static final int PHOTO_TYPE_MOMENT = 1;

    @BindViewById
    private LinearLayout lnlPublish;
    @BindViewById
    private TextView tvPublishMoments, tvPublishLuxury, tvFilter, tvEmptyTips;
    @BindViewById
    private XRecyclerView rvMoments;
    @BindViewById
    private ProgressCombineView pcvMoments;
    @BindViewById
    private Button btnChangeFilter;

    private ActivityAdapter mAdapter;
    private LocalCacheHeadView mHeadView;
    /**
     * Starts as an empty filter and is replaced, not edited, when the filter page returns one.
     */
    private MomentsFilterBean mFilter = new MomentsFilterBean();
    /**
     * Set on each publish tap so that the later picker result knows which link started it.
     */
    private boolean publishLuxury;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moments, container, false);
        MasonViewUtils.getInstance(getActivity()).inject(this, view);
        return view;
    }

    @Override
    protected void changeVisible() {
        lnlPublish.setVisibility(isShowPublishButton ? View.VISIBLE : View.GONE);
        // Only the feed of everyone's moments is filtered.
        tvFilter.setVisibility(TextUtils.isEmpty(profileId) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected XRecyclerView getRecyclerView() {
        return rvMoments;
    }

    @Override
    protected ActivityAdapter getAdapter() {
        // Created once over the base class's activityList, so the list and the adapter share the
        // same items.
        if (mAdapter == null) mAdapter = new ActivityAdapter(mContext, activityList);
        return mAdapter;
    }

    @Override
    protected void initLayoutManager() {
        rvMoments.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    protected LocalCacheHeadView getLocalCacheHeadView() {
        if (mHeadView == null) mHeadView = new LocalCacheHeadView(mContext);
        return mHeadView;
    }

    @Override
    protected MomentsFilterBean getFilter() {
        return mFilter;
    }

    @Override
    protected TextView getEmptyTips() {
        return tvEmptyTips;
    }

    @Override
    protected Button getChangeFilter() {
        return btnChangeFilter;
    }

    @Override
    protected ProgressCombineView getProgressCombineView() {
        return pcvMoments;
    }

    @Override
    protected TextView getTvPublishLuxury() {
        return tvPublishLuxury;
    }

    @Override
    protected TextView getTvPublishMoments() {
        return tvPublishMoments;
    }

    @OnClickEvent(ids = {"tvPublishMoments", "tvPublishLuxury", "btnChangeFilter", "tvFilter"})
    private void onClick(View v) {
        if (v == btnChangeFilter || v == tvFilter) {
            // The current filter goes to the filter page so it opens showing what is applied now.
            startActivityForResult(new Intent(mContext, MomentsFilterActivity.class).putExtra(EXTRA_FILTER, mFilter), REQUEST_CODE_FILTER);
            return;
        }
        // Any other click here is one of the two publish links. Only tvPublishLuxury makes the
        // publish a luxury one.
        publishLuxury = v == tvPublishLuxury;
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or filter page, or one that returns no intent, changes nothing here.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_FILTER && data.hasExtra(EXTRA_FILTER)) {
                mFilter = (MomentsFilterBean) data.getSerializableExtra(EXTRA_FILTER);
                // For members who aren't gold, the returned age bounds are cleared to 0 before the
                // filter is kept.
                MomentsCantSeekUtils.setSeekFilter(mFilter);
            } else if (requestCode == REQUEST_CODE_PICK) {
                publish(data.getData());
            }
        }
        // The base class gets every result, after mFilter has already been replaced.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Publishes the picked photo as a moment; this list caches and uploads it. */
    private void publish(Uri photo) {
        com.norrovel.dating.lib.bean.MomentsStatusBean bean = new com.norrovel.dating.lib.bean.MomentsStatusBean();
        // The stream is closed by try-with-resources. Any failure to open or read it shows a toast
        // and ends the publish with no event.
        try (InputStream in = mContext.getContentResolver().openInputStream(photo)) {
            bean.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            ToastUtils.textToast(R.string.request_failed);
            return;
        }
        // The temporary id is the current time in milliseconds, as a string.
        bean.setId(String.valueOf(System.currentTimeMillis()));
        bean.setMomentTag(MOMENTTAG);
        bean.setPhotoType(PHOTO_TYPE_MOMENT);
        bean.setText("");
        bean.setLuxuryShow(publishLuxury);
        // The luxury category is "1" only for a luxury publish and empty otherwise.
        bean.setLuxuryCategory(publishLuxury ? "1" : "");
        EventUtils.post(new MomentsPublishEvent(bean));
    }
}
