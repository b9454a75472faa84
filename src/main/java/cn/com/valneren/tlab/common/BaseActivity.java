/*
 * Gives each screen shared lifecycle bookkeeping, title-bar helpers, a progress dialog and the
 * expired-token flow. Each instance created through the one-argument onCreate joins a static list
 * of live activities. finishAll closes that list in one sweep, and onDestroy takes the screen out
 * of it. mViewOpen is true from onCreate until onDestroy and gates both the expired-token dialog
 * and progress dismissal. The expired-token dialog sits in one slot on the application object, so
 * moveToLogin, its OK handler and onDestroy together keep at most one such dialog across all
 * screens.
 */
package cn.com.valneren.tlab.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.ui.login.LoginActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.utils.UtilDlg;

import java.util.LinkedList;

public class BaseActivity extends FragmentActivity {

	/**
	 * True from onCreate until onDestroy; while false, moveToLogin shows nothing and
	 * progressDlgClose leaves its dialog alone.
	 */
	protected boolean mViewOpen;
	/**
	 * Subclasses may assign it; onDestroy dismisses it if it is still showing.
	 */
	protected AlertDialog mAlertDlg;
	/**
	 * The progress dialog this screen tracks; each progressDlgShow replaces it.
	 */
	private Dialog mProgressDlg;
	
	/**
	 * Static, so one list is shared by all screens in the process: it holds each activity that
	 * went through the one-argument onCreate and has not yet reached onDestroy.
	 */
	private static LinkedList<Activity> mAllActivitys = new LinkedList<Activity>();
	
	/**
	 * 共通初期化処理
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen so finishAll can close it.
		mAllActivitys.add(this);
		mViewOpen = true;
	}
	
	/**
	 * Shows text in the notify_update banner and grows it downward from its top edge (pivot at
	 * half the width and zero height, relative to itself) over one second; the layout must contain
	 * that view.
	 */
	public void showUpdateNotify(String text) {
		TextView view = (TextView)findViewById(R.id.notify_update);
		view.setText(text);
		view.setVisibility(View.VISIBLE);

		// 縦方向に拡大(0→1)
		ScaleAnimation animation = new ScaleAnimation(
				1f, 1f,	// X軸(始点と終点:1→1)
				0f, 1f,	// Y軸(始点と終点:0→1)縦方向に拡大
				1, 0.5f,					// 表示中心位置のX軸
				1, 0.0f);					// 表示中心位置のY軸
		animation.setDuration(1000);
		view.startAnimation(animation);
	}

