/*
 * Lets a user reset a password by mobile number in two steps: valiNumClick checks the number,
 * starts the countdown button and asks the server for a verification code, and Forget2BtnClick
 * checks number, code, password and network before sending the password update with a progress
 * dialog showing. Each request is given a freshly built success listener and error listener.
 * Success listeners parse the JSON reply into an API object and branch on its status: success,
 * relogin or any other value. The countdown button is shared by both flows, and error listeners
 * and the non-success branches stop it so a new code can be requested. A successful update shows a
 * dialog whose OK button closes the screen.
 */
package cn.com.valneren.tlab.ui.forget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APIUpdatePwd;
import cn.com.valneren.tlab.api.APIValidate;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.common.TimeButton;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilDlg;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

/**
 * 忘记密码
 * 
 */
public class ForgetActivity extends BaseActivity {

	private EditText mMobileEditText;
	private EditText mValiNumEditText;
	private EditText mPasswordEditText;
	private TimeButton mValiNumButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// TitleBar
		setContentView(R.layout.activity_forget);
		// The title bar is configured with a title resource, and then its title view is hidden, so
		// only the back button stays visible.
		super.setTitleBar(R.string.titlebar_forget_title, R.drawable.titlebar_back);
		super.setTitleBarButtonText(R.string.titlebar_back);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setVisibility(View.GONE);

		// 输入框
		mMobileEditText = (EditText) findViewById(R.id.mobile);
		mValiNumEditText = (EditText) findViewById(R.id.valinum);
		mPasswordEditText = (EditText) findViewById(R.id.user_password);

		// 计时按钮
		mValiNumButton = (TimeButton) findViewById(R.id.valinum_btn);
		mValiNumButton.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	/**
	 * 密码说明
	 * 
	 * @param v
	 */
	public void passwordHelpClick(View v) {
		new AlertDialog.Builder(this).setCustomTitle(UtilDlg.getTitle(this, R.string.system_msg_title))
				.setView(UtilDlg.getContent(this, R.string.password_help))
				.setPositiveButton(R.string.btn_ok, null).show();
	}

	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	public void valiNumClick(View v) {

		String strMobile = mMobileEditText.getText().toString();

		// 检查手机号是否为空
		boolean bIsBlank = UtilCheck.paramIsBlank(this, strMobile, R.string.alert_mobile_error);
		// The checks are nested, so the first one that fails ends the flow and the later checks
		// never run.
		if (!bIsBlank) {
			// 检查手机号
			boolean bMobileOK = UtilCheck.mobileIsOK(this, strMobile);
			if (bMobileOK) {
				// 启动计时器
				AeonApplication app = (AeonApplication) this.getApplicationContext();
				// The countdown starts before the request is sent, so the button is already
				// counting while the server replies; the error listener and the failing-status
				// branches stop it again.
				mValiNumButton.setCountDown(app.getValiNumCountDown());
				// 获取验证码
				UtilVolley volley = new UtilVolley(this.getApplicationContext());
				// Unlike the update flow, no network check or progress dialog is used here; the
				// reply goes straight to the listeners below.
				volley.requestValidate(validateSuccessListener(),
				validateErrorListener(), strMobile, 2);
			}
		}
	}

	/**
	 * 忘记密码按钮
	 * 
	 * @param v
	 */
	public void Forget2BtnClick(View v) {

		String strMobile = mMobileEditText.getText().toString();
		String strValiNum = mValiNumEditText.getText().toString();
		String strPassword = mPasswordEditText.getText().toString();

		// 检查手机号是否为空
		boolean bIsBlank = UtilCheck.paramIsBlank(this, strMobile, R.string.alert_mobile_error);
		if (!bIsBlank) {
			// 检查手机号
			boolean bMobileOK = UtilCheck.mobileIsOK(this, strMobile);
			if (bMobileOK) {
				// 检查验证码是否为空
				bIsBlank = UtilCheck.paramIsBlank(this, strValiNum, R.string.alert_vali_num_blank);
				if (!bIsBlank) {

					// An empty password (null or "") shows the password rules under an error title
					// and returns before passwordIsOK is called; a password made only of spaces is
					// not caught here and goes on to passwordIsOK.
					if (strPassword == null || "".equals(strPassword)) {
						new AlertDialog.Builder(this)
								.setCustomTitle(UtilDlg.getTitle(this, R.string.error_msg_title))
								.setView(UtilDlg.getContent(this, R.string.password_help))
								.setPositiveButton(R.string.btn_ok, null).show();
						return;
					}
					// 检查密码
					boolean bPasswordOK = UtilCheck.passwordIsOK(this, strPassword);
					if (bPasswordOK) {
						// 检查网络
						boolean isNetworkOk = UtilCheck.networkIsOKEx(this);
						if (isNetworkOk) {
							// 修改密码
							UtilVolley volley = new UtilVolley(this.getApplicationContext());
							volley.requestUpdatePwd(updatePwdSuccessListener(), updatePwdErrorListener(),
									strMobile, strValiNum, strPassword);
							// 显示进度条
							progressDlgShow();
						}
					}
				}
			}
		}
	}

	/**
	 * 手机号编辑框获得焦点
	 * 
	 * @param v
	 */
	public void getFocusMobile(View v) {
		getFocusAndShowSoftInput(mMobileEditText);
	}

	/**
	 * 验证码编辑框获得焦点
	 * 
	 * @param v
	 */
	public void getFocusValinum(View v) {
		getFocusAndShowSoftInput(mValiNumEditText);
	}

