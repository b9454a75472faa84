/*
 * Runs the login screen: it checks mobile and password in order, checks the network, sends the
 * login request and shows a progress dialog. A successful reply stores the user, updates the
 * access count, opens MainActivity with the "View" value taken from the launching intent and
 * closes this screen. Other buttons open help, forget-password and registration. Registration is
 * started for result with request code 1, and a RESULT_OK reply closes this screen too. The back
 * key stops push alarms and location before the default handling, and TouchListener recolors the
 * label under each image button while it is pressed.
 */
package cn.com.valneren.tlab.ui.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APILogin;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.db.AccessLogProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.menu.other.HelpActivity;
import cn.com.valneren.tlab.ui.binding.BindingActivity;
import cn.com.valneren.tlab.ui.forget.ForgetActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.com.valneren.tlab.ui.view.TipDialog;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilDlg;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;
import cn.com.valneren.tlab.utils.pref.PrefUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录界面的Activity
 * 
 */
public class LoginActivity extends BaseActivity {

	private TextView mBindingTextView;
	private TextView mLoginTextView;
	private ImageButton mBindingImageBtn;
	private ImageButton mLoginImagBtn;
	private EditText mMobileEditView;
	private EditText mPasswordEditView;
	private int mOpenView = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);

		// The title feature is requested before setContentView, as the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// 恢复状态栏
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 清空缓存的热卖优惠券列表
		PrefUtil.setHotCouponUpdate(this, null);

		// 显示提示框
		new TipDialog(this, R.string.tip_login_content).show();

		// 文字重设颜色
		mBindingTextView = (TextView) findViewById(R.id.binding_ok_text);
		mLoginTextView = (TextView) findViewById(R.id.login_ok_text);

		mBindingImageBtn = (ImageButton) findViewById(R.id.binding_ok);
		mLoginImagBtn = (ImageButton) findViewById(R.id.login_ok);

		// 触摸改变文字颜色
		mBindingImageBtn.setOnTouchListener(new TouchListener(mBindingTextView));
		// Each image button gets its own listener, bound to the label that belongs to it.
		mLoginImagBtn.setOnTouchListener(new TouchListener(mLoginTextView));

		// 输入框
		mMobileEditView = (EditText) findViewById(R.id.login_user);
		mPasswordEditView = (EditText) findViewById(R.id.login_pass);

		// 密码输入框增加软键盘完成键响应事件
		mPasswordEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					// LoginBtnClick never reads its view argument, so passing null is enough to
					// trigger a login from the keyboard's Done key.
					LoginBtnClick(null);
					break;
				default:
					break;
				}
				// Returning false leaves the editor action unconsumed, so the default handling
				// still runs.
				return false;
			}
		});

		// 获取传递参数
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// If extras exist but have no "View" key, getInt returns 0; if there are no extras
				// at all, mOpenView keeps its default of -1.
				mOpenView = bundle.getInt("View");
			}
		}
	}

	/**
	 * 点击帮助按钮
	 * 
	 * @param v
	 */
	public void helpClick(View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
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
	 * user login
	 *
	 * @param view
	 *            对象
	 */
	public void LoginBtnClick(View view) {

		String strMobile = mMobileEditView.getText().toString();
		String strPassword = mPasswordEditView.getText().toString();

		// 检查手机号是否为空
		boolean bIsBlank = UtilCheck.paramIsBlank(this, strMobile, R.string.alert_mobile_error);
		// As in the forget flow, the nested checks stop at the first failure and show that check's
		// message.
		if (!bIsBlank) {
			// 检查手机号
			boolean bIsOK = UtilCheck.mobileIsOK(this, strMobile);
			if (bIsOK) {
				// 检查密码是否为空
				bIsBlank = UtilCheck.paramIsBlank(this, strPassword, R.string.password_empty);
				if (!bIsBlank) {
					// 检查密码
					bIsOK = UtilCheck.passwordIsOK(this, strPassword);
					if (bIsOK) {
						boolean isNetworkOk = UtilCheck.networkIsOKEx(this);
						if (isNetworkOk) {
							// 登录
							UtilVolley volley = new UtilVolley(
							this.getApplicationContext());
							volley.requestLogin(loginSuccessListener(),
							loginErrorListener(),
							strMobile, strPassword);
							// The progress dialog is shown after the request is queued; every
							// branch except the success branch closes it.
							progressDlgShow();
						}
					}
				}
			}
		}
	}

	/**
	 * 点击注册按钮
	 * 
	 * @param view
	 */
	public void RegisterBtnClick(View view) {
		Intent intent = new Intent(this, BindingActivity.class);
		// Request code 1 is the value onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	/**
	 * 点击忘记密码按钮
	 * 
	 * @param view
	 */
	public void ForgetBtnClick(View view) {
		Intent intent = new Intent(this, ForgetActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 监听绑定返回的注册成功事件
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 登录成功监听
	 * 
	 * @return
	 */
	private Response.Listener<String> loginSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					// 解析数据包
					APILogin data = new APILogin();
					data.parseJson(response);

					// 状态码
					int nStatus = data.getStatus();

					if (nStatus == APIBase.STATUS_SUCCESS) {
						// 保存用户信息
						UserProvider ur = new UserProvider(LoginActivity.this);
						// The user info from the reply is saved before MainActivity starts, so it
						// is already stored when the next screen opens.
						ur.addUser(data.getUserInfo());

						// 设置访问次数
						AccessLogProvider accessLog = new AccessLogProvider(LoginActivity.this);
						accessLog.updateAppAccessCount();

						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						// 传递要打开的画面
						intent.putExtra("View", mOpenView);
						startActivity(intent);
						finish();

					}
					// token过期
					else if (nStatus == APIBase.STATUS_RELOGIN) {
						progressDlgClose();
						// This dialog can't be cancelled by the back key or an outside touch, so
						// OK is the only way to close it, and OK clears the stored token.
						AlertDialog dlg = new AlertDialog.Builder(LoginActivity.this)
								.setCustomTitle(UtilDlg.getTitle(LoginActivity.this,
										R.string.error_msg_title))
								.setView(UtilDlg.getContent(LoginActivity.this,
										data.getMessages()))
								.setPositiveButton(R.string.btn_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 清除token
												UserProvider ur = new UserProvider(LoginActivity.this);
												ur.clearToken();
											}
										}).create();
						dlg.setCanceledOnTouchOutside(false);
						dlg.setCancelable(false);
						dlg.show();

					} else {
						progressDlgClose();
						new AlertDialog.Builder(LoginActivity.this)
								.setCustomTitle(UtilDlg.getTitle(LoginActivity.this,
										R.string.error_msg_title))
								.setView(UtilDlg.getContent(LoginActivity.this,
										data.getMessages()))
								.setPositiveButton(R.string.btn_ok, null).show();
					}

				} else {
					// A null reply is reported as a network error, not as a time-out.
					progressDlgClose();
					// 网络错误提示
					new AlertDialog.Builder(LoginActivity.this)
							.setCustomTitle(UtilDlg.getTitle(LoginActivity.this,
									R.string.error_msg_title))
							.setView(UtilDlg.getContent(LoginActivity.this,
									R.string.network_error_msg))
							.setPositiveButton(R.string.btn_ok, null).show();
				}
			}
		};
	}

	/**
	 * 重写返回键，关闭推送通知和定位
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Push alarms and location are stopped before super handles the key; the result of super
		// is returned, so the key is not consumed here.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			AeonApplication app = (AeonApplication) this.getApplicationContext();
			app.closePushAlarmMgr();
			app.stopLocation();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 登录失败监听
	 * 
	 * @return
	 */
	private Response.ErrorListener loginErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDlgClose();
				// A transport failure closes the progress dialog, logs the message and shows the
				// time-out text.
				UtilLog.e("loginErrorListener: " + error.getMessage());

				// 显示提示信息框
				new AlertDialog.Builder(LoginActivity.this)
						.setCustomTitle(UtilDlg.getTitle(LoginActivity.this, R.string.error_msg_title))
						.setView(UtilDlg.getContent(LoginActivity.this, R.string.conn_time_out))
						.setPositiveButton(R.string.btn_ok, null).show();

			}
		};
	}

	/**
	 * 触摸按钮监听
	 */
	class TouchListener implements View.OnTouchListener {

		/**
		 * This is the label recolored by this listener; it is set once in the constructor.
		 */
		TextView mTextView;

		/**
		 * 构造函数
		 *
		 * @param textView 文字
		 */
		public TouchListener(TextView textView) {
			// 文字内容
			mTextView = textView;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// 监听手指按下与抬起
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The press color and release color come from resource ids in the drawable group.
				mTextView.setTextColor(getResources().getColor(R.drawable.yellow));
				break;
			case MotionEvent.ACTION_UP:
				// Only ACTION_UP restores white; other actions such as a cancel leave the color
				// unchanged.
				mTextView.setTextColor(getResources().getColor(R.drawable.white));
				break;
			default:
				break;
			}
			// Returning false leaves the touch unconsumed, so the button still handles its own
			// press and click.
			return false;
		}
	}
}
