/*
 * Binds a member card to a mobile number and creates an account. The user enters a card number, a
 * card date chosen in SelectDateDlgActivity, a mobile number, an SMS code, a password, agreement
 * to the terms and a shop from a spinner, and these are then posted through UtilVolley. The shop
 * list comes from ShopProvider's database. If that list is empty and the network is up,
 * UtilLocation posts a fix to MyHandler, which requests the list from the server; on success the
 * list is shown and cached. Sending an SMS code starts the TimeButton countdown, and each failure
 * path stops it. A successful registration stores the user, opens MainActivity and finishes with
 * RESULT_OK.
 */
package cn.com.valneren.tlab.ui.binding;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APIRegister;
import cn.com.valneren.tlab.api.APIShopList;
import cn.com.valneren.tlab.api.APIValidate;
import cn.com.valneren.tlab.api.ShopInfo;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.common.SelectDateDlgActivity;
import cn.com.valneren.tlab.common.TimeButton;
import cn.com.valneren.tlab.db.AccessLogProvider;
import cn.com.valneren.tlab.db.ShopProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.ui.card.CardActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.com.valneren.tlab.ui.service.ServiceActivity;
import cn.com.valneren.tlab.ui.view.TipDialog;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilDlg;
import cn.com.valneren.tlab.utils.UtilLocation;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilNetwork;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses members inherited from BaseActivity: setTitleBar, progressDlgShow, progressDlgClose,
 * moveToLogin, getFocusAndShowSoftInput, and the fields mViewOpen and mAlertDlg.
 */
public class BindingActivity extends BaseActivity {
	private CheckBox mAgreeCheckBox;
	private EditText mCardIdEditText;
	private EditText mCardDateYearEditText;
	private EditText mCardDateMonthEditText;
	private EditText mCardDateDayEditText;
	private EditText mMobileEditText;
	private EditText mValiNumEditText;
	private EditText mUserPasswordEditText;
	private TimeButton mValiNumButton;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Shop names in the same order as mShopInfoList, so a spinner position indexes both.
	 */
	private String[] mShopList;
	/**
	 * Filled from the database in onCreate, and replaced when the server returns a list.
	 */
	private List<ShopInfo> mShopInfoList;
	/**
	 * Written only by SpinnerSelectedListener and sent as the last field of the registration
	 * request.
	 */
	private String strShopId;
	private Spinner mSpinner;
	
	/**
	 * Created with the activity and handed to UtilLocation, which reports the location fix through
	 * it.
	 */
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Static, and holding only a WeakReference, so a queued message does not keep a finished
	 * activity reachable.
	 */
	static class MyHandler extends Handler {
		WeakReference<BindingActivity> mActivity;

		MyHandler(BindingActivity activity) {
			mActivity = new WeakReference<BindingActivity>(activity);
		}
	
		@Override
		public void handleMessage(Message msg) {
			// Null once the activity has been garbage collected; the message is then dropped.
			BindingActivity theActivity = mActivity.get();
			// 画面已被回收时不再请求
			if (theActivity == null)
				return;
			
			// 获得经纬度
			Bundle bundle = msg.getData();
			double latitude, longitude;

			// Only the location message starts a request; every message still reaches
			// super.handleMessage.
			switch (msg.what) {
			// 定位完成
			case UtilLocation.MSG_TYPE_LOCATION:
				latitude = bundle.getDouble("Latitude");
				longitude = bundle.getDouble("Longitude");
				// Built on the application context, not the activity.
				UtilVolley volley = new UtilVolley(theActivity.getApplicationContext());
				volley.requestShopList(theActivity.shopListSuccessListener(),
						theActivity.shopListErrorListener(), latitude,
						longitude);
				break;
			}
			super.handleMessage(msg);
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_binding);
		super.setTitleBar(R.string.titlebar_binding_title, R.drawable.back_btn);
		
		// Shown on every creation of the screen, including re-creation.
		TipDialog tipDialog = new TipDialog(this, R.style.Dialog_Register, R.string.tip_register_content);
		tipDialog.show();

