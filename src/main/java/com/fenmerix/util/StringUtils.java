/*
 * Static string helpers: blank and empty checks, whitespace trimming in several forms, regex
 * checks for account, password, mobile, email and nickname, MD5 hex, and AES encryption to hex
 * text and back with a key derived from MD5.
 */
package com.fenmerix.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字符串工具类
 */
public class StringUtils {

	/** null, "" or whitespace only */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/** null or "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// On failure the result is "".
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Removes every whitespace character, inner ones included.
	 */
	public static String trimAllWhitespace(String str) {
		if (isEmpty(str)) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Removes tabs and line breaks and trims both ends; null gives "".
	 */
	public static String replaceWhiteSpace(String str) {
		if (str == null) {
			return "";
		}
		// Spaces in the middle stay: " a\tb c\n" becomes "ab c".
		return str.replaceAll("[\t\r\n]", "").trim();
	}

	/**
	 * Strips any of stripChars from the end of str; null stripChars strips whitespace.
	 */
	public static String stripEnd(String str, String stripChars) {
		int end;
		if (str == null || (end = str.length()) == 0) {
			return str;
		}
		if (stripChars == null) {
			while (end != 0 && Character.isWhitespace(str.charAt(end - 1))) {
				end--;
			}
		} else if (stripChars.length() == 0) {
			return str;
		} else {
			// Example: stripEnd("abcyx", "xyz") gives "abc".
			while (end != 0 && stripChars.indexOf(str.charAt(end - 1)) != -1) {
				end--;
			}
		}
		return str.substring(0, end);
	}

	/**
	 * Trims leading whitespace only.
	 */
	public static String trimForFront(String str) {
		if (str == null) {
			return null;
		}
		int start = 0;
		// A string of only whitespace gives "".
		while (start < str.length() && Character.isWhitespace(str.charAt(start))) {
			start++;
		}
		return str.substring(start);
	}

	/**
	 * 登录帐号：注册时用的邮箱或手机号
	 */
	public static boolean checkAccount(String account) {
		return checkEmail(account) || checkMobile(account);
	}

	/**
	 * 密码：6-16位，字母、数字或符号，不含空格
	 */
	public static boolean checkPassword(String password) {
		// The range covers printable ASCII from '!' to '~', which excludes space. "abc12" fails as
		// too short, and "abc 123" fails for its space.
		return password != null && password.matches("[\\x21-\\x7e]{6,16}");
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean checkMobile(String mobile) {
		// matches() requires the whole string to fit, so "13800000000" passes and "+8613800000000"
		// fails.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public static boolean checkEmail(String email) {
		return email != null
				&& email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 昵称：2-20位，汉字、字母、数字或下划线
	 */
	public static boolean checkNickName(String nickName) {
		return nickName != null
				&& nickName.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]{2,20}");
	}

	/**
	 * AES with a 128-bit key taken from the md5 of key; the result is hex text.
	 */
	public static String encryptAES(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey(key));
			// PKCS5 padding fills to 16-byte blocks, so 5 bytes of text give 16 bytes, which is 32
			// hex digits. A null data or key ends as null.
			return toHex(cipher.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reverses encryptAES with the same key; null, or text that does not decrypt, gives null.
	 */
	public static String decryptAES(String data, String key) {
		if (data == null) {
			return null;
		}
		try {
			// Two hex digits per byte. An odd final digit is ignored, and a non-hex pair throws,
			// which gives null.
			byte[] bytes = new byte[data.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
			return new String(cipher.doFinal(bytes), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static SecretKeySpec aesKey(String key) throws Exception {
		// MD5 always yields 16 bytes, so any key string becomes an AES-128 key.
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The same hex form as BitmapUtils.byte2hex.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
