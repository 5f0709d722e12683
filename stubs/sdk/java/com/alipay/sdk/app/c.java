// Stand-in for the Alipay SDK's download listener of H5AuthActivity (com.alipay.sdk.app.c):
// hands a download the page starts to the system.
package com.alipay.sdk.app;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

class c implements DownloadListener {
	private final H5AuthActivity activity;

	c(H5AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Throwable e) {
		}
	}
}
