/*
 * Fragment counterpart of BaseActivity, with the same expired-token flow, notify icon, title-bar
 * helpers, progress dialog and keyboard helper. Every view lookup goes through mView, which
 * subclasses must set before calling them. moveToLogin shares the application's single
 * expired-token slot with BaseActivity and calls BaseActivity.finishAll, so it closes the
 * registered screens too. The slot it fills is freed by OK or by the owner activity's onDestroy.
 */
package cn.com.valneren.tlab.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.menu.InitListener;
import cn.com.valneren.tlab.ui.login.LoginActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.utils.UtilDlg;

public abstract class BaseFragment extends Fragment implements InitListener {
	/**
	 * Subclasses may use it; this class does not dismiss it.
	 */
	protected AlertDialog mAlertDlg;
	/**
	 * Root view of the fragment; showNotify and every title-bar helper look up views in it, so it
	 * must be set before they run.
	 */
	protected View mView;

	@Override
	public void initData(){}

	/**
	 * 共通：重新显示Fragment的处理
	 */
	public void showFragment(){
		// Refreshes the notify icon each time the fragment is shown again.
		showNotify();
	}
	
	/**
	 * トークンが失効になった場合(600)
	 * @param activity アクティビティ
	 * @param message メッセージ
	 */
	public void moveToLogin(final Activity activity, String message) {
		// Unlike BaseActivity there is no open-view check: the dialog is shown whenever the slot
		// is empty, and the fragment must be attached here.
		AeonApplication app = (AeonApplication)getActivity().getApplicationContext();
		
		if (app.getAlert600Dlg() != null) {
			return;
		}
		
		AlertDialog dlg = new AlertDialog.Builder(activity)
				.setCustomTitle(UtilDlg.getTitle(activity, R.string.error_msg_title))
				.setView(UtilDlg.getContent(activity, message))
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// ユーザデータベースからトークンをクリアする
								UserProvider user = new UserProvider(activity);
								user.clearToken();

								// 初期画面に遷移する
								BaseActivity.finishAll();

								Intent intent = new Intent(activity,
										LoginActivity.class);
								// Uses the fragment's own startActivity, so the fragment must
								// still be attached when OK is pressed.
								startActivity(intent);
								activity.overridePendingTransition(
										R.anim.slide_in_left,
										R.anim.slide_out_right);

								// finishAll only schedules the screens to finish, so getActivity
								// still returns the host at this point.
								AeonApplication app = (AeonApplication) getActivity()
										.getApplicationContext();
								// The slot is cleared on OK or when the activity is destroyed
								// (BaseActivity.onDestroy), so other calls return early until then.
								app.getAlert600Dlg().dismiss();
								app.setAlert600Dlg(null);
							}
						}).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		// Set so the owning activity's onDestroy can release the slot.
		dlg.setOwnerActivity(activity);
		dlg.show();
		app.setAlert600Dlg(dlg);
	}
	
	protected void showNotify() {
		AeonApplication app = (AeonApplication)getActivity().getApplicationContext();
		
		ImageView nodifyImageView = (ImageView)mView.findViewById(R.id.titlebar_notify);
		// Any coupon, campaign or news item shows the icon; all three at zero hide it.
		if (app.getCouponCount() == 0 && 
				app.getCampaignCount() == 0 && 
				app.getNewsCount() == 0) {
			nodifyImageView.setVisibility(View.GONE);
		} else {
			nodifyImageView.setVisibility(View.VISIBLE);
		}
	}
	
	// 设定App固有
	protected void setTitleBar(int titleResID) {
		ImageView button = (ImageView) mView.findViewById(R.id.titlebar_button);
		// Fragments default the title-bar button to the menu image, where BaseActivity uses the
		// back arrow.
		setBackground(button, R.drawable.titlebar_menu);
		
		TextView titleTextView = (TextView) mView.findViewById(R.id.titlebar_title);
		setTitleAndBackground(titleTextView, titleResID, 0);
	}
	
	// 设定App固有
	protected void setTitleBar(int titleResID, int backgroundResID) {
		ImageView button = (ImageView) mView.findViewById(R.id.titlebar_button);
		setBackground(button, backgroundResID);
		
		TextView titleTextView = (TextView) mView.findViewById(R.id.titlebar_title);
		setTitleAndBackground(titleTextView, titleResID, 0);
	}
	
	protected void setTitleBarRightButton(int titleResID, int backgroundResID) {
		Button rightButton = (Button) mView.findViewById(R.id.titlebar_right_button);
		rightButton.setVisibility(View.VISIBLE);
		// The old background is cleared first, so with backgroundResID 0 the button stays without
		// one.
		rightButton.setBackgroundDrawable(null);
		setTitleAndBackground(rightButton, titleResID, backgroundResID);
	}
	
	protected void setTitleBarRightButtonVisibility(int visibility) {
		Button rightButton = (Button) mView.findViewById(R.id.titlebar_right_button);
		// Takes a View visibility constant such as View.GONE.
		rightButton.setVisibility(visibility);
	}

	protected void setBackground(ImageView view, int backgroundResID) {
		if (view != null && backgroundResID != 0) {
			// Sets the image source, not the background as BaseActivity does; a null view or
			// resource 0 is skipped.
			view.setImageResource(backgroundResID);
		}
	}
	
	private void setTitleAndBackground(TextView view, int titleResID,
			int backgroundResID) {
		if (view != null) {
			if (titleResID != 0) {
				view.setText(titleResID);
			}
			if (backgroundResID != 0) {
				view.setBackgroundResource(backgroundResID);
			}
		}
	}
	
	
	
	private Dialog dialog;
	public void progressDlgShow() {
		// An earlier dialog still showing is closed first, since progressDlgClose only reaches the
		// most recent one.
		progressDlgClose();
		dialog = new Dialog(getActivity(), R.style.ProgressDialogTheme);
		dialog.setContentView(R.layout.progressbar);
		dialog.show();
	}

	/**
	 * 子类call这个方法关闭progressDlg
	 */
	public void progressDlgClose() {
		// Dismisses but keeps the reference; a later close finds it not showing and does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Editタイプクラスにキーボードを出す
	 * @param editText
	 */
	public void getFocusAndShowSoftInput(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

		InputMethodManager imm =(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

}
