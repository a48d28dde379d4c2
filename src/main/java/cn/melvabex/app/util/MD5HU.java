/*
 * Produces MD5 hex digests. getMd5 appends a fixed suffix to the input before hashing and keeps
 * only the first 8 hex characters. get_md5 returns the full 32-character lowercase digest, or null
 * on failure.
 */
package cn.melvabex.app.util;

import java.security.MessageDigest;

public class MD5HU {
	
	public static String getMd5(String str){
		String md5Str = get_md5(str+"fe+sf=31Gws");
		if (md5Str == null) {
			return null;
		} else {
			// For example, a digest starting "0a1b2c3d..." yields "0a1b2c3d".
			return md5Str.substring(0, 8);
		}
	}

	public static String get_md5(String str) {

		StringBuffer buf = new StringBuffer();
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("md5");
			byte b[] = md.digest(str.getBytes());
			int i;
			for (int j = 0; j < b.length; j++) {
				i = b[j];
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
