package weixin;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {
	/**
	 * The MD5 digest of buffer as lowercase hex, or null if it cannot be computed.
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return Util.toHex(md.digest(buffer));
		} catch (Exception e) {
			return null;
		}
	}
}
