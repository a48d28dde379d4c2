package cn.melvabex.app.secret;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the stored password unreadable in the preferences: DES (ECB, PKCS5 padding) with a key
 * held here, written as lower-case hex so it is safe in prefs and URLs.
 */
public class DES {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Any change here makes every stored value unreadable: deUrl then gives "".
	 */
	private static final byte[] KEY = "mLv8x#q2".getBytes(UTF8);

	/** Encrypts plain to hex; null or "" gives "". */
	public static String enUrl(String plain) {
		if (plain == null || plain.length() == 0) {
			return "";
		}
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8));
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out) {
				// Each byte becomes two lower-case hex digits, high nibble first: 0xAB gives "ab".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Decrypts what enUrl wrote; "" for null, "" or text that doesn't decrypt. */
	public static String deUrl(String hex) {
		// Hex text has an even length; an odd length is rejected before decoding.
		if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
			return "";
		}
		try {
			byte[] in = new byte[hex.length() / 2];
			for (int i = 0; i < in.length; i++) {
				// Two hex digits parse to 0..255, and the cast folds that range back into a byte.
				in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), UTF8);
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		// A new Cipher per call, because a Cipher holds state and isn't meant to be shared between
		// threads.
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "DES"));
		return c;
	}
}
