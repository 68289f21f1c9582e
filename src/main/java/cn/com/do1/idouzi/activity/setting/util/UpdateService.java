/*
 * Downloads an update package from the url extra on a background thread. While it runs, the shared
 * Constants.downloadStatus is 3, so another start is ignored. On the main thread it then resets
 * the status to 0 and either opens the package installer or shows a failure toast. The service
 * stops itself after each attempt, and the system does not restart it.
 */
package cn.com.do1.idouzi.activity.setting.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.common.DebugTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包：下载期间Constants.downloadStatus为3，
 * 下载完成后打开安装界面；失败时复位状态并提示。
 */
public class UpdateService extends Service {
	/** 下载中 */
	private static final int STATUS_DOWNLOADING = 3;

	/**
	 * Bound to the main looper, so the status reset, the install and the toast run on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null, and a missing or empty url stops the service without
		// downloading.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null || "".equals(url)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// 已经在下载，不重复下载
		if (Constants.downloadStatus == STATUS_DOWNLOADING) {
			return START_NOT_STICKY;
		}
		Constants.downloadStatus = STATUS_DOWNLOADING;
		new Thread() {
			public void run() {
				final File file = download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Reset before installing, so a later start can download again.
						Constants.downloadStatus = 0;
						if (file != null) {
							install(file);
						} else {
							Toast.makeText(UpdateService.this, "下载更新失败，请稍后重试", Toast.LENGTH_LONG).show();
						}
						stopSelf();
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载到Constants.imgPath + Constants.fileName，失败返回null
	 */
	private File download(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		// Each download overwrites the same file.
		File file = new File(Constants.imgPath + Constants.fileName);
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(60 * 1000);
			// A non-200 reply returns before the output file is opened, so nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				// Copies in 4 KB chunks until the stream ends.
				out.write(buffer, 0, len);
			}
			out.flush();
			return file;
		} catch (Exception e) {
			DebugTool.d("下载更新失败:" + e.getMessage());
			// Any failure removes a partly written file.
			file.delete();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * 打开系统的安装界面
	 */
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package MIME type makes the system installer handle the file.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Starting an activity from a Service context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (Exception e) {
			// If no app can open the package, the toast shows the file path.
			Toast.makeText(this, "无法打开安装包：" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
		}
	}
}
