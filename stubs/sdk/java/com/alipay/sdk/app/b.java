// Stand-in for the Alipay SDK's first download listener of H5AuthActivity (com.alipay.sdk.app.b):
// it does what c does.
package com.alipay.sdk.app;

class b extends c {
	b(H5AuthActivity activity) {
		super(activity);
	}
}
