package com.elnovik.Android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The software token: its serial, its requests to the OTP server and its one-time password.
 * The token info that the server sends is the hex text of TEA blocks whose plain text begins
 * with the 20-byte seed.
 */
public class mobiletoken {
	private static final int SEED_LENGTH = 20;

	/**
	 * The same device id always gives the same serial.
	 */
	public String getTokenSN(String deviceId) {
		return new MD5().getMD5ofStr2(deviceId).substring(0, 12).toUpperCase();
	}

	public String GetTokenSninfo(String url, String deviceId, String tokenSn) {
		return httpGet(url);
	}

	public String GetMobilesmstxt(String url) {
		return httpGet(url);
	}

	public String BindUserMobileSN(String url) {
		return httpGet(url);
	}

	/**
	 * The server's reply, or "" when the request fails.
	 */
	private String httpGet(String address) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numread;
			while ((numread = is.read(buf)) > 0) {
				reply.write(buf, 0, numread);
			}
			is.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The RFC 6238 password (HMAC-SHA1, 60 s step, 6 digits) of the seed in the token info, for
	 * the device clock's current minute.
	 */
	public String GetOneTimePassWord(String tokenInfo) {
		byte[] info = new byte[tokenInfo.length() / 16 * 8];
		for (int i = 0; i < info.length; i++) {
			info[i] = (byte) Integer.parseInt(tokenInfo.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] seed = Arrays.copyOf(new tea().decryptByTea(info), SEED_LENGTH);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(seed, "HmacSHA1"));
			byte[] hash = mac.doFinal(ByteBuffer.allocate(8)
					.putLong(System.currentTimeMillis() / 60000).array());
			int offset = hash[hash.length - 1] & 0xF;
			int code = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7FFFFFFF) % 1000000;
			return String.format("%06d", code);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
