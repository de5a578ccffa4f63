/*
 * Overlays a centered spinner and a hidden failure text in one frame. startAnimation shows the
 * spinner and hides the text, and loadFailed does the reverse. A tap on the failure text calls
 * startAnimation and then the listener set through setReloadOnClickListener; with no listener set,
 * the tap does nothing and the text stays.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

/**
 * Stands in for content while a request runs: a spinner, then on failure a text that reloads
 * when tapped.
 */
public class NetworkRequestView extends FrameLayout {

    public interface ReloadOnClickListener {
        void onClickListener();
    }

    public TextView loadingFailedTextView;
    private final ProgressBar mProgress;
    private ReloadOnClickListener mReloadListener;

    public NetworkRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingFailedTextView = new TextView(context);
        loadingFailedTextView.setGravity(Gravity.CENTER);
        loadingFailedTextView.setText(R.string.request_failed);
        loadingFailedTextView.setVisibility(GONE);
        loadingFailedTextView.setOnClickListener(v -> {
            // The spinner comes back before the listener runs, so a listener that fails at once
            // can still call loadFailed without its result being overwritten.
            if (mReloadListener == null) return;
            startAnimation();
            mReloadListener.onClickListener();
        });
        addView(loadingFailedTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setReloadOnClickListener(ReloadOnClickListener listener) {
        mReloadListener = listener;
    }

    public void startAnimation() {
        // The frame itself is made visible too, so it can restart after a caller hid it.
        setVisibility(VISIBLE);
        mProgress.setVisibility(VISIBLE);
        loadingFailedTextView.setVisibility(GONE);
    }

    public void loadFailed() {
        mProgress.setVisibility(GONE);
        loadingFailedTextView.setVisibility(VISIBLE);
    }

    public void setLoadingFailedTextView(String text) {
        loadingFailedTextView.setText(text);
    }
}
