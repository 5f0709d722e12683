// Stand-in for the Alipay SDK's result holder (com.alipay.sdk.app.p): the last result and its
// "resultStatus={..};memo={..};result={..}" form that zhifubao.PayResult parses.
package com.alipay.sdk.app;

public class p {
	/** 最近一次的结果 */
	static String a;

	public static String a(int status, String memo, String result) {
		return "resultStatus={" + status + "};memo={" + (memo == null ? "" : memo)
				+ "};result={" + (result == null ? "" : result) + "}";
	}

	/** 用户取消 */
	public static String a() {
		return a(q.CANCELED.a(), q.CANCELED.b(), "");
	}

	/** 失败 */
	public static String b() {
		return a(q.FAILED.a(), q.FAILED.b(), "");
	}
}
