/*
 * Static helpers that join a map into a key=value string and compute lowercase hex MD5 digests;
 * the two methods do not depend on each other.
 */
package com.unionpay.uppayplugin;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class SignUtil {

	// Joins the entries as key=value with "&", in the map's order; null for an empty map.
	public static String createSignStr(Map<String, String> map) {
		String signStr = null;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String pair = entry.getKey() + "=" + entry.getValue();
			signStr = signStr == null ? pair : signStr + "&" + pair;
		}
		
		return signStr;
	}
	
	
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the default charset;
	 * null or empty input, or a missing MD5 algorithm, gives "".
	 */
	public static String md5(String input) {
		String output = "";
		if (TextUtils.isEmpty(input)) {
			return output;
		}
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(input.getBytes());
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Masking maps a signed byte to 0–255, so byte -1 gives "ff", and 10 gives "a",
				// which is then padded to "0a".
				int temp = 0x000000FF & digest[i];
				String tempStr = Integer.toHexString(temp);
				if (tempStr.length() == 1) {
					tempStr = "0" + tempStr;
				}
				builder.append(tempStr);
			}
			output = builder.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return output;
	}

}
