/*
 * Formats large counts with Chinese ten-thousand and hundred-million units, and computes uppercase
 * hex MD5 digests of strings.
 */
package com.jallalix.video.util;

import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 整数字符串格式化（转成 万/亿）
	 */
	public static String formatCount(int num){

		// Values up to and including 10000 come back as plain digits.
		String value = num+"";

		// 10000 转成 万为单位
		if(num > 10000){

			DecimalFormat df = new DecimalFormat("#.0");

			// One decimal place with DecimalFormat's default half-even rounding, so 123456 becomes
			// "12.3万".
			value = df.format((double)num/10000)+"万";
		}

		// Above 100000000 this replaces the 万 result; for example, 150000000 becomes "1.5亿".
		if(num > 100000000){

			DecimalFormat df = new DecimalFormat("#.0");

			value = df.format((double)num/100000000)+"亿";
		}


		return value;
	}

	/**
	 * 计算字符串的MD5值（大写十六进制）
	 */
	public static String md5(String string) {

		char hexDigits[]={'0','1','2','3','4','5','6','7','8','9', 'A','B','C','D','E','F'};
		try {
			// A null string throws here, and the catch returns null.
			byte[] btInput = string.getBytes("utf-8");

			MessageDigest mdInst = MessageDigest.getInstance("MD5");

			mdInst.update(btInput);

			byte[] md = mdInst.digest();

			int j = md.length;
			char str[] = new char[j*2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// >>> acts on the sign-extended int and & 0xf keeps only the high nibble, so byte
				// 0xA3 gives "A3"; the result is always 32 characters.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
