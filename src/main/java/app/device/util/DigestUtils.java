/*
 * Produces lowercase hexadecimal MD5 digests of strings, byte arrays and files, and hex-encodes
 * raw bytes. The md5 methods hash with MessageDigest and then either pad each byte to two digits
 * by hand or map nibbles through HEX_DIGITS via toHexChars. On failure they print the stack trace
 * and return an empty string or null, depending on the method.
 */
package app.device.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
	public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * 计算字符串 MD5 值
	 *
	 * @param data 字符串
	 * @return MD5 值
	 */
	public static String md5String(String data) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on it.
			byte[] md5bytes = md5.digest(data.getBytes());
			StringBuffer hexValue = new StringBuffer();
			for (byte b : md5bytes) {
				int val = b & 0xff;
				// Bytes below 16 get a leading zero, so each always takes two digits; e.g. 0x0A
				// becomes "0a".
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String encodeHex(byte[] data) {
		return new String(toHexChars(data, HEX_DIGITS));
	}

	public static String encodeHexVarargs(byte... bytes) {
		return new String(toHexChars(bytes, HEX_DIGITS));
	}

	public static char[] toHexChars(byte[] data, char[] hexDigits) {
		final int l = data.length;
		// The output is twice the input length, high nibble first and then low nibble; e.g. {0x1F}
		// gives "1f".
		final char[] out = new char[l << 1];

		for (int i = 0, j = 0; i < l; i++) {
			// Masking before the unsigned shift keeps the index in 0..15 even for negative bytes.
			out[j++] = hexDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = hexDigits[0x0F & data[i]];
		}
		return out;
	}

	public static String md5EncodeHex(byte[] data) {
		try {
			return new String(toHexChars(MessageDigest.getInstance("MD5").digest(data), HEX_DIGITS));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike md5Bytes and md5String, a failure here returns null, not an empty string.
		return null;
	}

	/**
	 * 计算字节数组 MD5 值
	 *
	 * @param data 字节数据
	 * @return MD5 值
	 */
	public static String md5Bytes(byte[] data) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] md5bytes = md5.digest(data);
			StringBuffer hexValue = new StringBuffer();
			for (byte b : md5bytes) {
				int val = b & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 计算文件的MD5值
	 */
	public static String md5File(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");

			// The file is streamed through a 1 KB buffer, so it is never loaded into memory at
			// once.
			InputStream is = new FileInputStream(file);

			byte[] buffer = new byte[1024];
			int read = 0;
			try {
				// Reading stops once read returns 0 or -1.
				while ((read = is.read(buffer)) > 0) {
					digest.update(buffer, 0, read);
				}
			} finally {
				is.close();
			}
			byte[] md5bytes = digest.digest();
			StringBuffer hexValue = new StringBuffer();
			for (byte b : md5bytes) {
				int val = b & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}
		// A missing algorithm, a missing file or a read error each ends here with null after the
		// trace is printed.
		return null;
	}
}
