// Stand-in for the Alipay SDK's result statuses (com.alipay.sdk.app.q): the codes PayResult callers check.
package com.alipay.sdk.app;

public enum q {
	SUCCEEDED(9000, "操作成功"),
	FAILED(4000, "操作失败"),
	CANCELED(6001, "用户取消"),
	NETWORK_ERROR(6002, "网络连接出错");

	private final int code;
	private final String memo;

	q(int code, String memo) {
		this.code = code;
		this.memo = memo;
	}

	public int a() {
		return code;
	}

	public String b() {
		return memo;
	}

	/** 按结果码查找，未知的码视为失败 */
	public static q a(int code) {
		for (q s : values()) {
			if (s.code == code) {
				return s;
			}
		}
		return FAILED;
	}
}
