/*
 * Builds the custom title and body views used in the app's AlertDialogs from either a string
 * resource id or literal text. The resource overloads resolve the string and delegate.
 */
package cn.com.valneren.tlab.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UtilDlg {

	public static TextView getTitle(Activity activity, int resId) {
		return getTitle(activity, activity.getString(resId));
	}

	public static TextView getTitle(Activity activity, String strText) {
		TextView title = new TextView(activity);
		title.setText(strText);
		// setTextSize is in sp here, while padding is in raw pixels, so the padding does not scale
		// with screen density.
		title.setTextSize(20);
		title.setPadding(30, 30, 30, 30);
		title.setGravity(Gravity.CENTER);
		return title;
	}

	public static View getContent(Activity activity, int resId) {
		return getContent(activity, activity.getString(resId));
	}
	
	public static View getContent(Activity activity, String strText) {
		// The text is wrapped in a centered LinearLayout so it sits centered in the dialog's
		// content area.
		LinearLayout layout = new LinearLayout(activity);
		TextView tv = new TextView(activity);
		tv.setText(strText);
		tv.setTextSize(18);
		tv.setPadding(20, 20, 20, 20);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(tv, pm);
		layout.setGravity(Gravity.CENTER);
		return layout;
	}	
	
}