	/**
	 * isShown is false when the view or any parent is hidden, so only a banner actually on screen
	 * is set to GONE.
	 */
	public void hideUpdateNotify() {
		TextView view = (TextView)findViewById(R.id.notify_update);
		if (view.isShown()) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Does not add this screen to the static list, so finishAll never closes it and onDestroy's
	 * remove finds nothing.
	 */
	protected void onCreate(Bundle savedInstanceState, boolean manualFinish) {
		super.onCreate(savedInstanceState);
		mViewOpen = true;
	}
	
	/**
	 * The icon shows when any of the three counts is non-zero, e.g. counts 0, 2, 0 make it
	 * visible; all three at zero hide it.
	 */
	protected void showNotify() {
		AeonApplication app = (AeonApplication)getApplicationContext();
		
		ImageView nodifyImageView = (ImageView)findViewById(R.id.titlebar_notify);
		if (app.getCouponCount() == 0 && 
				app.getCampaignCount() == 0 && 
				app.getNewsCount() == 0) {
			nodifyImageView.setVisibility(View.GONE);
		} else {
			nodifyImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * トークンが失効になった場合(600)
	 * @param activity アクティビティ
	 * @param message メッセージ
	 */
	public void moveToLogin(final Activity activity, String message) {
		AeonApplication app = (AeonApplication)getApplicationContext();
		
		// Only one expired-token dialog exists app-wide. The application object holds it until OK
		// is pressed or its screen is destroyed, and any other call returns here.
		if (app.getAlert600Dlg() != null) {
			return;
		}
		
		// A destroyed screen shows no dialog and claims no slot, so a later call from a live
		// screen can still show one.
		if (mViewOpen) {
			AlertDialog dlg = new AlertDialog.Builder(activity)
			.setCustomTitle(UtilDlg.getTitle(activity, R.string.error_msg_title))
			.setView(UtilDlg.getContent(activity, message))
			.setPositiveButton(R.string.btn_ok, 
					new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					//ユーザデータベースからトークンをクリアする
					UserProvider user = new UserProvider(activity);
					// The token is cleared first, then every registered screen is finished and the
					// login screen is started.
					user.clearToken();
					
					//初期画面に遷移する
					finishAll();
					
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
					
					AeonApplication app = (AeonApplication) getApplicationContext();
					// The slot is cleared here or in its screen's onDestroy, so until then every
					// later moveToLogin does nothing.
					app.getAlert600Dlg().dismiss();
					app.setAlert600Dlg(null);
				}
			})
			.create();
			// Back and outside touches cannot close it, so the slot is released only by OK or by
			// onDestroy of the owner.
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(false);
			// onDestroy compares against this owner to decide whether to release the slot.
			dlg.setOwnerActivity(activity);
			dlg.show();
			// From here the slot is non-null, which makes the early return above catch any further
			// call.
			app.setAlert600Dlg(dlg);
		}
	}
	
	// 設定App固有
	protected void setTitleBar(int titleResID) {
		ImageView button = (ImageView) findViewById(R.id.titlebar_button);
		// The back arrow becomes the button background; the helpers skip a missing view or a zero
		// resource.
		setBackground(button, R.drawable.back_btn);
		
		TextView titleTextView = (TextView) findViewById(R.id.titlebar_title);
		// Passing 0 as background keeps the title view's current background.
		setTitleAndBackground(titleTextView, titleResID, 0);
	}
	
	// 设定App固有
	protected void setTitleBar(int titleResID, int backgroundResID) {
		ImageView button = (ImageView) findViewById(R.id.titlebar_button);
		// Caller-chosen button background; 0 leaves the current one.
		setBackground(button, backgroundResID);
		
		TextView titleTextView = (TextView) findViewById(R.id.titlebar_title);
		setTitleAndBackground(titleTextView, titleResID, 0);
	}
	
	protected void setTitleBarButtonText(int titleResID) {
		TextView buttonText = (TextView) findViewById(R.id.titlebar_button_text);
		// Sets the title-bar button label; 0 leaves it unchanged.
		setTitleAndBackground(buttonText, titleResID, 0);
	}
	
	protected void setTitleBarTitle(String strTitle) {
		TextView titleTextView = (TextView) findViewById(R.id.titlebar_title);
		// A null view or null text leaves the title as it is.
		if (titleTextView != null && strTitle != null) {
			titleTextView.setText(strTitle);
		}
	}

	/**
	 * Sets the view's background, not its image; a null view or resource 0 does nothing.
	 */
	protected void setBackground(ImageView view, int backgroundResID) {
		if (view != null && backgroundResID != 0) {
			view.setBackgroundResource(backgroundResID);
		}
	}
	
	/**
	 * A null view is ignored, and each resource ID is applied only when non-zero, so 0 means keep
	 * the current value.
	 */
	private void setTitleAndBackground(TextView view, int titleResID, int backgroundResID) {
		if (view != null) {
			if (titleResID != 0) {
				view.setText(titleResID);
			}
			if (backgroundResID != 0) {
				view.setBackgroundResource(backgroundResID);
			}
		}
	}
	public void titleBarButtonClick(View v) {
		// Finishes only this screen; its list entry goes in onDestroy.
		finish();
	}
	
	public void progressDlgShow() {
		// An earlier dialog still showing is closed first, since progressDlgClose only reaches the
		// most recent one.
		progressDlgClose();
		mProgressDlg = new Dialog(this, R.style.ProgressDialogTheme);
		mProgressDlg.setContentView(R.layout.progressbar);
		mProgressDlg.show();
	}
	
	public void progressDlgShow(boolean cancelable) {
		progressDlgClose();
		mProgressDlg = new Dialog(this, R.style.ProgressDialogTheme);
		mProgressDlg.setContentView(R.layout.progressbar);
		// Lets the caller decide whether Back dismisses it; one dismissed that way is not showing,
		// so progressDlgClose skips it and the next show replaces it.
		mProgressDlg.setCancelable(cancelable);
		mProgressDlg.show();
	}
	
	public void progressDlgClose() {
		// Dismisses and forgets the dialog only when it is still showing and the screen is open;
		// otherwise the reference is kept.
		if (mProgressDlg != null
				&& mProgressDlg.isShowing()
				&& mViewOpen) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}
	
	/**
	 * Editタイプクラスにキーボードを出す
	 * @param editText
	 */
	public void getFocusAndShowSoftInput(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		// Focus is taken before asking the input method, which acts on the focused view.
		editText.requestFocus();

		InputMethodManager imm =(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	public static void finishAll() {
		// finish only schedules destruction, so no onDestroy runs inside this loop to change the
		// list while it is iterated; the later removes find the list already cleared.
		for(Activity activity : mAllActivitys) {
			activity.finish();
		}
		mAllActivitys.clear();
	}
	

	protected void onDestroy() {
		// Closed while mViewOpen is still true, since progressDlgClose does nothing once it is
		// false.
		this.progressDlgClose();
		mViewOpen = false;	
		if(mAlertDlg != null && mAlertDlg.isShowing()){
			mAlertDlg.dismiss();
			mAlertDlg = null;
		}
		// An expired-token dialog of this screen goes with it, so the next expiry shows one again.
		AeonApplication app = (AeonApplication)getApplicationContext();
		if (app.getAlert600Dlg() != null && app.getAlert600Dlg().getOwnerActivity() == this) {
			app.getAlert600Dlg().dismiss();
			app.setAlert600Dlg(null);
		}
		
		// Leaving the list before super keeps finishAll from reaching a destroyed screen.
		mAllActivitys.remove(this);
		super.onDestroy();
	}
}
