// Stand-in for the Alipay SDK's event statistics (com.alipay.sdk.app.statistic.a): logs locally, sends nothing.
package com.alipay.sdk.app.statistic;

import android.util.Log;

public class a {
	public static void a(String category, String event, String detail) {
		try {
			Log.w("AlipaySdk", category + " " + event + " " + detail);
		} catch (Throwable e) {
		}
	}
}
