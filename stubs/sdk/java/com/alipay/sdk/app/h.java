// Stand-in for the Alipay SDK's result callback of H5AuthActivity (com.alipay.sdk.app.h):
// once the result is stored, closes the auth page that owns the given web view client.
package com.alipay.sdk.app;

import java.lang.reflect.Field;

class h implements Runnable {
	private final H5AuthActivity.H5WebViewClient client;

	h(H5AuthActivity.H5WebViewClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		H5AuthActivity activity = null;
		// 内部类持有外部 Activity 的引用
		for (Field f : client.getClass().getDeclaredFields()) {
			if (f.getType() == H5AuthActivity.class) {
				try {
					f.setAccessible(true);
					activity = (H5AuthActivity) f.get(client);
				} catch (Exception ex) {
				}
			}
		}
		if (activity != null) {
			activity.finish();
		} else {
			synchronized (AuthTask.a_3) {
				AuthTask.a_3.notifyAll();
			}
		}
	}
}
