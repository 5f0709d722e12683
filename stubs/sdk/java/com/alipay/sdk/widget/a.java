// Stand-in for the Alipay SDK's loading dialog (com.alipay.sdk.widget.a), as H5AuthActivity uses it.
package com.alipay.sdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class a {
	private final Context context;
	private final String message;
	private ProgressDialog dialog;

	public a(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	/** 显示加载框，已显示时不重复 */
	public void a() {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(message);
			dialog.setCanceledOnTouchOutside(false);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/** 关闭加载框，吞掉所有异常 */
	public void b() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Throwable e) {
		}
		dialog = null;
	}
}
