package weixin;

import java.security.MessageDigest;

/**
 * 微信支付工具
 */
public class Util {
	/**
	 * The SHA-1 of the string's UTF-8 bytes as lowercase hex, or null for null or empty input.
	 */
	public static String sha1(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
