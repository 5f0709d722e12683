// Stand-in for the Alipay SDK's util class (com.alipay.sdk.util.i), written from H5AuthActivity's calls:
// a url check, the user-agent suffix and the signature lookup of an installed package.
package com.alipay.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

public class i {

	/** 已安装应用的签名数据 */
	public static final class a {
		public byte[] a;
	}

	/** 只允许加载 http / https 地址 */
	public static boolean b(String url) {
		if (url == null) {
			return false;
		}
		String u = url.trim().toLowerCase();
		return (u.startsWith("http://") && u.length() > 7) || (u.startsWith("https://") && u.length() > 8);
	}

	/** 附加到 WebView user-agent 之后的标记 */
	public static String c(Context context) {
		return "";
	}

	/** 查找已安装的应用，未安装时返回 null */
	public static a a(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info == null || info.signatures == null || info.signatures.length == 0) {
				return null;
			}
			a app = new a();
			app.a = info.signatures[0].toByteArray();
			return app;
		} catch (Exception e) {
			return null;
		}
	}

	/** 签名证书公钥的十六进制串，出错时返回 "" */
	public static String a(byte[] cert) {
		try {
			RSAPublicKey key = (RSAPublicKey) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(cert)).getPublicKey();
			return key.getModulus().toString(16);
		} catch (Exception e) {
			return "";
		}
	}
}
