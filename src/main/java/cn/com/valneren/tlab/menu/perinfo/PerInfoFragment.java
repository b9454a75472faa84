/*
 * Runs a personal-info screen with two tabs: base info (card number, phone, password, verification
 * code, store choice) and coupon figures. The view is built from the local SQLite user table, then
 * initData asks the server for coupon figures, or shows stored ones when offline. It fills the
 * store spinner from the local shop table, or, when that table is empty and a network is up, asks
 * for a location whose reply in MyHandler triggers a store-list request. Saving checks the inputs
 * and sends a modify request carrying strShopId. On success the store and phone are written back
 * to SQLite. Volley callbacks share mShopInfoList and strShopId with the spinner listener.
 */
package cn.com.valneren.tlab.menu.perinfo;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APIBuyInfo;
import cn.com.valneren.tlab.api.APIModify;
import cn.com.valneren.tlab.api.APIShopList;
import cn.com.valneren.tlab.api.APIValidate;
import cn.com.valneren.tlab.api.ShopInfo;
import cn.com.valneren.tlab.api.UserInfo;
import cn.com.valneren.tlab.common.BaseFragment;
import cn.com.valneren.tlab.common.TimeButton;
import cn.com.valneren.tlab.db.ShopProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.ui.main.AeonApplication;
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
 * 个人信息
 */
public class PerInfoFragment extends BaseFragment {

    // 基本信息
    private TextView        mBaseTextView;          // 基本信息文字
    /**
     * Shows the card number split into groups of four, built in onCreateView.
     */
    private TextView        mBaseCardTextView;		// 卡号一栏中店号一栏
    private EditText        mBasePhoneEditText;	    // 基本信息手机号输入
    private EditText        mBasePasswordTextView;	// 基本信息密码输入
    private EditText		mBaseValiNumTextView;	// 基本信息验证码输入
    private TextView        mBasePhoneShowTextView;	// 基本信息手机号显示
    private TimeButton      mValiNumButton;         // 基本信息验证码获取按钮

    // 优惠券
    private TextView		mCouponTextView;		// 优惠券文字
    private TextView		mCouponCardTextView;	// 卡号一栏中店号一栏
    private TextView		mCouponNoUseCountTextView;	// 可用优惠券张数一栏中张数
    private TextView		mCouponUsedCountTextView;    // 已使用优惠券张数一栏中张数
    private TextView		mCouponSaveMoneyTextView;    // 节约金额一栏中金额

    private List<ShopInfo>  mShopInfoList;          // 门店信息列表
    private Spinner         mDoorSpinner;           // 选择门店下拉列表
    private String[]        mShopList;              // 门店一览
    private ArrayAdapter<String>  mAdapter;         // 门店列表适配器
    /**
     * Set from SQLite in showShopList and replaced on each spinner selection. It is sent with the
     * save request and stored locally once that succeeds. It stays null until showShopList runs
     * with a non-empty list.
     */
    private String          strShopId;              // 选择的门店ID
    private RelativeLayout  mBaseLayout;            // 基本信息内容布局
    private RelativeLayout  mCouponLayout;          // 优惠券内容布局
    /**
     * Boxed Boolean set true in onCreateView; the tab click handlers unbox it, so they rely on
     * onCreateView having run first.
     */
    private Boolean         mShowBaseTab;           // 当前显示的是基本信息

    /**
     * The handler keeps only a weak reference to this fragment, so a pending location message does
     * not hold the fragment in memory.
     */
    private MyHandler mHandler = new MyHandler(this);

    // 视图已创建时才显示
    @Override
    public void showFragment() {
        // Until onCreateView has assigned mView, a call here does nothing.
        if (mView != null) {
            super.showFragment();
        }
    }

    // Called to do first-time initialization of the fragment.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.menu_perinfo, container, false);

        super.setTitleBar(R.string.titlebar_perinfo_title);
        super.setTitleBarRightButton(R.string.perinfo_base_save, 0);
        super.showNotify();

        this.mBaseTextView = (TextView) mView.findViewById(R.id.perinfo_base);
        this.mCouponTextView = (TextView) mView.findViewById(R.id.perinfo_coupon);
        this.mBaseLayout = (RelativeLayout) mView.findViewById(R.id.perinfo_base_rl);
        this.mCouponLayout = (RelativeLayout) mView.findViewById(R.id.perinfo_coupon_rl);

