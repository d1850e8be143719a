/*
 * Rebuilds a Weibo Oauth2AccessToken from the private preferences file "weibo_access_token".
 */
package com.valdeNex.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博的token，保存在SharedPreferences里
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_access_token";

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(pref.getString("uid", ""));
		token.setToken(pref.getString("access_token", ""));
		// Missing entries give an empty uid and token and an expiry of 0; nothing here writes the
		// file.
		token.setExpiresTime(pref.getLong("expires_in", 0));
		return token;
	}
}