		// 获得控件对象
		mSpinner = (Spinner) findViewById(R.id.door_list);
		mCardIdEditText = (EditText) findViewById(R.id.card_id);
		mCardDateYearEditText = (EditText) findViewById(R.id.card_date_year);
		// The three date fields share this behaviour: TYPE_NULL keeps the keyboard closed, and
		// gaining focus opens the date picker instead.
		mCardDateYearEditText.setOnFocusChangeListener(new OnDateFocusChangeListener());
		mCardDateYearEditText.setInputType(InputType.TYPE_NULL);
		mCardDateMonthEditText = (EditText) findViewById(R.id.card_date_month);
		mCardDateMonthEditText.setOnFocusChangeListener(new OnDateFocusChangeListener());
		mCardDateMonthEditText.setInputType(InputType.TYPE_NULL);
		mCardDateDayEditText = (EditText) findViewById(R.id.card_date_day);
		mCardDateDayEditText.setOnFocusChangeListener(new OnDateFocusChangeListener());
		mCardDateDayEditText.setInputType(InputType.TYPE_NULL);
		mMobileEditText = (EditText) findViewById(R.id.mobile);
		mValiNumEditText = (EditText) findViewById(R.id.valinum);
		mUserPasswordEditText = (EditText) findViewById(R.id.user_password);
		mAgreeCheckBox = (CheckBox) findViewById(R.id.agree);
		mValiNumButton = (TimeButton) findViewById(R.id.valinum_btn);
		// Passes the saved state on to the countdown button.
		mValiNumButton.onCreate(savedInstanceState);
		
		// "0000" marks that no date has been chosen; OnDateFocusChangeListener and
		// Register2BtnClick both test for it.
		mCardDateYearEditText.setText("0000");
		mCardDateMonthEditText.setText("00");
		mCardDateDayEditText.setText("00");
		
