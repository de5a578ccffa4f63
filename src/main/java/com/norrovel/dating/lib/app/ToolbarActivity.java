/*
 * Wraps each screen's content in the toolbar layout. The annotated layout is inflated by name and
 * placed under tool_bar_content, and the whole tree becomes the window content before fields are
 * injected into it. A later setContentView(int) swaps only the content area, so the toolbar stays.
 * A global layout listener compares the visible window frame with the root height and reports the
 * soft keyboard showing and hiding to mKeyBoardListener.
 */
package com.norrovel.dating.lib.app;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

/**
 * A screen with a toolbar and a centred title above the layout named by @BindLayoutById.
 * onCreate runs getExtraData, builds the views, binds them, then initTopBar and initUI.
 */
public abstract class ToolbarActivity extends BaseActivity implements View.OnClickListener {

    public interface KeyBoardListener {
        void onHideKeyboard();

        void onShowKeyboard(int keyboardHeight);
    }

    protected Toolbar mToolbar;
    protected ViewGroup mContentView;
    protected KeyBoardListener mKeyBoardListener;
    private TextView mCenterTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // Without the annotation the content is an empty FrameLayout. With it, layoutId is a
        // resource name looked up at run time; a name that is not found gives id 0, which inflate
        // rejects.
        BindLayoutById layout = getClass().getAnnotation(BindLayoutById.class);
        View content = layout == null ? new FrameLayout(this) : LayoutInflater.from(this).inflate(
                getResources().getIdentifier(layout.layoutId(), "layout", getPackageName()), null, false);
        // setContentView(View) is not overridden, so the root goes straight to the window.
        View root = setToolbarContent(content);
        setContentView(root);
        // Injection runs after the tree is set as content, so bound fields are found in both the
        // toolbar and the content.
        MasonViewUtils.getInstance(this).inject(this, root);
        watchKeyboard(root);
        initTopBar();
        initUI();
    }

    protected void getExtraData() {
    }

    protected void initTopBar() {
    }

    protected void initUI() {
    }

    /** Puts the content under the toolbar and returns the view the screen shows. */
    protected View setToolbarContent(View contentView) {
        mContentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_tool_bar, null, false);
        ((ViewGroup) mContentView.findViewById(R.id.tool_bar_content)).addView(contentView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadToolBar(mContentView);
        return mContentView;
    }

    /** A layout set in initUI goes under the toolbar, in place of the content. */
    @Override
    public void setContentView(int layoutResID) {
        // Before onCreate builds the toolbar layout there is no content area, and the platform
        // call is used instead.
        ViewGroup content = mContentView == null ? null : (ViewGroup) mContentView.findViewById(R.id.tool_bar_content);
        if (content == null) {
            super.setContentView(layoutResID);
            return;
        }
        content.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, content);
    }

    protected void loadToolBar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        mCenterTitle = (TextView) view.findViewById(R.id.tool_bar_title);
        // Cleared so the toolbar's own title does not show beside the centred TextView.
        mToolbar.setTitle("");
        setActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void watchKeyboard(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // This is the height hidden below the visible frame. More than a quarter of the
                // root height counts as a keyboard: with a 1920 px root, 500 px hidden is over 480
                // and counts.
                int hidden = root.getRootView().getHeight() - visible.bottom;
                boolean nowShown = hidden > root.getRootView().getHeight() / 4;
                // Reports only changes of state. With no listener the state is not recorded, so a
                // listener set later hears its first change measured against hidden.
                if (mKeyBoardListener == null || nowShown == shown) return;
                shown = nowShown;
                if (shown) mKeyBoardListener.onShowKeyboard(hidden);
                else mKeyBoardListener.onHideKeyboard();
            }
        });
    }

    public void setCenterTitle(int resId) {
        setCenterTitle(getString(resId));
    }

    public void setCenterTitle(String title) {
        if (mCenterTitle != null) mCenterTitle.setText(title);
    }

    public void setCenterTitleSize(int sp) {
        if (mCenterTitle != null) mCenterTitle.setTextSize(sp);
    }

    @Override
    public void onClick(View v) {
    }
}
