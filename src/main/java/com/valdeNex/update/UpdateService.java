/*
 * A started service that downloads an APK named by a string resource from the server base address
 * into the download directory. It then opens the package installer on it and stops itself. Binding
 * is not supported.
 */
package com.valdeNex.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.valdeNex.tool.ConfigUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载新版本的apk并打开安装
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The "titleId" extra is a string resource id. Its text plus ".apk" is both the server
		// path and the local file name.
		final String name = getString(intent.getIntExtra("titleId", 0)) + ".apk";
		// The download runs on a new thread because onStartCommand runs on the main thread, where
		// network access is refused.
		new Thread() {
			public void run() {
				try {
					File dir = new File(ConfigUtil.downloadDir);
					dir.mkdirs();
					File apk = new File(dir, name);
					InputStream in = new URL(ConfigUtil.ipconfig + name).openStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// The service has no activity task of its own, so the installer needs the
					// new-task flag.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// stopSelf is reached after both success and failure, so the service never stays
				// running.
				stopSelf();
			}
		}.start();
		// If the process is killed, the service is not restarted to repeat the download.
		return START_NOT_STICKY;
	}
}
