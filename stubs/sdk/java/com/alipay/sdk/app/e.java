// Stand-in for the Alipay SDK's SSL error handler of H5AuthActivity (com.alipay.sdk.app.e):
// a page with a bad certificate is not loaded.
package com.alipay.sdk.app;

import android.webkit.SslErrorHandler;

class e implements Runnable {
	private final SslErrorHandler handler;

	e(H5AuthActivity.H5WebViewClient client, SslErrorHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			handler.cancel();
		} catch (Throwable t) {
		}
	}
}
