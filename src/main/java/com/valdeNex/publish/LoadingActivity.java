/*
 * Shows the text of the "showmessage" extra. The static instance points at the most recently
 * created screen so other code can reach it; nothing here clears it.
 */
package com.valdeNex.publish;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valdeNex.main.R;

/**
 * 发稿/存稿时的等待界面, 显示"showmessage", 由发稿界面的Handler关闭
 */
public class LoadingActivity extends Activity {
	public static LoadingActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		instance = this;
		TextView message = (TextView) findViewById(R.id.show_message);
		message.setText(getIntent().getStringExtra("showmessage"));
	}
}
