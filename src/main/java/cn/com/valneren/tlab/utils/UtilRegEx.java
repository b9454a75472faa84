/*
 * Checks mobile numbers against one precompiled pattern.
 */
package cn.com.valneren.tlab.utils;

import java.util.regex.Pattern;

/**
 * 正则表达式工具类
 */
public class UtilRegEx {

	// 手机号码：1 开头，第二位 3 到 9，共 11 位数字
	private static final Pattern RE_MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileNO(String mobile) {
		// matches() needs the whole string to fit, so a 12-digit string fails, as does one whose
		// second digit is 2.
		return mobile != null && RE_MOBILE.matcher(mobile).matches();
	}
}
