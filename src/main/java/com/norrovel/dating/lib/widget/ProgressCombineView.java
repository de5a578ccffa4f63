/*
 * Covers a list with one of three states inside a white, clickable frame: a spinner, the children
 * declared in the layout, or an error text with a retry button. The first call to showLoading,
 * showCustom or showNetworkError builds the spinner and error views once and records the layout
 * children. show then makes exactly one state visible. showContent hides the whole frame without
 * touching its children.
 */
package com.norrovel.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovel.dating.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay over a list: a loading spinner, a custom view (the children given in the layout, e.g.
 * an empty text) or a network error with a retry button. showContent hides it, uncovering the list.
 */
public class ProgressCombineView extends FrameLayout {

    private final List<View> mCustomViews = new ArrayList<>();
    private ProgressBar mLoadingView;
    private LinearLayout mErrorView;
    private Button mRetryButton;

    public ProgressCombineView(Context context) {
        super(context);
    }

    public ProgressCombineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void ensureViews() {
        // Runs once, because mLoadingView doubles as the built flag. The children are recorded
        // before the spinner and error views are added, so mCustomViews holds only the layout's
        // own views.
        if (mLoadingView != null) return;
        for (int i = 0; i < getChildCount(); i++) mCustomViews.add(getChildAt(i));
        setBackgroundColor(getResources().getColor(R.color.white));
        // Being clickable, the frame takes taps itself, so they do not reach the list underneath.
        setClickable(true);
        mLoadingView = new ProgressBar(getContext());
        addView(mLoadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mErrorView = new LinearLayout(getContext());
        mErrorView.setOrientation(LinearLayout.VERTICAL);
        mErrorView.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView errorText = new TextView(getContext());
        errorText.setText(R.string.network_unavailable);
        mErrorView.addView(errorText);
        mRetryButton = new Button(getContext());
        mRetryButton.setText(R.string.label_retry);
        mErrorView.addView(mRetryButton);
        addView(mErrorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void show(View shown) {
        setVisibility(VISIBLE);
        mLoadingView.setVisibility(shown == mLoadingView ? VISIBLE : GONE);
        mErrorView.setVisibility(shown == mErrorView ? VISIBLE : GONE);
        // A null target means the custom state: every recorded child shows while both built views
        // hide.
        for (View custom : mCustomViews) custom.setVisibility(shown == null ? VISIBLE : GONE);
    }

    public void showLoading() {
        ensureViews();
        show(mLoadingView);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public void showCustom() {
        ensureViews();
        show(null);
    }

    public void showNetworkError(View.OnClickListener retry) {
        ensureViews();
        // Each call replaces the retry listener set by the previous one.
        mRetryButton.setOnClickListener(retry);
        show(mErrorView);
    }
}
