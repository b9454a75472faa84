/*
 * Runs the splash screen that decides where the app goes at launch. onCreate records display
 * density and reads the optional "View" extra into mOpenView. When online, it asks the server for
 * version info, and the listeners either continue routing or show an update dialog. Routing
 * happens in the no-argument startActivity(), which may itself fire an auto-login request whose
 * listeners pick the next screen. mVersionStatus and the inherited mAlertDlg are shared with
 * onResume, which re-shows the update dialog after the user returns from a download. Key presses
 * are ignored and touches are consumed.
 */
package cn.com.valneren.tlab.ui.welcome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APILogin;
import cn.com.valneren.tlab.api.APIUpVersion;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.db.AccessLogProvider;
import cn.com.valneren.tlab.db.SystemProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.download.FileDownActivity;
import cn.com.valneren.tlab.ui.guide.GuideActivity;
import cn.com.valneren.tlab.ui.login.LoginActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilDlg;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilUpdateURLs;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity{
	/**
	 * The three states that mVersionStatus moves through. The field starts at 0, which equals
	 * VERSION_NOTDOWNLOAD, so onResume shows nothing until the version check has set a status.
	 */
	private static int VERSION_NOTDOWNLOAD = 0;
	private static int VERSION_NEEDDOWNLOAD = 1;
	private static int VERSION_MUSTDOWNLOAD = 2;
	
	private APIUpVersion mApiUpVersion;
	private int mVersionStatus;
	/**
	 * Stays -1 when the launch intent has no extras. If there are extras but no "View" key,
	 * Bundle.getInt returns 0 instead. The value is forwarded as "View" to whichever screen opens
	 * next.
	 */
	private int mOpenView = -1; // 欢迎页面判断
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Must follow requestWindowFeature, because window features have to be requested before
		// any content is set.
		setContentView(R.layout.activity_welcome);
		
		AeonApplication app = (AeonApplication) getApplicationContext();
		// Only when the application's debug flag is set, this logs the channel metadata and the
		// API root URL. A NameNotFoundException is printed and startup carries on.
		if (app.FOR_DEBUG) {
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
						getPackageName(), PackageManager.GET_META_DATA);
				String appChannelId = appInfo.metaData.getString("UMENG_CHANNEL");
				UtilLog.i(String.format("当前app的渠道id为 -> %s", appChannelId));
				
				UtilLog.i(String.format("API ROOT URL -> %s", getString(R.string.API_ROOT_URL_STRING)));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// 获取当前设备的坐标
		app.startLocation();
		
		// 获取屏幕密度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		int densityDpi = metric.densityDpi;
		app.setDensityDpi(densityDpi);
		// The density is handed to the application so it can choose the image suffix that later
		// image loads use.
		app.setImageSuffix(densityDpi);
		
		// 接收启动应用程序的参数
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// 启动时指定打开的页面
				mOpenView = bundle.getInt("View");
			}
		}
		
		// 友盟分析
		MobclickAgent.openActivityDurationTrack(false);
		
		// 检查网络状况
		if (UtilCheck.networkIsOK(this)) {
			// 检测应用程序是否需要升级
			UtilVolley volley = new UtilVolley(getApplicationContext());
			// The request is asynchronous, so onCreate returns at once. The success or error
			// listener then continues the flow.
			volley.requestUpVersion(upVersionSuccessListener(), upVersionErrorListener());
		} else {
			// 启动下一页面
			startActivity();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		
		// A null mAlertDlg means no update dialog is open. After OK launches FileDownActivity and
		// clears the field, coming back here rebuilds the dialog, so a forced update cannot be
		// skipped by returning.
		if (mAlertDlg == null) {
			if (mVersionStatus == VERSION_NEEDDOWNLOAD) {
				downloadNewAPK(false);
			} else if (mVersionStatus == VERSION_MUSTDOWNLOAD) {
				downloadNewAPK(true);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's default key handling is skipped for
		// every key.
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reports every touch that reaches the activity as handled.
		return true;
	}
	
	// 启动Activity
	public void startActivity() {
		SystemProvider tableSystem = new SystemProvider(this);
		boolean showGuide = tableSystem.queryShowGuideFlag();
		// 判断Guide页面显示
		if (!showGuide) {
			UserProvider tableUser = new UserProvider(this);
			String userToken = tableUser.getUserToken();
			// Assumes getUserToken returns a non-null string; an empty string means the user is
			// logged out.
			if (userToken.length() != 0) {
				if (!UtilCheck.networkIsOK(this)) {
					// 更新应用程序启动次数
					AccessLogProvider tableLog = new AccessLogProvider(this);
					tableLog.updateAppAccessCount();
					
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("View", mOpenView);
					startActivity(intent);
					finish();
				} else {
					// 执行自动登录
					UtilVolley volley = new UtilVolley(getApplicationContext());
					volley.requestAutoLogin(autoLoginSuccessListener(), autoLoginErrorListener());
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("View", mOpenView);
				startActivity(intent);
				finish();
			}
		} else {
			Intent intent = new Intent(this, GuideActivity.class);
			intent.putExtra("View", mOpenView);
			startActivity(intent);
			finish();
		}
	}
	
	//----------------------------------------------------------------------------------------------
	// 检测应用程序是否需要升级
	private Response.Listener<String> upVersionSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					mApiUpVersion = new APIUpVersion();
					mApiUpVersion.parseJson(response);
					
					if (mApiUpVersion.getStatus() == 200) {
						// 将检测结果插入表中
						SystemProvider tableSystem = new SystemProvider(WelcomeActivity.this);
						// The server's version info is stored before the comparison, whichever
						// branch then runs.
						tableSystem.updateVersion(mApiUpVersion.getVersionInfo());
						
						int nAPKVersion = 0;
						int nServerMinVersion = 0;
						int nServerVersion = 0;
						
						// 获取当前APK的版本号
						PackageManager pm = getPackageManager();
						try {
							PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
							// If the package lookup fails, nAPKVersion stays 0, so any nonzero
							// server version leads to an update prompt.
							nAPKVersion = getVersion(pi.versionName);
						} catch (PackageManager.NameNotFoundException e) {
							UtilLog.e(e.getMessage());
						}
						
						// 获取服务器下载的最低版本号
						nServerMinVersion = getVersion(mApiUpVersion.getVersionInfo().getAppAndroidMinVersion());
						// 获取服务器下载的版本号
						nServerVersion = getVersion(mApiUpVersion.getVersionInfo().getAppAndroidVersion());
						
						// 检测应用程序是否需要下载
						// 当前版本号不低于服务器时
						if (nAPKVersion >= nServerVersion) {
							mVersionStatus = VERSION_NOTDOWNLOAD;
							startActivity();
						} else if (nAPKVersion < nServerVersion){
							if (nAPKVersion >= nServerMinVersion) {
								mVersionStatus = VERSION_NEEDDOWNLOAD;
								downloadNewAPK(false);
							} else {
								mVersionStatus = VERSION_MUSTDOWNLOAD;
								downloadNewAPK(true);
							}
						}
					} else {
						// 启动下一页面
						startActivity();
					}
				}
			}
		};
	}
	
	// 显示版本更新对话框
	private void downloadNewAPK(boolean bMust) {
		// The forced dialog offers only OK, so routing never continues from it. The optional
		// dialog adds Cancel, which carries on with normal routing.
		if (bMust) {
			mAlertDlg = new AlertDialog.Builder(this)
				.setTitle(R.string.version_update)
				.setMessage(mApiUpVersion.getVersionInfo().getAppAndroidUpdateInfo())
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(WelcomeActivity.this, FileDownActivity.class);
						intent.putExtra("APKURL", 
								UtilUpdateURLs.getUpdateURLs(WelcomeActivity.this,
										mApiUpVersion.getVersionInfo().getAppAndroidUpdateurl()));
						startActivity(intent);
						// Clearing the field lets onResume rebuild the dialog when the user
						// returns from FileDownActivity.
						mAlertDlg.dismiss();
						mAlertDlg = null;
					}
				}).create();
		} else {
			mAlertDlg = new AlertDialog.Builder(this)
				.setTitle(R.string.version_update)
				.setMessage(mApiUpVersion.getVersionInfo().getAppAndroidUpdateInfo())
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(WelcomeActivity.this, FileDownActivity.class);
						intent.putExtra("APKURL", 
								UtilUpdateURLs.getUpdateURLs(WelcomeActivity.this,
										mApiUpVersion.getVersionInfo().getAppAndroidUpdateurl()));
						startActivity(intent);
						mAlertDlg.dismiss();
						mAlertDlg = null;
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity();
						mAlertDlg.dismiss();
						mAlertDlg = null;
					}
				}).create();
		}
	
		// Made non-cancelable, so it can only be closed through its buttons.
		mAlertDlg.setCanceledOnTouchOutside(false);
		mAlertDlg.setCancelable(false);
		mAlertDlg.show();
	}
	
	private Response.ErrorListener upVersionErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// If the version request fails, startup goes on without any update check.
				UtilLog.e("upVersionErrorListener: " + error.getMessage());
				
				// 启动下一页面
				startActivity();
			}
		};
	}
	
	//----------------------------------------------------------------------------------------------
	// 处理自动登录
	private Response.Listener<String> autoLoginSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					APILogin api = new APILogin();
					api.parseJson(response);
					int nStatus = api.getStatus();
					// On success the returned user info is saved, the launch is counted and
					// MainActivity opens.
					if (nStatus == APIBase.STATUS_SUCCESS) {
						// 更新用户信息
						UserProvider tableUser = new UserProvider(WelcomeActivity.this);
						tableUser.addUser(api.getUserInfo());
						
						// 更新应用程序启动次数
						AccessLogProvider tableLog = new AccessLogProvider(WelcomeActivity.this);
						tableLog.updateAppAccessCount();
						
						Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
						intent.putExtra("View", mOpenView);
						startActivity(intent);
						finish();
					} else if (nStatus == APIBase.STATUS_RELOGIN) {
						AlertDialog dlg;
						dlg = new AlertDialog.Builder(WelcomeActivity.this)
							.setCustomTitle(UtilDlg.getTitle(WelcomeActivity.this, R.string.error_msg_title))
							.setView(UtilDlg.getContent(WelcomeActivity.this, api.getMessages()))
							.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									UserProvider tableUser = new UserProvider(WelcomeActivity.this);
									tableUser.clearToken();
									
									Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
									intent.putExtra("View", mOpenView);
									startActivity(intent);
									finish();
								}
						}).create();
						dlg.setCanceledOnTouchOutside(false);
						dlg.setCancelable(false);
						dlg.show();
					} else {
						// Any other status, like a null response below, sends the user to
						// LoginActivity while the token stays stored.
						Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
						intent.putExtra("View", mOpenView);
						startActivity(intent);
						finish();
					}
				} else {
					Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
					intent.putExtra("View", mOpenView);
					startActivity(intent);
					finish();
				}
			}
		};
	}
	
	private Response.ErrorListener autoLoginErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure during auto-login is handled like being offline: the launch is
				// counted and MainActivity opens with the existing token.
				UtilLog.e("loginErrorListener: " + error.getMessage());
				
				// 更新应用程序启动次数
				AccessLogProvider tableLog = new AccessLogProvider(WelcomeActivity.this);
				tableLog.updateAppAccessCount();
				
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				intent.putExtra("View", mOpenView);
				startActivity(intent);
				finish();
			}
		};
	}
	
	//-----------------------------------------------------------------------------------------------
	// 将版本名转换为整型
	public static int getVersion(String strVersionName) {
		int nVersion = 0;
		String strVersion = "";
		String[] strList = strVersionName.split("\\.");
		if (strList.length == 3) {
			for (String string : strList) {
				if (string.length() == 1) {
					strVersion += "0" + string;
				} else if (string.length() == 2) {
					strVersion += string;
				}
			}
		}
		
		try {
			// An empty strVersion also lands in the catch and returns 0.
			nVersion = Integer.parseInt(strVersion);
		} catch (NumberFormatException e) {
			// 格式不正确时返回0
		}
		
		return nVersion;
	}
}
