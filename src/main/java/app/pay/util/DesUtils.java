/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding and Base64-encodes the ciphertext, and
 * reverses both steps to decrypt. Failures are not thrown to the caller: encryption returns an
 * empty string, decryption returns an empty string, and the byte-level decryptWithKey returns
 * null.
 */
package app.pay.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import app.pay.core.SdkLogger;

public class DesUtils {

	/**
	 * The string becomes bytes in the platform default charset, and decrypt rebuilds text the same
	 * way, so both sides rely on that default.
	 */
	public static String encrypt(String input) {
		return encryptWithKey("", input.getBytes());
	}

	public static String encryptWithKey(String defaultKey, byte[] input) {
		try {
			DESKeySpec dks = new DESKeySpec(defaultKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec("".getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] outputBase64 = cipher.doFinal(input);

			// Base64Utils.encode may insert spaces into long output; Base64Utils.decode in decrypt
			// skips them.
			return Base64Utils.encode(outputBase64);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLogger.log("encode Exception : " + e.toString());
		}
		return "";
	}

	public static String decrypt(String input) {
		String decryptInput = "";
		try {
			byte[] outputBase64;
			if(System.getProperty("os.name") != null && (System.getProperty("os.name").equalsIgnoreCase("sunos") || System.getProperty("os.name").equalsIgnoreCase("linux"))) {
				outputBase64 = decryptWithKey("", Base64Utils.decode(input));
			} else {
				outputBase64 = decryptWithKey("", Base64Utils.decode(input));
			}


			// When decryptWithKey fails it returns null, so new String throws here and the catch
			// below turns that into the empty result.
			decryptInput = new String(outputBase64);
		} catch (Exception e) {

		}
		return decryptInput;
	}
	
	public static byte[] decryptWithKey(String defaultKey, byte[] input) {
		byte[] outputBase64 = null;
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(defaultKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec("".getBytes());
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			outputBase64 = cipher.doFinal(input);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLogger.log("decode Exception : " + e.toString());
		}
		return outputBase64;
	}

}
