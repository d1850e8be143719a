/*
 * On any broadcast it receives, opens ShowNewsActivity with the incoming "newsUrl" extra and
 * isPush set to "true". FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an
 * Activity.
 */
package com.valdeNex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valdeNex.main.ShowNewsActivity;

/**
 * 点击推送通知：打开推送的文章（关闭文章后回到主界面）
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent newsIntent = new Intent(context, ShowNewsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("newsUrl", intent.getStringExtra("newsUrl"));
		bundle.putString("isPush", "true");
		newsIntent.putExtras(bundle);
		newsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newsIntent);
	}
}
