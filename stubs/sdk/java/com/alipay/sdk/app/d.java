// Stand-in for the Alipay SDK's 30 s page-load timeout of H5AuthActivity (com.alipay.sdk.app.d):
// when a page has not finished loading in time, the loading dialog goes.
package com.alipay.sdk.app;

class d implements Runnable {
	private final H5AuthActivity activity;

	d(H5AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.b();
			activity.loadingDialog = null;
		}
	}
}
