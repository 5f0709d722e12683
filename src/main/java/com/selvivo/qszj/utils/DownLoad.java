package com.selvivo.qszj.utils;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件. It runs on its own thread and reports to handler: what 3 with the percentage in arg1
 * while it downloads, what 2 once the file is written and closed, what 0 on failure.
 */
public class DownLoad {
	public static void to(final String url, final String filePath, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						handler.sendEmptyMessage(0);
						return;
					}
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					// The file may already exist; it is overwritten, not appended to.
					OutputStream out = new FileOutputStream(filePath);
					try {
						byte[] buf = new byte[8192];
						long count = 0;
						int percent = -1;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							count += n;
							if (length > 0 && count * 100 / length != percent) {
								percent = (int) (count * 100 / length);
								handler.obtainMessage(3, percent, 0).sendToTarget();
							}
						}
					} finally {
						out.close();
						in.close();
					}
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