        this.mBaseCardTextView = (TextView) mView.findViewById(R.id.perinfo_base_card);
        this.mBasePhoneEditText = (EditText) mView.findViewById(R.id.perinfo_base_phone);
        this.mBasePhoneShowTextView = (TextView) mView.findViewById(R.id.perinfo_base_phone_show);
        this.mBasePasswordTextView =(EditText) mView.findViewById(R.id.perinfo_password);
        this.mBaseValiNumTextView =(EditText) mView.findViewById(R.id.perinfo_base_phone_code);
        this.mValiNumButton = (TimeButton) mView.findViewById(R.id.valinum_btn);
        mValiNumButton.onCreate(savedInstanceState);

        this.mCouponCardTextView = (TextView) mView.findViewById(R.id.perinfo_coupon_card);
        this.mCouponNoUseCountTextView = (TextView) mView.findViewById(R.id.perinfo_coupon_count_nouse);
        this.mCouponUsedCountTextView  = (TextView) mView.findViewById(R.id.perinfo_coupon_count_used);
        this.mCouponSaveMoneyTextView  = (TextView) mView.findViewById(R.id.perinfo_coupon_save_money);
        
        // The base tab starts as the visible one; this matches the guards in PerinfoBaseClick and
        // PerinfoCouponClick.
        mShowBaseTab = true;

        // 选择门店下拉列表
        this.mDoorSpinner = (Spinner) mView.findViewById(R.id.perinfo_door_card);

        // Sqlite
        UserProvider tableUser = new UserProvider(getActivity());

        // 门卡号一栏
        String cardId = tableUser.getUserCardId();
        // Groups of four come from the loop; the remainder is appended after it. For "1234567890":
        // the limit is 7, so i=0 gives "1234 " and i=4 gives "5678 ". The loop stops at i=8 and
        // "90" is appended, giving "1234 5678 90". For an 8-character number the result ends in a
        // trailing space, and an empty number gives "".
        String cardIdText = "";

        // 卡号每4位加空格
        int i;
        // Stopping while i < length-3 keeps i+4 within the string on every substring call.
        int cardIDLen = cardId.length() - 3;
        for(i = 0; i < cardIDLen; i += 4) {
            cardIdText += cardId.substring(i, i + 4) + " ";
        }

        // 将后面不足4位字符加入
        cardIdText += cardId.substring(i, cardId.length());
        this.mBaseCardTextView.setText(cardIdText);

        // The coupon tab shows the same formatted card number as the base tab.
        mCouponCardTextView.setText(cardIdText);
        this.mBasePhoneShowTextView.setText(tableUser.getMobile());

        // 数据初始化
        initData();