	/**
	 * 密码编辑框获得焦点
	 * 
	 * @param v
	 */
	public void getFocusPass(View v) {
		getFocusAndShowSoftInput(mPasswordEditText);
	}

	/**
	 * 获得验证码成功监听方法
	 * 
	 * @return
	 */
	private Response.Listener<String> validateSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					// 解析数据包
					APIValidate data = new APIValidate();
					data.parseJson(response);

					// 状态码
					int nStatus = data.getStatus();

					// 提示框
					AlertDialog.Builder builder;
					// Dialogs appear only when mViewOpen is set; otherwise the reply is dropped
					// without any other action.
					if (mViewOpen) {
						if (nStatus == APIBase.STATUS_SUCCESS) {
							builder = new AlertDialog.Builder(ForgetActivity.this)
									.setCustomTitle(UtilDlg.getTitle(ForgetActivity.this,
											R.string.system_msg_title))
									.setView(UtilDlg.getContent(ForgetActivity.this,
											R.string.alert_vali_num_ok))
									.setPositiveButton(R.string.btn_ok, null);
							// The dialog is kept in mAlertDlg, the field inherited from the base
							// class, rather than only shown.
							mAlertDlg = builder.create();
							mAlertDlg.show();
						}
						// token过期
						else if (nStatus == APIBase.STATUS_RELOGIN) {
							mValiNumButton.stopTimer();
							moveToLogin(ForgetActivity.this, data.getMessages());
						} else {
							mValiNumButton.stopTimer();
							builder = new AlertDialog.Builder(ForgetActivity.this)
									.setCustomTitle(UtilDlg.getTitle(ForgetActivity.this,
											R.string.error_msg_title))
									.setView(UtilDlg.getContent(ForgetActivity.this,
											data.getMessages()))
									.setPositiveButton(R.string.btn_ok, null);
							mAlertDlg = builder.create();
							mAlertDlg.show();
						}
					}
				}
			}
		};
	}

	/**
	 * 获得验证码错误监听方法
	 * 
	 * @return
	 */
	private Response.ErrorListener validateErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport failure stops the countdown whatever the view state, then shows the
				// time-out message.
				UtilLog.e("validateErrorListener: " + error.getMessage());
				// 停止计时器
				mValiNumButton.stopTimer();
				// A dialog is built only while the activity is not finishing, because showing a
				// window for a closing activity can fail.
				if (!ForgetActivity.this.isFinishing()) {
					new AlertDialog.Builder(ForgetActivity.this)
							.setCustomTitle(UtilDlg.getTitle(ForgetActivity.this, R.string.error_msg_title))
							.setView(UtilDlg.getContent(ForgetActivity.this, R.string.conn_time_out))
							.setPositiveButton(R.string.btn_ok, null).show();
				}
			}
		};
	}

	/**
	 * 密码修改成功监听方法
	 * 
	 * @return
	 */
	private Response.Listener<String> updatePwdSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The progress dialog is closed first on every reply, including a null one, before
				// any branching.
				progressDlgClose();
				if (response != null) {
					// 解析数据包
					APIUpdatePwd data = new APIUpdatePwd();
					// Here the status is taken from the return value of parseJson rather than from
					// getStatus.
					int nStatus = data.parseJson(response);

					// 提示框
					AlertDialog.Builder builder;
					if (mViewOpen) {
						if (nStatus == APIBase.STATUS_SUCCESS) {
							builder = new AlertDialog.Builder(ForgetActivity.this)
									.setCustomTitle(UtilDlg.getTitle(ForgetActivity.this,
											R.string.system_msg_title))
									.setView(UtilDlg.getContent(ForgetActivity.this, R.string.update_pass_ok))
									.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Closing the screen on OK returns the user to the
											// screen that opened this one.
											finish();
										}
									});
							mAlertDlg = builder.create();
							mAlertDlg.show();
						}
						// token过期
						else if (nStatus == APIBase.STATUS_RELOGIN) {
							mValiNumButton.stopTimer();
							moveToLogin(ForgetActivity.this, data.getMessages());
						} else {
							mValiNumButton.stopTimer();
							builder = new AlertDialog.Builder(ForgetActivity.this)
									.setCustomTitle(UtilDlg.getTitle(ForgetActivity.this,
											R.string.error_msg_title))
									.setView(UtilDlg.getContent(ForgetActivity.this,
											data.getMessages()))
									.setPositiveButton(R.string.btn_ok, null);
							mAlertDlg = builder.create();
							mAlertDlg.show();
						}
					}
				}
			}
		};
	}

	/**
	 * 密码修改失败监听方法
	 * 
	 * @return
	 */
	private Response.ErrorListener updatePwdErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.e("updatePwdErrorListener: " + error.getMessage());
				// The progress dialog is closed and the countdown stopped before the time-out
				// dialog appears.
				progressDlgClose();
				// 停止计时器
				mValiNumButton.stopTimer();
				if (!ForgetActivity.this.isFinishing()) {
					new AlertDialog.Builder(ForgetActivity.this)
							.setCustomTitle(UtilDlg.getTitle(ForgetActivity.this, R.string.error_msg_title))
							.setView(UtilDlg.getContent(ForgetActivity.this, R.string.conn_time_out))
							.setPositiveButton(R.string.btn_ok, null).show();
				}
			}
		};
	}

}
