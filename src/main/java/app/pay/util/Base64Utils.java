/*
 * Encodes bytes to standard Base64 text and decodes it back. encode inserts a space after every 60
 * output characters, and decodeTo skips whitespace before each four-character group, so encoded
 * text round-trips through decode.
 */
package app.pay.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Utils {
	public static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Maps a Base64 character to its 6-bit value; '=' maps to 0 so padded groups can still be
	 * summed, and any other character throws.
	 */
	public static int decodeChar(char ch) {
		if (ch >= 'A' && ch <= 'Z')
			return ch - 'A';
		if (ch >= 'a' && ch <= 'z')
			return ch + 26 - 'a';
		if (ch >= '0' && ch <= '9')
			return ch + 2 * 26 - '0';

		switch (ch) {
		case '+':
			return 62;
		case '/':
			return 63;
		case '=':
			return 0;
		default:
			throw new RuntimeException("unexpected code: " + ch);
		}
	}

	static public String encode(byte[] bytes) {
		String NewLine = " ";
		int iOff = 0;
		int iLen = bytes.length;

		StringBuffer out = new StringBuffer(iLen * 3 / 2);

		int end = iLen - 3;
		int i = iOff;
		int groups = 0;

		// Each pass packs three bytes into 24 bits and emits four 6-bit characters; one or two
		// leftover bytes fall to the padding branches below.
		while (i <= end) {
			int d = (((bytes[i] & 0xff) << 16) | ((bytes[i + 1] & 0xff) << 8) | (bytes[i + 2] & 0xff));

			out.append(ALPHABET[(d >> 18) & 0x3f]);
			out.append(ALPHABET[(d >> 12) & 0x3f]);
			out.append(ALPHABET[(d >> 6) & 0x3f]);
			out.append(ALPHABET[(d) & 0x3f]);
			i += 3;

			// a separator after every 15 groups of 4 characters
			if (groups++ >= 14) {
				groups = 0;
				out.append(NewLine);
			}
		}

		// Two leftover bytes give three characters plus one '=': {0x4D, 0x61} packs to 0x4D6100
		// and yields "TWE=". One leftover byte gives two characters plus "==", and an empty array
		// yields "".
		if (i == iOff + iLen - 2) {
			int d = (((bytes[i] & 0xff) << 16) | ((bytes[i + 1] & 0xff) << 8));

			out.append(ALPHABET[(d >> 18) & 0x3f]);
			out.append(ALPHABET[(d >> 12) & 0x3f]);
			out.append(ALPHABET[(d >> 6) & 0x3f]);
			out.append("=");
		} else if (i == iOff + iLen - 1) {
			int d = (((bytes[i] & 0xff) << 16));

			out.append(ALPHABET[(d >> 18) & 0x3f]);
			out.append(ALPHABET[(d >> 12) & 0x3f]);
			out.append("==");
		}

		return out.toString();
	}

	static public byte[] decode(String s) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decodeTo(s, bos);
		} catch (IOException e) {
			throw new RuntimeException();
		}
		byte[] decodedBytes = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException ex) {
			System.err.println("Error while decoding BASE64: " + ex.toString());
		}
		return decodedBytes;
	}

	static public void decodeTo(String s, OutputStream out) throws IOException {
		int index = 0;
		int len = s.length();

		// A group must hold four characters with no whitespace inside it; a trailing group shorter
		// than four throws StringIndexOutOfBoundsException from charAt.
		while (true) {
			// skip whitespace before each group of 4 characters
			while (index < len && s.charAt(index) <= ' ') {
				index++;
			}

			if (index == len)
				return;

			int accum = (decodeChar(s.charAt(index)) << 18) + (decodeChar(s.charAt(index + 1)) << 12)
					+ (decodeChar(s.charAt(index + 2)) << 6) + decodeChar(s.charAt(index + 3));

			out.write((accum >> 16) & 0xff);

			// Padding ends decoding: '=' in the third position yields one byte, in the fourth two
			// bytes, and text after the padded group is ignored.
			if (s.charAt(index + 2) == '=')
				return;

			out.write((accum >> 8) & 0xff);

			if (s.charAt(index + 3) == '=')
				return;

			out.write(accum & 0xff);

			index += 4;
		}
	}
}
