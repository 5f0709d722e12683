// Stand-in for the Alipay SDK's AuthTask: only the lock H5AuthActivity notifies when it finishes.
package com.alipay.sdk.app;

public class AuthTask {
	static final Object a_3 = new Object();
}
