/*
 * Loads XW/feedback.html from the ConfigUtil.ipconfig base into the feedback layout's web view
 * through the inherited showPage, with a plain PageObject.
 */
package com.valdeNex.general;

import android.os.Bundle;

import com.valdeNex.main.R;
import com.valdeNex.tool.ConfigUtil;

/**
 * 意见反馈
 */
public class MyPalaceFeedBackActivity extends WebPageActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.layout.feedback, R.id.feedbackwebview, ConfigUtil.ipconfig + "XW/feedback.html", new PageObject());
	}
}
