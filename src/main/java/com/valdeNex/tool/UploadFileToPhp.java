/*
 * Uploads one local file as a multipart form to the server's upload page. The form carries the
 * name the server should store it under and a type field. The body is written by hand: two text
 * parts, the file bytes, then the closing boundary. Only an HTTP 200 whose first line is JSON with
 * result "success" counts as success. Every failure returns false.
 */
package com.valdeNex.tool;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传文件到服务器(multipart/form-data: file, newname, type)
 */
public class UploadFileToPhp {

	// 服务器保存成功时返回true
	public static boolean uploadFile(File file, String newName, String type) {
		// A null argument, a directory or a missing file returns false before any connection is
		// opened.
		if (file == null || !file.isFile()) {
			return false;
		}
		// The timestamp makes it unlikely that the boundary text occurs inside the file bytes.
		String boundary = "----ValdeNex" + System.currentTimeMillis();
		String end = "\r\n";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ConfigUtil.ipconfig + "XW/uploadFile.php").openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Part order is newname, type, then file. The file part's filename is newName, not the
			// local file's name.
			out.write(("--" + boundary + end + "Content-Disposition: form-data; name=\"newname\"" + end + end
					+ newName + end + "--" + boundary + end + "Content-Disposition: form-data; name=\"type\"" + end + end
					+ type + end + "--" + boundary + end + "Content-Disposition: form-data; name=\"file\"; filename=\""
					+ newName + "\"" + end + "Content-Type: application/octet-stream" + end + end).getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The CRLF ends the file part. The boundary followed by "--" marks the end of the
			// form.
			out.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String result = reader.readLine();
			reader.close();
			// A null first line means an empty body and counts as failure.
			return result != null && "success".equals(net.sf.json.JSONObject.fromObject(result).optString("result"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
