/*
 * Computes MD5 digests and renders them as 32 lowercase hex characters, two per byte of the
 * 16-byte hash.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Utils {
	public static String toHex(byte b[]) {
		int pos = 0;
		char[] c = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			// The byte is sign-extended to an int before the shift, so the mask keeps just the
			// high nibble: byte 0xA3 gives "a3".
			c[pos++] = hexTable[(b[i] >>> 4) & 0x0F];
			c[pos++] = hexTable[b[i] & 0x0f];
		}
		return new String(c);
	}

	public static String md5(String string) {
		byte hash[];
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");

			// getBytes() uses the platform default charset, so for non-ASCII text the result can
			// differ from md5Latin1.
			byte[] rawbytes = string.getBytes();

			digester.update(rawbytes, 0, rawbytes.length);

			hash = digester.digest();

			return toHex(hash);
		} catch (Exception e) {
			return null;
		}
	}

	public static String md5Bytes(byte[] rawbytes) {
		byte hash[];
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");

			digester.update(rawbytes, 0, rawbytes.length);

			hash = digester.digest();

			return toHex(hash);
		} catch (Exception e) {
			return null;
		}
	}

	public static String md5Latin1(String data) {
		byte hash[];
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");

			// ISO-8859-1 encoding makes the hash independent of the device charset.
			digester.update(data.getBytes(StandardCharsets.ISO_8859_1));

			hash = digester.digest();

			return toHex(hash);
		} catch (Exception e) {
			return null;
		}
	}

	protected static char[] hexTable = "0123456789abcdef".toCharArray();
}
