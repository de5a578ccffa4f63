/*
 * Lays out a moments list after an optional header: the moments from mList, then a footer line
 * when needFooter is set. While isBlock is set, one tappable line replaces both. Counting and
 * typing share the header offset from headerCount. Header, footer and block rows are built here;
 * moment rows are built and bound by subclasses. loadPhoto fills an ImageView from a shared bitmap
 * cache, fetches misses on a background pool and posts the results to the main thread.
 */
package com.norrovel.dating.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.listener.OnRecycleListener;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Moments under an optional header view (mHeaderView), with a "no more moments" footer when asked.
 * While the member is blocked, one row offering to unblock stands in for the moments. Subclasses
 * make and fill the moment rows.
 */
public abstract class BaseMomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface onClickBlockUserListener {
        void onClickBlockUser();
    }

    private static final int TYPE_MOMENT = 0, TYPE_HEADER = 1, TYPE_FOOTER = 2, TYPE_BLOCK = 3;
    /**
     * Holds at most 30 bitmaps keyed by URL, because the default LruCache sizeOf counts each entry
     * as one. The cache is shared by every adapter instance.
     */
    private static final LruCache<String, Bitmap> PHOTOS = new LruCache<>(30);
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    public View mHeaderView;
    protected final Context mContext;
    protected final List<ActivityItemBean> mList;
    private boolean isBlock;
    /**
     * setNeedFooter does not notify, so the footer shows or hides on the next refresh of the list.
     */
    private boolean needFooter;
    private int pageTag;
    private onClickBlockUserListener mBlockUserListener;

    public BaseMomentsAdapter(Context context, List<ActivityItemBean> list) {
        mContext = context;
        mList = list;
    }

    protected abstract RecyclerView.ViewHolder onCreateMomentHolder(ViewGroup parent);

    protected abstract void onBindMoment(RecyclerView.ViewHolder holder, ActivityItemBean item);

    public void setBlock(boolean block) {
        isBlock = block;
        notifyDataSetChanged();
    }

    public void setNeedFooter(boolean needFooter) {
        this.needFooter = needFooter;
    }

    /** The page that shows the list (1: a moments feed). */
    public void setPageTag(int pageTag) {
        this.pageTag = pageTag;
    }

    public void setOnclickBlockUserListener(onClickBlockUserListener listener) {
        mBlockUserListener = listener;
    }

    private int headerCount() {
        return mHeaderView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Example: a header, 5 moments and a footer give 1 + 5 + 1 = 7 rows. Blocked with a header
        // gives 2 rows, whatever mList holds.
        return headerCount() + (isBlock ? 1 : mList.size() + (needFooter ? 1 : 0));
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) return TYPE_HEADER;
        if (isBlock) return TYPE_BLOCK;
        // Positions past the header and the moments are the footer. With a header and 5 moments,
        // position 6 is the footer.
        return position - headerCount() < mList.size() ? TYPE_MOMENT : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MOMENT) return onCreateMomentHolder(parent);
        // A header row reuses the single mHeaderView, so it must be set before the first layout
        // and must not already have a parent.
        View view = mHeaderView;
        if (viewType != TYPE_HEADER) {
            TextView text = new TextView(mContext);
            text.setPadding(40, 40, 40, 40);
            text.setText(viewType == TYPE_FOOTER ? R.string.label_no_more_moments : R.string.tips_blocked_member);
            if (viewType == TYPE_BLOCK) {
                text.setOnClickListener(v -> {
                    if (mBlockUserListener != null) mBlockUserListener.onClickBlockUser();
                });
            }
            view = text;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_MOMENT) onBindMoment(holder, mList.get(position - headerCount()));
    }

    /** Shows the photo at url, loaded off the main thread unless the list is scrolling (OnRecycleListener). */
    protected static void loadPhoto(final ImageView view, final String url) {
        boolean none = url == null || url.isEmpty();
        // The tag records the url the view wants now. A bitmap that arrives after the row was
        // rebound to another url is then dropped by the check in the post below.
        view.setTag(url);
        view.setVisibility(none ? View.GONE : View.VISIBLE);
        view.setImageBitmap(none ? null : PHOTOS.get(url));
        // No fetch happens when there is no url, when the bitmap is cached, or when scrolling is
        // paused. A paused row stays blank until loadPhoto runs for it again.
        if (none || PHOTOS.get(url) != null || OnRecycleListener.isPaused()) return;
        LOADER.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) return;
                PHOTOS.put(url, bitmap);
                // An ImageView may only be touched on the main thread, hence the post through
                // App's handler.
                App.getHandler().post(() -> {
                    if (url.equals(view.getTag())) view.setImageBitmap(bitmap);
                });
            } catch (Exception ignored) {
                // the row shows no photo
            }
        });
    }
}