		// 读取数据库，查看数据库是否有shoplist，如果没有再重新获取
		mShopInfoList = new ShopProvider(this).getShopList();
		// A cached list is shown with no network or location request.
		if (mShopInfoList.size() > 0) {
			showShopList();
		} else {
			// With no connection nothing is requested and the spinner is never filled.
			boolean bSuccess = UtilNetwork.isConnect(this);
			if (bSuccess) {
				// 获得所在城市与经纬度
				UtilLocation utilLocation = new UtilLocation();
				utilLocation.requestLocation(this, mHandler);
				// Closed by whichever shop list listener runs.
				progressDlgShow();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Session tracking for the analytics agent, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 获得/更新所有的门店的list放到spinner控件里
	public void showShopList() {
		// An empty list leaves the spinner's adapter and visibility as they were.
		if (mShopInfoList.size() > 0) {
			// 取出所有的门店名称，放到spinner列表里
			ArrayList<String> shopNameList = new ArrayList<String>();
			for (ShopInfo item : mShopInfoList) {
				shopNameList.add(item.getShopName());
			}
			// toArray keeps list order, so mShopList[i] is the name of mShopInfoList.get(i).
			mShopList = new String[shopNameList.size()];
			shopNameList.toArray(mShopList);
			// 将可选内容放在数据源中
			mAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner, mShopList);
			// 设置mySpinner的展开样式
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			// 将适配器与mySpinner下拉框联系起来
			mSpinner.setAdapter(mAdapter);
			// 这里是下拉框点击相应事件
			mSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
			mSpinner.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * spinner下拉菜单事件
	 * 
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// 将所选mySpinner的值存入曾
			BindingActivity.this.strShopId = mShopInfoList.get(position).getShopId();

		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// 同意使用条款
	public void selectAgree(View v) {
		// Flips the checkbox, so tapping the surrounding view toggles agreement too.
		if (mAgreeCheckBox.isChecked()) {
			mAgreeCheckBox.setChecked(false);
		} else {
			mAgreeCheckBox.setChecked(true);
		}
	}

	public void valiNumClick(View v) {
		String strMobile = mMobileEditText.getText().toString();
		boolean bIsBlank = UtilCheck.paramIsBlank(this, strMobile,
				R.string.alert_mobile_error);
		// A blank or badly formed number sends nothing and starts no countdown.
		if (!bIsBlank) {
			boolean bMobileOK = UtilCheck.mobileIsOK(this, strMobile);
			if (bMobileOK) {
				AeonApplication app = (AeonApplication) getApplicationContext();
				// Countdown length comes from the application; the validate listeners stop it on
				// any failure.
				mValiNumButton.setCountDown(app.getValiNumCountDown());
				UtilVolley volley = new UtilVolley(getApplicationContext());
				// The last argument, 1, is passed through unchanged to the validation request.
				volley.requestValidate(validateSuccessListener(),
						validateErrorListener(), strMobile, 1);
			}
		}
	}

	public void memberCardClick(View v) {
		Intent intent = new Intent(this, CardActivity.class);
		startActivity(intent);
	}

	public void passwordHelpClick(View v) {
		// The same password help text is also shown when the password is left empty in
		// Register2BtnClick.
		new AlertDialog.Builder(this)
				.setCustomTitle(UtilDlg.getTitle(this, R.string.system_msg_title))
				.setView(UtilDlg.getContent(this, R.string.password_help))
				.setPositiveButton(R.string.btn_ok, null).show();
	}

	// 点击服务条款看
	public void ClauseBtnClick(View v) {
		Intent intent = new Intent(this, ServiceActivity.class);
		startActivity(intent);
	}

	// 点击下一步
	public void Register2BtnClick(View v) {

		String strCardId = mCardIdEditText.getText().toString();
		String strCardYearDate = mCardDateYearEditText.getText().toString();
		String strCardMonthDate = mCardDateMonthEditText.getText().toString();
		String strCardDayDate = mCardDateDayEditText.getText().toString();
		String strMobile = mMobileEditText.getText().toString();
		String strValiNum = mValiNumEditText.getText().toString();
		// strShopId是取的spinner控件 strShopId
		// 密码
		String strUserPassword = mUserPasswordEditText.getText().toString();
		// 卡上的日期
		String strCardDate = strCardYearDate + strCardMonthDate + strCardDayDate;

		// 卡号
		if (!UtilCheck.paramIsBlank(this, strCardId, R.string.alert_cardid_blank)) {
			
			// 卡上的日期
			if (strCardYearDate == null || strCardYearDate.equals("0000")) {
				// The year still showing the "0000" placeholder means the picker was never
				// completed.
				new AlertDialog.Builder(this)
					.setCustomTitle(UtilDlg.getTitle(this, R.string.error_msg_title))
					.setView(UtilDlg.getContent(this, R.string.alert_carddate_blank))
					.setPositiveButton(R.string.btn_ok, null).show();
				return;
			}
		
			// 手机号
			if (!UtilCheck.paramIsBlank(this, strMobile, R.string.alert_mobile_error)) {
				// 手机号的格式是否正确
				boolean bMobileOK = UtilCheck.mobileIsOK(this, strMobile);
				// 短信验证码
				if (bMobileOK) {
					if (!UtilCheck.paramIsBlank(this, strValiNum, R.string.alert_vali_num_blank)) {
						// 密码
						if (strUserPassword == null || "".equals(strUserPassword)) {
							// An empty password gets the password rules text rather than a
							// separate error.
							new AlertDialog.Builder(this)
									.setCustomTitle(UtilDlg.getTitle(this, R.string.error_msg_title))
									.setView(UtilDlg.getContent(this, R.string.password_help))
									.setPositiveButton(R.string.btn_ok, null).show();
							return;
						}
						// 检查密码的格式是否符合
						boolean bPasswordOK = UtilCheck.passwordIsOK(this, strUserPassword);
						if (bPasswordOK) {
							// 是否同意
							boolean bAgree = mAgreeCheckBox.isChecked();
							if (!bAgree) {
								new AlertDialog.Builder(this)
										.setCustomTitle(UtilDlg.getTitle(this, R.string.error_msg_title))
										.setView(UtilDlg.getContent(this, R.string.alert_agree))
										.setPositiveButton(R.string.btn_ok, null).show();
							} else {
								// 验证网络是否连接可以注册的方法
								boolean bConn = UtilCheck.networkIsOKEx(this);
								if (bConn) {
									// 开始注册
									UtilVolley volley = new UtilVolley(getApplicationContext());
									volley.requestRegister(bindingSuccessListener(),
											bindingErrorListener(),
											strCardId,
											strMobile,
											strValiNum,
											strCardDate,
											strUserPassword,
											strShopId);
									// Closed by bindingSuccessListener or bindingErrorListener.
									progressDlgShow();
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void titleBarButtonClick(View v) {
		// Leaving by the title bar reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		finish();
	}

	//获得Focus并显示软键盘
	public void getFocusCardId(View v) {
		getFocusAndShowSoftInput(mCardIdEditText);
	}

	public void getFocusCardDate(View v) {
		// Focuses the day field, whose focus listener then opens the date picker.
		getFocusAndShowSoftInput(mCardDateDayEditText);
	}

	public void getFocusMobile(View v) {
		getFocusAndShowSoftInput(mMobileEditText);
	}
	
	public void getFocusValinum(View v) {
		getFocusAndShowSoftInput(mValiNumEditText);
	}

	public void getFocusPass(View v) {
		getFocusAndShowSoftInput(mUserPasswordEditText);
	}


	// *
	// 获取门店列表成功
	// *
	private Response.Listener<String> shopListSuccessListener() {
		// Closes the progress dialog first, so it goes away even for a null response or an
		// unhandled status.
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progressDlgClose();
				if (response != null) {
					APIShopList apiShopList = new APIShopList();
					int nStatus = apiShopList.parseJson(response);
					// 200 means the list was parsed and is shown, then cached in the database. 600
					// sends the user to login.
					if(nStatus == APIBase.STATUS_SUCCESS) {
						// The server list replaces the cached one before the spinner is rebuilt.
						mShopInfoList = apiShopList.getShopInfoList();
						showShopList();
						
						// 写入数据库
						new ShopProvider(BindingActivity.this).addShopList(mShopInfoList);
					} else if (nStatus == APIBase.STATUS_RELOGIN) {
						moveToLogin(BindingActivity.this, apiShopList.getMessages());
					}
				}
			}
		};
	}

	// *
	// 获取门店列表错误
	// *
	private Response.ErrorListener shopListErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDlgClose();
				// Only logged; the spinner stays unfilled and the user gets no message.
				UtilLog.e("shopListErrorListener: " + error.getMessage());
			}
		};
	}

	// *
	// 短信发送成功
	// *
	private Response.Listener<String> validateSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A null response leaves the countdown running.
				if (response != null) {
					APIValidate apiValidate = new APIValidate();
					apiValidate.parseJson(response);
					int nStatus = apiValidate.getStatus();

					// mViewOpen gates every dialog, so none is built while the screen is not open.
					if (mViewOpen) {
						if (nStatus == APIBase.STATUS_SUCCESS) {
							// 发送成功显示提示对话框
							mAlertDlg = new AlertDialog.Builder(BindingActivity.this)
											.setCustomTitle(UtilDlg.getTitle(BindingActivity.this, R.string.system_msg_title))
											.setView(UtilDlg.getContent(BindingActivity.this, R.string.alert_vali_num_ok))
											.setPositiveButton(R.string.btn_ok, null)
											.create();
							// Kept in mAlertDlg rather than shown anonymously like the other
							// dialogs.
							mAlertDlg.show();
						} else if (nStatus == APIBase.STATUS_RELOGIN) {
							mValiNumButton.stopTimer();
							moveToLogin(BindingActivity.this, apiValidate.getMessages());
						} else {
							// 发送失败停止计时器，显示对话框
							mValiNumButton.stopTimer();
							mAlertDlg = new AlertDialog.Builder(BindingActivity.this)
											.setCustomTitle(UtilDlg.getTitle(BindingActivity.this, R.string.error_msg_title))
											.setView(UtilDlg.getContent(BindingActivity.this,apiValidate.getMessages()))
											.setPositiveButton(R.string.btn_ok, null)
											.create();
							mAlertDlg.show();
						}
					} else if (nStatus != APIBase.STATUS_SUCCESS) {
						// The screen is closed, but a failed send still stops its countdown.
						mValiNumButton.stopTimer();
					}
				}
			}
		};
	}

	// *
	// 短信发送错误
	// *
	private Response.ErrorListener validateErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.e("validateErrorListener: " + error.getMessage());

				// Stopped before the isFinishing check, so the button is released even when no
				// dialog can be shown.
				mValiNumButton.stopTimer();
				// 判断Activity是否处于结束状态，防止message起不来时出现异常
				if (!isFinishing()) {
					new AlertDialog.Builder(BindingActivity.this)
							.setCustomTitle(UtilDlg.getTitle(BindingActivity.this, R.string.error_msg_title))
							.setView(UtilDlg.getContent(BindingActivity.this, R.string.conn_time_out))
							.setPositiveButton(R.string.btn_ok, null)
							.show();
				}
			}
		};
	}