        return mView;
    }

    // 子类实现
    @Override
    public void initData() {

        // 是否网络已连接
        boolean bSuccess = UtilNetwork.isConnect(getActivity());

        // 网络已连接
        if(bSuccess) {

            // 优惠券、门店隶属等信息
            UtilVolley volley = new UtilVolley(getActivity().getApplicationContext());
            // The reply goes to buyInfoSuccessListener, which also caches the figures in SQLite;
            // the offline branch below shows those cached figures.
            volley.requestBuyInfo(buyInfoSuccessListener(), buyInfoErrorListener());

        // 网络未连接
        } else {

            // Sqlite
            UserProvider tableUser = new UserProvider(getActivity());

            // 优惠券张数、金额
            // 可用优惠券张数
            this.mCouponNoUseCountTextView.setText(tableUser.getRemainCoupons());

            // 已使用优惠券张数
            this.mCouponUsedCountTextView.setText(tableUser.getUsedCoupons());

            // 节约金额
            this.mCouponSaveMoneyTextView.setText(tableUser.getSaveMoney());
        }

        // 获得门店信息列表
        this.mShopInfoList = new ShopProvider(getActivity()).getShopList();

        // 如果数据库中门店信息存在
        if(this.mShopInfoList.size() > 0) {

            // 显示门店一览
            showShopList();

        // 如果数据库中门店信息不存在
        } else {

            // 是否网络连接
            if(UtilNetwork.isConnect(getActivity())) {

                // 请求定位处理
                UtilLocation utilLocation = new UtilLocation();
                // Only reached when the local shop table is empty and the network is up. The
                // location result arrives at mHandler as MSG_TYPE_LOCATION, and the handler then
                // requests nearby stores. Offline with an empty table, the spinner is never filled
                // and strShopId stays null.
                utilLocation.requestLocation(getActivity(), mHandler);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing that onResume starts under the same page name.
        MobclickAgent.onPageEnd("PerInfoFragment");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("PerInfoFragment");
    }
    
    // 密码帮助信息画面
    public void passwordHelpClick(View v) {

        // Modal dialog with the password help text; the OK button has no listener, so it only
        // dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setCustomTitle(UtilDlg.getTitle(getActivity(), R.string.system_msg_title))
                .setView(UtilDlg.getContent(getActivity(), R.string.password_help))
                .setPositiveButton(R.string.btn_ok, null).show();
    }

    // 显示门店一览
    public void showShopList() {

        int nListSize;

        // An empty list leaves the spinner untouched. This covers an empty server reply as well as
        // an empty local table.
        if(this.mShopInfoList.size() > 0) {

            // 门店列表
            ArrayList<String> shopNameList = new ArrayList<String>();
            for(ShopInfo item : this.mShopInfoList) {
                shopNameList.add(item.getShopName());
            }

            // 数组形式的门店列表
            mShopList = new String[shopNameList.size()];
            // The array was sized to the list, so toArray fills mShopList in place, in the same
            // order as mShopInfoList.
            shopNameList.toArray(mShopList);

            // 将可选内容与ArrayAdapter连接起来
            mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, this.mShopList);

            // 设置下拉列表的风格
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // 将adapter 添加到spinner中
            mDoorSpinner.setAdapter(mAdapter);

            // 设置监听函数
            mDoorSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());

            // 显示下拉列表
            mDoorSpinner.setVisibility(View.VISIBLE);

            // Sqlite
            UserProvider tableUser = new UserProvider(getActivity());

            // 读出Sqlite中选择的门店号
            this.strShopId = tableUser.getShopId();

            // Restores the store saved in SQLite by matching its ID. The loop does not break, so
            // if two entries share an ID the later position wins. With no saved ID the spinner
            // keeps its default position.
            if(this.strShopId != null && this.strShopId.length() != 0) {
                nListSize = this.mShopInfoList.size();
                for(int i = 0; i < nListSize; i++) {
                    ShopInfo shopInfo = this.mShopInfoList.get(i);

                    // 如果是用户选择的门店，显示选择的门店
                    if(shopInfo.getShopId().equals(this.strShopId)) {
                        // For example, if the saved ID belongs to the third entry, setSelection(2)
                        // is called.
                        this.mDoorSpinner.setSelection(i);
                    }
                }
            }
        }
    }

    // 基本信息
    public void PerinfoBaseClick(View v) {
        // A tap on the tab already shown does nothing.
        if(!this.mShowBaseTab) {
            this.mShowBaseTab = true;
            this.mBaseTextView.setTextColor(Color.rgb(180, 42, 131));
            this.mCouponTextView.setTextColor(Color.BLACK);
            this.mBaseLayout.setVisibility(View.VISIBLE);
            this.mCouponLayout.setVisibility(View.GONE);
            // The save button is shown only on the base tab; PerinfoCouponClick hides it again.
            super.setTitleBarRightButtonVisibility(View.VISIBLE);
        }
    }

    // 优惠券
    public void PerinfoCouponClick(View v) {
        // Mirrors PerinfoBaseClick: it swaps the highlight colour and layouts and hides the save
        // button.
        if (this.mShowBaseTab) {
            this.mShowBaseTab = false;
            this.mBaseTextView.setTextColor(Color.BLACK);
            this.mCouponTextView.setTextColor(Color.rgb(180, 42, 131));
            this.mBaseLayout.setVisibility(View.GONE);
            this.mCouponLayout.setVisibility(View.VISIBLE);
            super.setTitleBarRightButtonVisibility(View.GONE);
        }
    }

    // 保存
    public void titleBarRightButton(View v) {

        // 有效性检查
        String strMobile = this.mBasePhoneEditText.getText().toString();
        String strValiNum = this.mBaseValiNumTextView.getText().toString();
        String strPassword = this.mBasePasswordTextView.getText().toString();
        boolean bIsBlank;
        boolean bMobileOK;

        // 如果输入了手机号或验证码
        if(strMobile.length() != 0 || strValiNum.length() != 0) {

            // 手机号不能为空
            bIsBlank = UtilCheck.paramIsBlank(getActivity(), strMobile, R.string.alert_mobile_error);
            // Phone and code are checked only if either is filled in, so leaving both empty
            // submits no phone change. Each check returns early on failure, and the helper is
            // given the alert text resource. For example, an empty phone with code "1234" stops
            // here.
            if (bIsBlank)
                return;

            // 如果手机号格式非法
            bMobileOK = UtilCheck.mobileIsOK(getActivity(), strMobile);
            if (!bMobileOK)
                return;

            // 验证码不能为空
            bIsBlank = UtilCheck.paramIsBlank(getActivity(), strValiNum, R.string.alert_vali_num_blank);
            // A valid phone still needs the code before anything is sent.
            if(bIsBlank)
                return;
        }

        boolean bPasswordOK;
        
        // 如果输入了密码
        if(strPassword.length() != 0) {
        	
            // 密码格式非法
            bPasswordOK = UtilCheck.passwordIsOK(getActivity(), strPassword);
            // The password is optional; when it is empty this check is skipped and the empty
            // string is sent.
            if (!bPasswordOK) {
                return;
            }
        }

        // 如果网络没有连接
        boolean bConn = UtilCheck.networkIsOKEx(getActivity());
        // With no connection the method returns before creating a request or opening the progress
        // dialog.
        if (!bConn) {
            return;
        }

        UtilVolley volley = new UtilVolley(getActivity().getApplicationContext());
        // The request sends all four values, even the empty ones, along with the store currently
        // chosen in the spinner.
        volley.requestModify(modifySuccessListener(), modifyErrorListener(), strPassword, strMobile, strValiNum, strShopId);
        // Both modify listeners close this dialog, on success and on transport failure alike.
        progressDlgShow();
    }

    // 获取验证码
    public void valiNumClick(View v) {

        // 有效性检查
        String strMobile = this.mBasePhoneEditText.getText().toString();
        boolean bIsBlank;
        boolean bMobileOK;

        // 手机号不能为空
        bIsBlank = UtilCheck.paramIsBlank(getActivity(), strMobile, R.string.alert_mobile_error);
        // Getting a code needs a non-empty, well-formed phone; the checks match those in
        // titleBarRightButton.
        if (bIsBlank)
            return;

        // 如果手机号格式非法
        bMobileOK = UtilCheck.mobileIsOK(getActivity(), strMobile);
        if (!bMobileOK)
            return;

        // 验证码按钮倒数显示
        AeonApplication app = (AeonApplication) getActivity().getApplicationContext();
        // The countdown starts before the request is sent. Every validate failure path calls
        // stopTimer so the button can be used again.
        mValiNumButton.setCountDown(app.getValiNumCountDown());

		UtilVolley volley = new UtilVolley(getActivity().getApplicationContext());
		volley.requestValidate(validateSuccessListener(), validateErrorListener(), strMobile, 3);
    }

    // 获得手机号焦点
    public void getFocusMobile(View v) {
        // The three focus helpers each pass one input box to the base class's focus-and-keyboard
        // routine.
        getFocusAndShowSoftInput(this.mBasePhoneEditText);
    }

    // 获得验证码焦点
    public void getFocusValiNum(View v) {
        getFocusAndShowSoftInput(this.mBaseValiNumTextView);
    }

    // 获得密码焦点
    public void getFocusPass(View v) {
        getFocusAndShowSoftInput(this.mBasePasswordTextView);
    }

    private Response.Listener<String> buyInfoSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that comes after the fragment left its activity is dropped.
                if(response != null && getActivity() != null) {
                    // A non-success, non-relogin status is ignored, so the coupon fields keep what
                    // they held.
                    APIBuyInfo apiBuyInfo = new APIBuyInfo();
                    apiBuyInfo.parseJson(response);

                    int nStatus = apiBuyInfo.getStatus();
                    if (nStatus == APIBase.STATUS_SUCCESS) {

                        // 优惠券、门店隶属等信息显示
                        // 可用优惠券张数
                        mCouponNoUseCountTextView.setText(apiBuyInfo.getRemainCoupons());

                        // 已使用优惠券张数
                        mCouponUsedCountTextView.setText(apiBuyInfo.getUsedCoupons());

                        // 节约金额
                        mCouponSaveMoneyTextView.setText(apiBuyInfo.getSaveMoney());

                        // 更新优惠券信息，保存到Sqlite
                        UserInfo userInfo = new UserInfo();
                        // Caching the three figures lets the offline branch of initData show them
                        // later.
                        userInfo.setOverPlusCoupons(apiBuyInfo.getRemainCoupons());
                        userInfo.setUsedCoupons(apiBuyInfo.getUsedCoupons());
                        userInfo.setSaveMoney(apiBuyInfo.getSaveMoney());
                        new UserProvider(getActivity()).updateBuyInfo(userInfo);

                    } else if (nStatus == APIBase.STATUS_RELOGIN) {

                        // 跳转到Login页面重新登录
                        moveToLogin(getActivity(), apiBuyInfo.getMessages());
                    }
                }
            }
        };
    }

    private Response.ErrorListener buyInfoErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure is only logged. The coupon fields are not filled on the
                // online path, so they keep whatever they held.
                UtilLog.e("buyInfoErrorListener: " + error.getMessage());
            }
        };
    }

    private Response.Listener<String> validateSuccessListener() {
        return new Response.Listener<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    APIValidate apiValidate = new APIValidate();
                    apiValidate.parseJson(response);

                    int nStatus = apiValidate.getStatus();
                    // On success the timer keeps running, so the button stays in its countdown.
                    if (nStatus == APIBase.STATUS_SUCCESS) {

                        new AlertDialog.Builder(getActivity())
                                .setCustomTitle(UtilDlg.getTitle(getActivity(), R.string.system_msg_title))
                                .setView(UtilDlg.getContent(getActivity(), R.string.alert_vali_num_ok))
                                .setPositiveButton(R.string.btn_ok, null).show();

                    } else if (nStatus == APIBase.STATUS_RELOGIN) {

                        // 停止定时器
                        mValiNumButton.stopTimer();
                        // 跳转到Login页面重新登录
                        moveToLogin(getActivity(), apiValidate.getMessages());

                    } else {
                        // 停止定时器
                        mValiNumButton.stopTimer();

                        // 提示具体错误内容
                        new AlertDialog.Builder(getActivity())
                                .setCustomTitle(UtilDlg.getTitle(getActivity(), R.string.error_msg_title))
                                .setView(UtilDlg.getContent(getActivity(),
                                        apiValidate.getMessageList().get(0))).
                                setPositiveButton(R.string.btn_ok, null).show();
                    }
                }
            }
        };
    }

    private Response.ErrorListener validateErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilLog.e("validateErrorListener: " + error.getMessage());

                // 停止定时器
                mValiNumButton.stopTimer();

                new AlertDialog.Builder(getActivity())
                        .setCustomTitle(UtilDlg.getTitle(getActivity(), R.string.error_msg_title))
                        .setView(UtilDlg.getContent(getActivity(), R.string.conn_time_out))
                        .setPositiveButton(R.string.btn_ok, null).show();
            }
        };
    }

    private Response.Listener<String> modifySuccessListener() {
        return new Response.Listener<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String response) {
                // Closing the progress dialog first makes it close whatever the status, even for a
                // null response.
                progressDlgClose();
                if (response != null) {
                    APIModify apiModify = new APIModify();
                    apiModify.parseJson(response);

                    int nStatus = apiModify.getStatus();
                    if (nStatus == APIBase.STATUS_SUCCESS) {

                        // Sqlite
                        UserProvider tableUser = new UserProvider(getActivity());

                        // 将门店ID保存到sqlite
                        tableUser.updateShopId(strShopId);
                        // The phone box is read again at reply time. A non-empty value means a
                        // phone change was submitted, so it is stored and shown as the current
                        // phone; then all three inputs are cleared.
                        String phone = mBasePhoneEditText.getText().toString();

                        // 如果修改了手机号码
                        if (phone.length() != 0) {

                            // 将手机号保存到sqlite
                            tableUser.updateMobile(phone);

                            // 显示当前手机号
                            mBasePhoneShowTextView.setText(phone);
                        }

                        // 手机号
                        mBasePhoneEditText.setText("");

                        // 验证码
                        mBaseValiNumTextView.setText("");

                        // 密码
                        mBasePasswordTextView.setText("");

                        // 更新Sqlite成功
                        new AlertDialog.Builder(getActivity())
                                .setCustomTitle(UtilDlg.getTitle(getActivity(), R.string.system_msg_title))
                                .setView(UtilDlg.getContent(getActivity(), R.string.alert_modify_ok))
                                .setPositiveButton(R.string.btn_ok, null).show();

                    } else if (nStatus == APIBase.STATUS_RELOGIN) {

                        // 停止定时器
                        mValiNumButton.stopTimer();

                        // 跳转到Login页面重新登录
                        moveToLogin(getActivity(), apiModify.getMessages());
                    } else {
                        // 停止定时器
                        mValiNumButton.stopTimer();

                        // 提示具体错误内容
                        new AlertDialog.Builder(getActivity())
                                .setCustomTitle(UtilDlg.getTitle(getActivity(), R.string.error_msg_title))
                                .setView(UtilDlg.getContent(getActivity(),
                                        apiModify.getMessages()))
                                .setPositiveButton(R.string.btn_ok, null).show();
                    }
                }
            }
        };
    }

    private Response.ErrorListener modifyErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilLog.e("modifyErrorListener: " + error.getMessage());
                // Same cleanup as a failed status: close the progress dialog, stop the countdown
                // and show the timeout text.
                progressDlgClose();

                // 停止定时器
                mValiNumButton.stopTimer();

                new AlertDialog.Builder(getActivity())
                        .setCustomTitle(UtilDlg.getTitle(getActivity(), R.string.error_msg_title))
                        .setView(UtilDlg.getContent(getActivity(), R.string.conn_time_out))
                        .setPositiveButton(R.string.btn_ok, null).show();
            }
        };
    }

    private Response.Listener<String> shopListSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that comes after the fragment left its activity is dropped.
                if(response != null && getActivity() != null) {
                    APIShopList apiShopList = new APIShopList();
                    // Unlike the other API parsers here, this parseJson returns the status itself.
                    int nStatus = apiShopList.parseJson(response);

                    if (nStatus == APIBase.STATUS_SUCCESS) {

                        // The list is replaced before showShopList so the spinner and the
                        // listener's index use the same list. It is then saved to SQLite, so the
                        // next initData reads it locally and skips the location request.
                        mShopInfoList = apiShopList.getShopInfoList();
                        showShopList();

                        // 每次得到请求数据后，全部更新到数据库
                        new ShopProvider(getActivity()).addShopList(mShopInfoList);
                    }
                }
            }
        };
    }

    private Response.ErrorListener shopListErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is not rebuilt.
                UtilLog.e("shopListErrorListener: " + error.getMessage());
            }
        };
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes mShopInfoList directly. This holds because showShopList builds
            // the adapter from that list in the same order, and every replacement of the list here
            // is followed by showShopList.
            strShopId = mShopInfoList.get(position).getShopId();
        }

        /**
         * Clearing the selection leaves strShopId at its last value.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    // 处理定位返回的信息
    static class MyHandler extends Handler {

        WeakReference<PerInfoFragment> mFragment;

        MyHandler(PerInfoFragment fragment) {
            mFragment = new WeakReference<PerInfoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The reference may be null once the fragment has been collected; that case is checked
            // before any use.
            PerInfoFragment theFragment = mFragment.get();

            // 接收bundle
            Bundle bundle = msg.getData();

            switch(msg.what) {
                case UtilLocation.MSG_TYPE_LOCATION:
                    // 画面已被回收或已离开时不再请求
                    if (theFragment == null || theFragment.getActivity() == null) {
                        break;
                    }
                    // Bundle.getDouble returns 0.0 when a key is absent, so a message without
                    // these keys would request stores near 0,0.
                    double latitude = bundle.getDouble("Latitude");
                    double longitude = bundle.getDouble("Longitude");

                    // 请求门店信息列表
                    UtilVolley volley = new UtilVolley(theFragment.getActivity().getApplicationContext());
                    // The fragment's own listeners handle the reply, so the store list flows back
                    // into shopListSuccessListener.
                    volley.requestShopList(theFragment.shopListSuccessListener(), theFragment.shopListErrorListener(), latitude, longitude);
                    break;
                default:
                    break;
            }

            // Base handling runs for every message, whatever its type.
            super.handleMessage(msg);
        }
    }
}
