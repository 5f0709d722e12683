// Stand-in for the Alipay SDK's PayTask. Alipay is a billing service that can't be had here: every
// payment comes back unpaid, as the cancelled result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** 返回支付结果串；这里总是“用户取消” */
	public String pay(String orderInfo, boolean showLoading) {
		return p.a();
	}
}
