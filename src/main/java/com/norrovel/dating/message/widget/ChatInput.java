package com.norrovel.dating.message.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.message.R;

/**
 * The chat's input row: gallery, camera, the text and send. While the member may not reply, each
 * of them offers the upgrade instead.
 */
public class ChatInput extends LinearLayout implements View.OnClickListener {

    public enum InputMode {
        NONE, TEXT
    }

    public interface OnEditListener {
        void sendImage();

        void sendPhoto();

        void sendMsg();

        /** The text is being edited. */
        void sending();

        boolean checkNetwork();
    }

    private final EditText edit;
    private final Button gallery;
    private final Button camera;
    private final Button send;
    private OnEditListener listener;
    private boolean canReply;
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (listener != null) listener.sending();
        }
    };

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        gallery = button(R.string.chat_gallery);
        camera = button(R.string.chat_camera);
        edit = new EditText(context);
        edit.addTextChangedListener(watcher);
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        send = button(R.string.chat_send);
    }

    private Button button(int label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;
        if (!canReply) {
            CustomAlertDialogUtil.getGoldenUpgradeDialog(getContext(), null, getContext().getString(R.string.chat_reply_upgrade)).show();
        } else if (v == gallery) {
            listener.sendImage();
        } else if (v == camera) {
            listener.sendPhoto();
        } else if (v == send && listener.checkNetwork()) {
            listener.sendMsg();
        }
    }

    public void setInputMode(InputMode mode) {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mode == InputMode.TEXT) {
            edit.requestFocus();
            manager.showSoftInput(edit, 0);
        } else {
            manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    /** Whether the member may send here. */
    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    public void setHint(String hint) {
        edit.setHint(hint);
    }

    public void setListener(OnEditListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        edit.setText(text);
    }

    public Editable getText() {
        return edit.getText();
    }

    public void requestedFocus() {
        edit.requestFocus();
    }

    public void clearTextChangedListener() {
        edit.removeTextChangedListener(watcher);
    }
}