	// *
	// 提交注册信息成功
	// *
	private Response.Listener<String> bindingSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Closed before any status check, on every response.
				progressDlgClose();

				if (response != null) {
					APIRegister apiRegister = new APIRegister();
					int nStatus = apiRegister.parseJson(response);

					// Unlike validateSuccessListener, nothing at all happens when the screen is
					// closed, and the timer is left running even on failure.
					if (mViewOpen) {
						if (nStatus == APIBase.STATUS_SUCCESS) {
							// 保存数据库
							new UserProvider(BindingActivity.this).addUser(apiRegister.getUserInfo());
							// APP到达效率自加1
							new AccessLogProvider(BindingActivity.this).updateAppAccessCount();

							Intent intent = new Intent(BindingActivity.this, MainActivity.class);
							// Tells MainActivity to open its coupon view.
							intent.putExtra("View", MainActivity.VIEW_COUPON);
							startActivity(intent);
							// Set before finish so the caller receives RESULT_OK.
							setResult(RESULT_OK);
							finish();

						} else if(nStatus == APIBase.STATUS_RELOGIN) {
							mValiNumButton.stopTimer();
							moveToLogin(BindingActivity.this, apiRegister.getMessages());
						} else {
							// 注册失败，停止计时器，显示对话框
							mValiNumButton.stopTimer();
							new AlertDialog.Builder(BindingActivity.this)
									.setCustomTitle(UtilDlg.getTitle(BindingActivity.this, R.string.error_msg_title))
									.setView(UtilDlg.getContent(BindingActivity.this, apiRegister.getMessages()))
									.setPositiveButton(R.string.btn_ok, null).show();
						}
					}
				}
			}
		};
	}

	// *
	// 提交注册信息错误
	// *
	private Response.ErrorListener bindingErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.e("bindingErrorListener: " + error.getMessage());

				progressDlgClose();
				// A network failure on submit releases the SMS button, so a new code can be
				// requested.
				mValiNumButton.stopTimer();
				// 判断Activity是否处于结束状态，防止message起不来时出现异常
				if (!isFinishing()) {
					new AlertDialog.Builder(BindingActivity.this)
							.setCustomTitle(UtilDlg.getTitle(BindingActivity.this, R.string.error_msg_title))
							.setView(UtilDlg.getContent(BindingActivity.this, R.string.conn_time_out))
							.setPositiveButton(R.string.btn_ok, null).show();
				}
			}
		};
	}

	/**
	 * One new instance per date field; each reads all three fields, so focusing any of them opens
	 * the picker with the full date.
	 */
	public class OnDateFocusChangeListener implements View.OnFocusChangeListener {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			  if (hasFocus){
				  // -1 is sent when there is no date to preselect.
				  int year = -1;
				  int month = -1;
				  int day = -1;
				  
					String strDate = mCardDateYearEditText.getText().toString();
					// The placeholder year skips parsing. If month fails to parse after year
					// succeeds, year keeps its value while month and day stay -1.
					if (strDate != null && !strDate.equals("0000")) {
						try {
							year = Integer.parseInt(strDate);
							month = Integer.parseInt(mCardDateMonthEditText.getText().toString());
							day = Integer.parseInt(mCardDateDayEditText.getText().toString());
						} catch (NumberFormatException e) {							
						}
					}
					
				  Intent intent=new Intent();
				  intent.setClass(BindingActivity.this, SelectDateDlgActivity.class);
				  // 将年月日传给SelectDateDlgActivity
				  intent.putExtra("year", year);
				  intent.putExtra("month", month);
				  intent.putExtra("day", day);

				  // Request code 0 is the only code onActivityResult handles.
				  startActivityForResult(intent, 0);
			  }
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick from request 0 updates the fields.
		if(requestCode == 0 && resultCode == RESULT_OK) {			
			Bundle listBundle = data.getExtras();
			// An empty extras bundle leaves the fields and focus unchanged.
			if(!listBundle.isEmpty()) {
				int nYear  = listBundle.getInt("year");
				int nMonth = listBundle.getInt("month");
				int nDay   = listBundle.getInt("day");
				// 显示选择的日期
				mCardDateYearEditText.setText("" + nYear);
				if(nMonth < 10) {
					mCardDateMonthEditText.setText("0" + nMonth);					
				} else {
					mCardDateMonthEditText.setText("" + nMonth);					
				}
				if(nDay < 10) {
					mCardDateDayEditText.setText("0" + nDay);					
				} else {
					mCardDateDayEditText.setText("" + nDay);					
				}
				
				// 完成以后让焦点落到手机号位置
				getFocusAndShowSoftInput(mMobileEditText);
			}
		} else if(requestCode == 0 && resultCode == RESULT_CANCELED){
			// 完成以后让焦点落到手机号位置
			getFocusAndShowSoftInput(mMobileEditText);
		}
	}
}
