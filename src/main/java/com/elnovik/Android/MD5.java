package com.elnovik.Android;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * The MD5 digest of the string's UTF-8 bytes as 32 lower-case hex characters; the app sends it
	 * as the request's mackey.
	 */
	public String getMD5ofStr2(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
