package com.zenbedor.base.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the data= payloads the app and its server exchange: AES/CBC/PKCS5Padding with
 * the key and IV below, as standard Base64 without line breaks.
 */
public class EasyAES {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] KEY = "zenbedorfunvking".getBytes(UTF8);
	private static final byte[] IV = "funvking20161231".getBytes(UTF8);

	/** null when text is null. */
	public static String encryptString(String text) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** null when data is not such a payload. */
	public static String decryptString(String data) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data.trim(), Base64.DEFAULT)), UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return c;
	}
}
