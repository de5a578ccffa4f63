package com.norrovel.dating.message.singlechat.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norrovel.dating.message.R;

import java.io.File;

/**
 * Shows the picked image at "path"; send returns it as RESULT_OK, cancel returns nothing.
 */
public class ImagePreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String path = getIntent().getStringExtra("path");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		SimpleDraweeView image = new SimpleDraweeView(this);
		image.setImageURI(Uri.fromFile(new File(path)));
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		root.addView(buttons);
		addButton(buttons, R.string.label_cancel, null);
		addButton(buttons, R.string.chat_send, path);
		setContentView(root);
	}

	private void addButton(LinearLayout buttons, int label, final String path) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (path != null) setResult(RESULT_OK, new Intent().putExtra("path", path));
				finish();
			}
		});
		buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}
}
