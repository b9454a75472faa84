/*
 * Validation helpers for form input. Most checks have a silent form and an Activity form; the
 * Activity form also pops an error dialog built with UtilDlg when the check fails, then returns
 * the same boolean.
 */
package cn.com.valneren.tlab.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import cn.com.valneren.tlab.R;

import java.util.regex.Pattern;

// 数据校验工具类
public class UtilCheck {

	/**
	 * The pattern is anchored at both ends, so find() only succeeds when every character is an
	 * ASCII letter or digit.
	 */
	public static final Pattern RE_PASSWORDCHECK = Pattern.compile("^[a-zA-Z0-9]+$");

	// 结构中的参数不能为空
	// strings：需要检查的参数串
	public static boolean paramIsBlank(String... strings) {
		// Returns true at the first null or zero-length argument. Passing no arguments gives
		// false, and whitespace such as " " counts as not blank.
		boolean bIsBlank = false;
		for (String string : strings) {
			if (string == null || string.length() == 0) {
				bIsBlank = true;
				break;
			}
		}
		return bIsBlank;
	}

	// 参数不能为空的弹出消息提示框
	// activity：作用域
	// resIdMsg：提示内容
	// strings：需要检查的参数串
	public static boolean paramIsBlank(Activity activity, int resIdMsg, String... strings) {
		boolean bIsBlank = paramIsBlank(strings);
		if (bIsBlank) {
			new AlertDialog.Builder(activity)
					.setCustomTitle(UtilDlg.getTitle(activity, R.string.error_msg_title))
					.setView(UtilDlg.getContent(activity, resIdMsg))
					.setPositiveButton(R.string.btn_ok, null)
					.show();
		}
		return bIsBlank;
	}

	// 参数不能为空的弹出消息提示框
	// activity：作用域
	// strings：需要检查的参数串
	public static boolean paramIsBlank(Activity activity, String... strings) {
		// Runs the same check, using the generic alert_params_blank message.
		return paramIsBlank(activity, R.string.alert_params_blank, strings);
	}

	// 参数不能为空的弹出消息提示框
	// activity：作用域
	// strings：需要检查的参数
	// resIdMsg：提示内容
	public static boolean paramIsBlank(Activity activity, String strings, int resIdMsg) {
		// The argument order is swapped to reach the (activity, resIdMsg, strings...) overload
		// with a single string.
		return paramIsBlank(activity, resIdMsg, strings);
	}

	//	手机号码是否可以接受
	// strMobile：确认用手机号
	public static boolean mobileIsOK(String strMobile) {
		return UtilRegEx.isMobileNO(strMobile);
	}

	// 手机号码是否可以接受
	// activity：作用域
	// strMobile：确认用手机号
	public static boolean mobileIsOK(Activity activity, String strMobile) {
		// On top of UtilRegEx.isMobileNO, this requires exactly 11 characters; the length is only
		// read after that call returns true.
		boolean bIsValid = UtilRegEx.isMobileNO(strMobile) && strMobile.length() == 11;
		if (!bIsValid) {
			new AlertDialog.Builder(activity)
					.setCustomTitle(UtilDlg.getTitle(activity, R.string.error_msg_title))
					.setView(UtilDlg.getContent(activity, R.string.alert_mobile_error))
					.setPositiveButton(R.string.btn_ok, null)
					.show();
		}
		return bIsValid;
	}

	// 是否可以连接网络
	// context：作用域
	public static boolean networkIsOK(Context context) {
		return UtilNetwork.isConnect(context);
	}


	// 是否可以连接网络
	// activity：作用域
	public static boolean networkIsOKEx(Activity activity) {
		// Shows the error_no_connect dialog when UtilNetwork reports no connection.
		boolean bIsOK = UtilNetwork.isConnect(activity);
		if (!bIsOK) {
			new AlertDialog.Builder(activity)
					.setCustomTitle(UtilDlg.getTitle(activity, R.string.error_msg_title))
					.setView(UtilDlg.getContent(activity, R.string.error_no_connect))
					.setPositiveButton(R.string.btn_ok, null)
					.show();
		}
		return bIsOK;
	}

	// 密碼確認
	public static boolean passwordIsOK(Activity activity, String password) {
		boolean bIsValid;
		// Length is checked first. "abc12" (5 chars) shows password_length, while "abc_123" (7
		// chars) passes the length check but fails the pattern and shows password_help. The
		// password must be non-null.
		bIsValid = password.length() >= 6 && password.length() <= 16;
		if (bIsValid) {
			bIsValid = RE_PASSWORDCHECK.matcher(password).find();
			if (!bIsValid) {
				new AlertDialog.Builder(activity)
						.setCustomTitle(UtilDlg.getTitle(activity, R.string.error_msg_title))
						.setView(UtilDlg.getContent(activity, R.string.password_help))
						.setPositiveButton(R.string.btn_ok, null)
						.show();
			}
		} else {
			new AlertDialog.Builder(activity)
					.setCustomTitle(UtilDlg.getTitle(activity, R.string.error_msg_title))
					.setView(UtilDlg.getContent(activity, R.string.password_length))
					.setPositiveButton(R.string.btn_ok, null)
					.show();
		}
		return bIsValid;
	}
}
