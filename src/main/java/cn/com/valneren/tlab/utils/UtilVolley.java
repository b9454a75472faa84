/*
 * Builds and queues the app's HTTP calls to its server with Volley. Each public request method
 * reads the stored user's token, IDs and update stamps from UserProvider or PrefUtil, fills an
 * APIBase subclass, calls setRequestParamMap on it, and passes it to requestAPI, which POSTs it to
 * the root URL plus the API path. The success and error listeners are instance state: a non-null
 * listener passed to a request replaces the stored one and stays in place for later requests. Each
 * StringRequest captures the listeners current when it is built. Requests go on the application's
 * shared queue and can be tagged so cancelRequest can drop them.
 */
package cn.com.valneren.tlab.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import cn.com.valneren.tlab.api.APIAccessLog;
import cn.com.valneren.tlab.api.APIAutoLogin;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APIBuyInfo;
import cn.com.valneren.tlab.api.APICategory;
import cn.com.valneren.tlab.api.APICouponList;
import cn.com.valneren.tlab.api.APICouponUsing;
import cn.com.valneren.tlab.api.APILogin;
import cn.com.valneren.tlab.api.APIModify;
import cn.com.valneren.tlab.api.APINews;
import cn.com.valneren.tlab.api.APINotifyCount;
import cn.com.valneren.tlab.api.APIPushInfoUpdate;
import cn.com.valneren.tlab.api.APIPushLocation;
import cn.com.valneren.tlab.api.APIRegister;
import cn.com.valneren.tlab.api.APIShopList;
import cn.com.valneren.tlab.api.APIUpVersion;
import cn.com.valneren.tlab.api.APIUpdatePwd;
import cn.com.valneren.tlab.api.APIValidate;
import cn.com.valneren.tlab.api.AccessLogInfo;
import cn.com.valneren.tlab.api.ApiCouponHistory;
import cn.com.valneren.tlab.api.CouponUseModel;
import cn.com.valneren.tlab.db.AccessLogProvider;
import cn.com.valneren.tlab.db.CouponProvider;
import cn.com.valneren.tlab.db.NewsProvider;
import cn.com.valneren.tlab.db.UsedCouponProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.utils.pref.PrefUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilVolley {

    /**
     * Log tag used only when logging request parameter names in getParams.
     */
    private static final String TAG = UtilVolley.class.getSimpleName();

    /*
     * Time out
     */
    private int TIME_OUT = 30000;

    /*
     * URL
     */
    private String mDoMainURL = null;

    /*
     * Instance and info
     */
    private Context mContext;
    /**
     * Belongs to the application, not to this helper, so every UtilVolley instance adds to the
     * same queue.
     */
    private RequestQueue mQueue;
    /**
     * Applied only to requests built after it is set; a null tag leaves requests untagged, and
     * cancelRequest cannot reach them.
     */
    private String mRequestTag;// Use to cancel request
    /**
     * Passed to each StringRequest at construction, so replacing it later does not change requests
     * already queued.
     */
    private Response.Listener<String> mListener;
    private Response.ErrorListener mErrorListener;

    /**
     * 构造方法
     */
    public UtilVolley(Context context) {
        // Kept for the providers and PrefUtil reads that the request builders make on every call.
        this.mContext = context;
        // The cast throws ClassCastException unless the application object is an AeonApplication.
        AeonApplication app = (AeonApplication)context.getApplicationContext();
        // Read once here, so every API path and relative web URL from this instance is appended to
        // this root.
        mDoMainURL = app.getHTTPSRootURL();
        mQueue = app.getReqQueue();
        // Starts with listeners that only log, so a request made without listeners still has
        // non-null callbacks.
        mListener = defaultSuccessListener();
        mErrorListener = defaultErrorListener();
    }

    /**
     * 设置请求的Tag来网络请求分组
     */
    public void setRequestTag(String requestTag) {
        // Takes effect from the next request on; requests already in the queue keep their old tag.
        this.mRequestTag = requestTag;
    }

    /**
     * 设置页面特定的网络成功响应监听器
     */
    public void setSuccessListener(Response.Listener<String> successListener) {
        // Becomes the default for later calls that pass a null success listener.
        this.mListener = successListener;
    }

    /**
     * 设置页面特定的网络失败响应监听器
     */
    public void setErrorListener(Response.ErrorListener errorListener) {
        // Becomes the default for later calls that pass a null error listener.
        this.mErrorListener = errorListener;
    }

    /**
     * 默认的成功网络响应的监听器
     */
    private Response.Listener<String> defaultSuccessListener() {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                UtilLog.e("defaultSuccessListener: " + response);
            }
        };
    }

    /**
     * 默认的失败网络响应的监听器
     */
    private Response.ErrorListener defaultErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // getMessage may return null, which is then logged as the text "null".
                UtilLog.e("defaultErrorListener: " + volleyError.getMessage());
            }
        };
    }

    /**
     * Access Log
     */
    public void requestAccessLog(Response.Listener<String> successListener,
                                  Response.ErrorListener errorListener) {
        // Keys are object IDs and values are counts; an empty map means nothing is sent and
        // neither listener is ever called.
        Map<Integer, Integer> accessLogMap = new AccessLogProvider(mContext).getAccessCount();
        if (accessLogMap.size() > 0) {
            //查询用户信息表
            UserProvider tableUser = new UserProvider(mContext);

            APIAccessLog apiAccessLog = new APIAccessLog();
            for(Integer key : accessLogMap.keySet()) {
                AccessLogInfo accessLogInfo = new AccessLogInfo();
                // Key 0 is reported as object type 1 with no object ID; any other key becomes type
                // 2 with the key as its ID. For example, {0:5, 12:3} yields two entries: (type 1,
                // count 5) and (type 2, id 12, count 3).
                if (key == 0) {
                    accessLogInfo.setObjType(1);
                    accessLogInfo.setCount(accessLogMap.get(key));
                }
                else {
                    accessLogInfo.setObjType(2);
                    accessLogInfo.setObjId(key);
                    accessLogInfo.setCount(accessLogMap.get(key));
                }
                apiAccessLog.getAccessLogList().add(accessLogInfo);
            }
            // 提交页面更新参数
            apiAccessLog.setToken(tableUser.getUserToken());
            apiAccessLog.setUserId(tableUser.getUserId());
            apiAccessLog.setUserCardId(tableUser.getUserCardId());
            // Must follow all setters, since the map is built from the fields set at this point.
            apiAccessLog.setRequestParamMap();

            requestAPI(apiAccessLog, successListener, errorListener);
        }
    }

    /**
     * Keep自动登录
     */
    public void requestAutoLogin(Response.Listener<String> successListener,
                                 Response.ErrorListener errorListener) {
        //查询用户信息表
        UserProvider tableUser = new UserProvider(mContext);

        // Sends only the stored token and user ID; no card ID is included.
        APIAutoLogin apiAutoLogin = new APIAutoLogin();
        apiAutoLogin.setToken(tableUser.getUserToken());
        apiAutoLogin.setUserId(tableUser.getUserId());
        apiAutoLogin.setRequestParamMap();

        requestAPI(apiAutoLogin, successListener, errorListener);
    }

    /**
     * 登录回调状态保持自动登录
     */
    public void responseAutoLogin(Response.Listener<String> successListener,
                                 Response.ErrorListener errorListener) {
        //查询用户信息表
        UserProvider tableUser = new UserProvider(mContext);

        // Builds the same request as requestAutoLogin, with the same token and user ID.
        APIAutoLogin apiAutoLogin = new APIAutoLogin();
        apiAutoLogin.setToken(tableUser.getUserToken());
        apiAutoLogin.setUserId(tableUser.getUserId());
        apiAutoLogin.setRequestParamMap();

        requestAPI(apiAutoLogin, successListener, errorListener);
    }

    /**
     * 用户消费信息
     */
    public void requestBuyInfo(Response.Listener<String> successListener,
                               Response.ErrorListener errorListener) {
        UserProvider tableUser = new UserProvider(mContext);

        APIBuyInfo apiBuyInfo = new APIBuyInfo();
        apiBuyInfo.setToken(tableUser.getUserToken());
        apiBuyInfo.setUserCardId(tableUser.getUserCardId());
        apiBuyInfo.setUserId(tableUser.getUserId());
        apiBuyInfo.setRequestParamMap();

        requestAPI(apiBuyInfo, successListener, errorListener);
    }

    /**
     * 获取优惠券分类设定
     */
    public void requestCategory(Response.Listener<String> successListener,
                                Response.ErrorListener errorListener) {
        //查询用户信息表
        UserProvider tableUser = new UserProvider(mContext);

        APICategory apiCategory = new APICategory();
        apiCategory.setToken(tableUser.getUserToken());
        // The category update stamp comes from preferences, not from the user table.
        apiCategory.setUpDa(PrefUtil.getCategoryUpdate(mContext));
        apiCategory.setUserId(tableUser.getUserId());
        apiCategory.setRequestParamMap();

        requestAPI(apiCategory, successListener, errorListener);
    }

    /**
     * 获取优惠券的列表
     */
    public void requestCouponList(Response.Listener<String> successListener,
                                  Response.ErrorListener errorListener) {
        //查询用户信息表
        UserProvider tableUser = new UserProvider(mContext);
        // 查询不到优惠券，提交的更新参数为空
        int nRet = new CouponProvider(mContext).getCount();

        // Type is fixed at 99 for the regular coupon list.
        APICouponList apiCouponList = new APICouponList();
        apiCouponList.setToken(tableUser.getUserToken());
        apiCouponList.setUserId(tableUser.getUserId());
        apiCouponList.setUserCardId(tableUser.getUserCardId());
        apiCouponList.setType(99);
        // The stored coupon update stamp is sent only when local coupons exist; with an empty
        // coupon table no upDa is set, so the stamp in the user table is ignored.
        if (nRet != 0) {
            apiCouponList.setUpDa(tableUser.getCouponUpdate());
        }
        apiCouponList.setRequestParamMap();

        requestAPI(apiCouponList, successListener, errorListener);
    }

    /**
     * 获取历史优惠券的列表
     */
    public void requestCouponHistoryList(Response.Listener<String> successListener,
                                  Response.ErrorListener errorListener) {
        //查询用户信息表
        UserProvider tableUser = new UserProvider(mContext);

        // Sends only token and user ID, with no card ID or update stamp.
        ApiCouponHistory apiHistoryCoupon=new ApiCouponHistory();
        apiHistoryCoupon.setToken(tableUser.getUserToken());
        apiHistoryCoupon.setUserId(tableUser.getUserId());
        apiHistoryCoupon.setRequestParamMap();

        requestAPI(apiHistoryCoupon, successListener, errorListener);
    }

    /**
     * 获取热门优惠券信息
     */
    public void requestHotCouponList(
            Context context,
            Response.Listener<String> successListener,
            Response.ErrorListener errorListener) {
        //查询用户信息表
        UserProvider tableUser = new UserProvider(mContext);

        // Same shape as requestCouponList but flagged as hot coupons, with its own update stamp.
        APICouponList apiCouponList = new APICouponList();
        apiCouponList.setToken(tableUser.getUserToken());
        apiCouponList.setHotCouponFlg(1);
        apiCouponList.setUserId(tableUser.getUserId());
        apiCouponList.setUserCardId(tableUser.getUserCardId());
        apiCouponList.setType(99);
        String upda;
        // The stamp is read through the context argument, while the user data still comes from
        // mContext; a null stamp leaves upDa unset.
        if ((upda = PrefUtil.getHotCouponUpdate(context)) != null) {
            apiCouponList.setUpDa(upda);
        }
        apiCouponList.setRequestParamMap();

        requestAPI(apiCouponList, successListener, errorListener);
    }

    /**
     * 使用单张优惠券
     */
    public void requestCouponUsing(int couponId, int useNumber,
                                   Response.Listener<String> successListener,
                                   Response.ErrorListener errorListener) {
        // Wraps one coupon as a single-element list, with the middle CouponUseModel argument left
        // null, and sends it as an online use.
        List<CouponUseModel> couponUseModels = new ArrayList<>(1);
        CouponUseModel couponUseModel = new CouponUseModel(couponId, null, useNumber);
        couponUseModels.add(couponUseModel);

        requestCouponUsing(APICouponUsing.TYPE_ONLINE, couponUseModels, successListener, errorListener);
    }

    /**
     * 使用多张优惠券
     */
    public void requestCouponUsing(List<CouponUseModel> couponUseModels,
                                   Response.Listener<String> successListener,
                                   Response.ErrorListener errorListener) {
        // Same as the single-coupon form, but sends the caller's list unchanged.
        requestCouponUsing(APICouponUsing.TYPE_ONLINE, couponUseModels, successListener, errorListener);
    }

    /**
     * 优惠券
     */
    public void requestCouponUsing(
                                   Response.Listener<String> successListener,
                                   Response.ErrorListener errorListener) {
        // Locally recorded coupon uses are sent as TYPE_OFFLINE.
        List<CouponUseModel> couponUseModels = new UsedCouponProvider(mContext).getCouponList();

        // With nothing recorded, the success listener is called at once with the string "empty"
        // and no request is made; it must be non-null in that case.
        if (couponUseModels.size() > 0)
            requestCouponUsing(APICouponUsing.TYPE_OFFLINE, couponUseModels, successListener, errorListener);
        else
            successListener.onResponse("empty");
    }

    /**
     * 优惠券使用
     */
    private void requestCouponUsing(int nType, List<CouponUseModel> couponUseModels,
                                    Response.Listener<String> successListener,
                                    Response.ErrorListener errorListener) {

        //查询用户信息表
        UserProvider tableUser = new UserProvider(mContext);

        APICouponUsing apiCouponUsing = new APICouponUsing();
        apiCouponUsing.setToken(tableUser.getUserToken());
        apiCouponUsing.setUserId(tableUser.getUserId());
        apiCouponUsing.setUserCardId(tableUser.getUserCardId());
        // nType is either APICouponUsing.TYPE_ONLINE or TYPE_OFFLINE, depending on which public
        // overload called this.
        apiCouponUsing.setType(nType);
        apiCouponUsing.setCouponUseModels(couponUseModels);
        apiCouponUsing.setRequestParamMap();

        requestAPI(apiCouponUsing, successListener, errorListener);
    }

    /**
     * 登录接口
     */
    public void requestLogin(Response.Listener<String> successListener,
                             Response.ErrorListener errorListener, String mobile, String pass) {
        // Login needs no stored token; the credentials come from the caller.
        APILogin apiLogin = new APILogin();
        apiLogin.setMobile(mobile);
        apiLogin.setPassword(pass);
        apiLogin.setRequestParamMap();

        requestAPI(apiLogin, successListener, errorListener);
    }

    /**
     * 用户信息修改接口
     */
    public void requestModify(Response.Listener<String> successListener,
                              Response.ErrorListener errorListener,
                              String pass, String mobile, String valiNum, String shopId) {
        // Token and user ID come from storage; the remaining fields are sent as the caller gives
        // them.
        UserProvider tableUser = new UserProvider(mContext);

        APIModify apiModify = new APIModify();
        apiModify.setToken(tableUser.getUserToken());
        apiModify.setUserId(tableUser.getUserId());
        apiModify.setPassword(pass);
        apiModify.setMobile(mobile);
        apiModify.setValiNum(valiNum);
        apiModify.setShopId(shopId);
        apiModify.setRequestParamMap();

        requestAPI(apiModify, successListener, errorListener);
    }

    /**
     * 查询新闻
     */
    public void requestNews(Response.Listener<String> successListener,
                            Response.ErrorListener errorListener) {
        //查询用户信息表
        UserProvider tableUser = new UserProvider(mContext);
        // Same rule as the coupon list: the news update stamp is sent only if some news is already
        // stored locally.
        int nRet = new NewsProvider(mContext).getCount();

        APINews apiNews = new APINews();
        apiNews.setToken(tableUser.getUserToken());
        apiNews.setUserId(tableUser.getUserId());
        if (nRet != 0)
            apiNews.setUpDa(tableUser.getNewsUpdate());
        apiNews.setRequestParamMap();

        requestAPI(apiNews, successListener, errorListener);
    }

    /**
     * 通知件数接口
     */
    public void requestNotifyCount(Integer categoryId, Integer couponCategoryId,
                                   Response.Listener<String> successListener,
                                   Response.ErrorListener errorListener) {
        //查询用户信息表
        UserProvider tableUser = new UserProvider(mContext);

        // Sends every update stamp it knows of (coupon, campaign, news, category), together with
        // the category filters; the stamps are sent even when the local tables are empty.
        APINotifyCount apiNotifyCount = new APINotifyCount();
        apiNotifyCount.setToken(tableUser.getUserToken());
        apiNotifyCount.setUserId(tableUser.getUserId());
        apiNotifyCount.setUserCardId(tableUser.getUserCardId());
        apiNotifyCount.setCouponUpDa(tableUser.getCouponUpdate());
        apiNotifyCount.setCampaignUpDa(tableUser.getCampaignUpDa());
        apiNotifyCount.setNewsUpDa(tableUser.getNewsUpdate());
        apiNotifyCount.setCategoryUpda(PrefUtil.getCategoryUpdate(mContext));
        apiNotifyCount.setCategoryId(categoryId);
        apiNotifyCount.setCouponCategoryId(couponCategoryId);
        apiNotifyCount.setRequestParamMap();

        requestAPI(apiNotifyCount, successListener, errorListener);
    }

    /**
     * 推送信息channelId绑定更新接口
     */
    public void requestPushInfoUpdate(int bindType,
                                      Response.Listener<String> successListener,
                                      Response.ErrorListener errorListener) {
        // The push channel and push user IDs are read from the application object rather than from
        // the user table.
        AeonApplication app = (AeonApplication)mContext.getApplicationContext();
        UserProvider tableUser = new UserProvider(mContext);

        APIPushInfoUpdate apiPushInfoUpdate = new APIPushInfoUpdate();
        apiPushInfoUpdate.setToken(tableUser.getUserToken());
        apiPushInfoUpdate.setUserId(tableUser.getUserId());
        apiPushInfoUpdate.setPushChannelId(app.getPushChannelId());
        apiPushInfoUpdate.setPushUserId(app.getPushUserId());
        apiPushInfoUpdate.setBindType(bindType);
        apiPushInfoUpdate.setRequestParamMap();

        requestAPI(apiPushInfoUpdate, successListener, errorListener);
    }

    /**
     * pushTrack
     */
    public void requestPushLocation(Response.Listener<String> successListener,
                            Response.ErrorListener errorListener) {
        //查询用户信息表
        UserProvider tableUser = new UserProvider(mContext);

        APIPushLocation apiPushLocation = new APIPushLocation();
        apiPushLocation.setToken(tableUser.getUserToken());
        apiPushLocation.setUserId(tableUser.getUserId());
        apiPushLocation.setRequestParamMap();

        requestAPI(apiPushLocation, successListener, errorListener);
    }

    /**
     * 注册接口
     */
    public void requestRegister(Response.Listener<String> successListener,
                                Response.ErrorListener errorListener,
                                String cardId, String mobile, String valiNum,
                                String cardDate, String pass, String shopId) {
        // Registration uses no stored token; protocol agreement is always sent as 1.
        APIRegister apiRegister = new APIRegister();
        apiRegister.setUserCardId(cardId);
        apiRegister.setMobile(mobile);
        apiRegister.setValiNum(valiNum);
        apiRegister.setCardValueDate(cardDate);
        apiRegister.setPassword(pass);
        apiRegister.setShopId(shopId);
        apiRegister.setProtocolAgreeFlg(1);
        apiRegister.setRequestParamMap();

        requestAPI(apiRegister, successListener, errorListener);
    }

    /**
     * 店铺列表接口
     */
    public void requestShopList(Response.Listener<String> successListener,
                                Response.ErrorListener errorListener,
                                double latitude, double longitude) {
        APIShopList apiShopList = new APIShopList();
        // Double-to-string concatenation gives forms such as "31.23", but very small or large
        // values come out in scientific notation, for example "1.0E-4".
        apiShopList.setLatitude(latitude + "");
        apiShopList.setLongitude(longitude + "");
        apiShopList.setRequestParamMap();

        requestAPI(apiShopList, successListener, errorListener);
    }

    /**
     * 忘记密码接口
     */
    public void requestUpdatePwd(Response.Listener<String> successListener,
                                 Response.ErrorListener errorListener,
                                 String mobile, String valiNum, String password) {
        APIUpdatePwd apiUpdatePwd = new APIUpdatePwd();
        apiUpdatePwd.setMobile(mobile);
        apiUpdatePwd.setValiNum(valiNum);
        apiUpdatePwd.setPassword(password);
        apiUpdatePwd.setRequestParamMap();

        requestAPI(apiUpdatePwd, successListener, errorListener);
    }

    /**
     * 更新版本更新确认接口
     */
    public void requestUpVersion(Response.Listener<String> successListener,
                                 Response.ErrorListener errorListener) {
        // Carries no fields beyond what APIUpVersion itself defines.
        APIUpVersion apiUpVersion = new APIUpVersion();
        apiUpVersion.setRequestParamMap();

        requestAPI(apiUpVersion, successListener, errorListener);
    }

    /**
     * 短信验证码发送接口
     */
    public void requestValidate(Response.Listener<String> successListener,
                                Response.ErrorListener errorListener, String mobile, int type) {
        APIValidate apiValidate = new APIValidate();
        apiValidate.setMobile(mobile);
        // The type value is forwarded unchanged; this code gives it no meaning.
        apiValidate.setType(type);
        apiValidate.setRequestParamMap();

        requestAPI(apiValidate, successListener, errorListener);
    }

    /**
     * WEB VIEW 请求
     */
    public void requestWebView(String strURL,
                                Response.Listener<String> successListener,
                                Response.ErrorListener errorListener) {
        // Same replace-if-non-null rule as requestAPI, so these listeners remain the defaults
        // afterwards.
        if (successListener != null)
            mListener = successListener;
        if (errorListener != null)
            mErrorListener = errorListener;

        requestWebView(strURL);
    }

    /**
     * 处理网络请求
     */
    private void requestAPI(APIBase apiBase,
                                Response.Listener<String> successListener,
                                Response.ErrorListener errorListener) {
        // A null argument keeps the listener stored from an earlier call or setter, not the
        // logging default, so a request can report to a previous caller's listener.
        if (successListener != null)
            mListener = successListener;
        if (errorListener != null)
            mErrorListener = errorListener;

        requestAPI(apiBase);
    }

    /**
     * The final parameter lets getParams read the request map when Volley builds the body, which
     * happens after this method returns.
     */
    private void requestAPI(final APIBase apiBase) {
        String strAPIURL = mDoMainURL + apiBase.getURL();
        UtilLog.i("URL", "API: " + strAPIURL);

        // Always a POST; the listeners are bound here, so a listener change after this line does
        // not affect this request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, strAPIURL, mListener, mErrorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap();
                // NO_WRAP stops Base64 from appending a line break, which would otherwise corrupt
                // the header value.
                headers.put("Authorization", "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP));

                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // only the parameter names are logged, values may contain passwords
                Log.i(TAG, "request param" + apiBase.getRequestParamMap().keySet());

                // The map is returned as is; Volley form-encodes it into the POST body. If it is
                // empty, no body is sent.
                return apiBase.getRequestParamMap();
            }

        };

        // Tagging lets cancelRequest drop all requests that share this tag.
        if (mRequestTag != null)
            stringRequest.setTag(mRequestTag);

        // One retry with multiplier 1.0. Volley adds timeout times multiplier on each retry, so
        // the first attempt waits 30000 ms and the retry waits 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIME_OUT,
                1,
                1.0F));
        // Only queues the request; the response arrives later through the captured listeners.
        mQueue.add(stringRequest);
    }

    private void requestWebView(String strURL) {
        String strWebURL;
        // Any URL that contains an http or https scheme anywhere is used as given; others are
        // treated as paths under the root. For example, "news/1.html" becomes mDoMainURL +
        // "news/1.html".
        if(strURL.contains("http://") || strURL.contains("https://"))
            strWebURL = strURL;
        else
            strWebURL = mDoMainURL + strURL;
        UtilLog.i("URL", "Web: " + strWebURL);

        // Also a POST, but with no getParams override, so no form parameters are sent.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, strWebURL, mListener, mErrorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap();
                headers.put("Authorization", "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP));

                return headers;
            }

        };

        if (mRequestTag != null)
            stringRequest.setTag(mRequestTag);

        // Same retry timing as API requests: 30000 ms, then one retry at 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIME_OUT,
                1,
                1.0F));
        mQueue.add(stringRequest);
    }

    /**
     * Volley matches tags by reference and throws IllegalArgumentException for a null tag, so pass
     * the same non-null object that was given to setRequestTag.
     */
    public void cancelRequest(Object tag) {
        // Cancels the requests with the given tag. The queue is the application's, shared by
        // every page, so it keeps running.
        mQueue.cancelAll(tag);
    }

}
