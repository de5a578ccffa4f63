/*
 * Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview, not served): a RecyclerView that asks
 * its LoadingListener to refresh (refresh(), or a pull down from the top) and to load more when the
 * last row shows, until setNoMore(true). It draws no refresh header or loading footer.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener mLoadingListener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private boolean loadingMoreEnabled = true;
    private int arrowImageId;
    private float pullStartY = -1;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /** The arrow of the pull-to-refresh header (not drawn here). */
    public void setArrowImageView(int resId) {
        arrowImageId = resId;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /** Starts a refresh: more may load again afterwards. */
    public void refresh() {
        if (mLoadingListener == null) return;
        refreshing = true;
        noMore = false;
        mLoadingListener.onRefresh();
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pullStartY = atTop() ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP && pullStartY >= 0 && !refreshing
                && event.getY() - pullStartY > 80 * getResources().getDisplayMetrics().density) {
            pullStartY = -1;
            refresh();
        }
        return super.dispatchTouchEvent(event);
    }

    /** The first row shows whole at the top (an empty header row may make the scroll offset look larger). */
    private boolean atTop() {
        View first = getChildAt(0);
        return first == null || getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !loadingMoreEnabled || loadingMore || noMore
                || refreshing || !(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) return;
        if (((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1) {
            loadingMore = true;
            mLoadingListener.onLoadMore();
        }
    }
}
