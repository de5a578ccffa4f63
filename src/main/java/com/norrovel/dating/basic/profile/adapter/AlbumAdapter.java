/*
 * Feeds a grid of picture cells from the caller's list, capped at maxCount cells. getView builds a
 * fresh cell on every call. Most cells are images, loaded on a background thread by load. When
 * there are more pictures than the cap, the last slot is a text cell counting the hidden ones.
 * Each cell's height is the parent's width divided by maxCount.
 */
package com.norrovel.dating.basic.profile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.lib.bean.PictureBean;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * A grid of at most maxCount pictures of the list it is given (not a copy). With more, the last
 * cell is an "extend" cell counting the rest, and tapping it calls onClickExtend.
 */
public class AlbumAdapter extends BaseAdapter {

    /**
     * Callback for taps on the extend cell; pos is that cell's position, which is always maxCount
     * - 1.
     */
    public interface onClickItemListener {
        void onClickExtend(int pos);
    }

    private final Context mContext;
    /**
     * Kept by reference, so changes the caller makes to the list appear after
     * notifyDataSetChanged.
     */
    private final List<PictureBean> mPictures;
    private final int mMaxCount;
    private final onClickItemListener mListener;

    public AlbumAdapter(Context context, List<PictureBean> pictures, int maxCount, onClickItemListener listener) {
        mContext = context;
        mPictures = pictures;
        mMaxCount = maxCount;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // Example: 10 pictures with maxCount 6 give 6 cells; 3 pictures give 3.
        return Math.min(mPictures.size(), mMaxCount);
    }

    @Override
    public Object getItem(int position) {
        // Returns the underlying picture even for the extend slot.
        return mPictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell;
        // The extend cell takes the last slot only when there are more pictures than slots.
        if (mPictures.size() > mMaxCount && position == mMaxCount - 1) {
            TextView extend = new TextView(mContext);
            extend.setGravity(Gravity.CENTER);
            // Counts the picture this slot would have shown plus every one after it: 10 pictures
            // with maxCount 6 put the extend cell at position 5, labelled "+5".
            extend.setText("+" + (mPictures.size() - position));
            extend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClickExtend(position);
                }
            });
            cell = extend;
        } else {
            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            load(image, mPictures.get(position).getPicture());
            cell = image;
        }
        cell.setBackgroundResource(R.color.divider);
        // Width -1 is MATCH_PARENT; height is the parent's width over maxCount, or 160 px while
        // the parent is not yet measured (width 0). Example: 720 px wide with maxCount 4 gives 180
        // px.
        cell.setLayoutParams(new AbsListView.LayoutParams(-1, parent.getWidth() > 0 ? parent.getWidth() / mMaxCount : 160));
        return cell;
    }

    /** Loads the picture off the main thread; a cell that fails stays blank. */
    private static void load(final ImageView image, final String url) {
        // A null URL leaves the cell showing only its background colour.
        if (url == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream; any exception, including a malformed URL,
                // leaves the cell blank.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Views may only be changed on the main thread, so the decoded bitmap is
                    // handed back through post.
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
}
