/*
 * Sends a JSON object by POST to one of two server pages under the configured base address. A
 * reply counts only when its "result" field is "success". A published article's id and link are
 * handed to the publishing screen through its static fields. Any network, HTTP or parse failure
 * becomes false.
 */
package com.valdeNex.tool;

import com.valdeNex.publish.PublishNewsActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sf.json.JSONObject;

/**
 * 以JSON提交新闻与草稿
 */
public class PostJsonDataToPhpService {

	// 发稿: 成功时记下新闻id与链接
	public static boolean postJson2Php(JSONObject args) {
		JSONObject reply = post("XW/publishNews.php", args);
		if (reply == null) {
			return false;
		}
		// optString yields "" for a missing key, so the fields are set even when the server leaves
		// them out.
		PublishNewsActivity.pnewsId = reply.optString("newsid");
		PublishNewsActivity.link = reply.optString("link");
		return true;
	}

	// 存稿
	public static boolean postJson2PhpSaveDrafe(JSONObject args) {
		return post("XW/saveDraft.php", args) != null;
	}

	// 服务器回答success时返回回答, 否则null
	private static JSONObject post(String page, JSONObject args) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ConfigUtil.ipconfig + page).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(args.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			// Only the first line of the body is parsed. Text that is not JSON throws and is
			// caught below as null.
			JSONObject reply = JSONObject.fromObject(reader.readLine());
			reader.close();
			return "success".equals(reply.optString("result")) ? reply : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
