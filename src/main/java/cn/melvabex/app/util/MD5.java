/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or null if the
 * digest cannot be computed.
 */
package cn.melvabex.app.util;

import java.security.MessageDigest;

public class MD5 {

	public static String get_md5(String str) {

		StringBuffer buf = new StringBuffer();
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("md5");
			byte b[] = md.digest(str.getBytes());
			int i;
			for (int j = 0; j < b.length; j++) {
				i = b[j];
				// Java bytes are signed, so adding 256 maps -1 to 255. Values below 16 get a
				// leading 0 so that each byte gives exactly two hex digits.
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return null;

	}

}
