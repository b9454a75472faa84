/*
 * Sends up to three server requests through UtilVolley when started: notification counts,
 * used-coupon sync and access-log upload, or only the coupon sync when the start intent carries
 * EXTRA_CALLBACK. Each success listener passes the raw response string to an AsyncTask, whose
 * doInBackground parses it with the matching API class and updates local providers off the thread
 * that delivered the response. Relogin statuses, and successful count updates, go to
 * MainActivity.mHandler as Messages whose what is one of the MSG_ constants and whose arg1 is the
 * status. Callers of the coupon sync learn the outcome through the INTENT_USEDCOUPON_ broadcasts.
 */
package cn.com.valneren.tlab.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Message;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIAccessLog;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APICouponUsing;
import cn.com.valneren.tlab.api.APINotifyCount;
import cn.com.valneren.tlab.api.UserInfo;
import cn.com.valneren.tlab.db.AccessLogProvider;
import cn.com.valneren.tlab.db.UsedCouponProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.com.valneren.tlab.utils.AppUtils;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ConnServerService extends Service {
	
	/**
	 * Boolean extra whose mere presence switches onStart into coupon-only mode, while its value
	 * decides whether the outcome is broadcast.
	 */
	public static final String EXTRA_CALLBACK = "extraCallback";
	/**
	 * Broadcast actions sent only to callers that asked for a callback: SUCC when the coupon
	 * request got a non-null response, FAIL on a Volley error.
	 */
	public static final String INTENT_USEDCOUPON_SUCC = "cn.com.valneren.tlab.service.ConnServerService.usedcoupon.succ";
	public static final String INTENT_USEDCOUPON_FAIL = "cn.com.valneren.tlab.service.ConnServerService.usedcoupon.fail";
	
	/**
	 * Values for Message.what, so the handler in MainActivity can tell which task sent a message.
	 */
	public static final int MSG_NOTIFYCOUNT   = 0;
	public static final int MSG_COUPONUSING   = 1;
	public static final int MSG_ACCESSLOG     = 2;	
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound, so binding yields no interface.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		boolean hasCallback = false;
		// With the extra present only the coupon request runs; without it, or with a null intent,
		// all three requests are sent and no broadcast is made, since hasCallback stays false.
		if( intent != null && intent.hasExtra(EXTRA_CALLBACK) ) {
			hasCallback = intent.getBooleanExtra(EXTRA_CALLBACK, false);
						
			// Without network nothing is requested, and a callback caller then gets neither the
			// SUCC nor the FAIL broadcast.
			if( UtilCheck.networkIsOK( getApplicationContext() ) ) {
				UtilVolley utilVolley = new UtilVolley( getApplicationContext() );
				utilVolley.requestCouponUsing( usedCouponSuccessListener( hasCallback ), usedCouponErrorListener( hasCallback ) );
			}				
		} else if( UtilCheck.networkIsOK( getApplicationContext() ) ) {
			// Each request uses its own UtilVolley, and the three run independently, so their
			// responses can arrive in any order.
			UtilVolley notifyCountVolley = new UtilVolley( getApplicationContext() );
			notifyCountVolley.requestNotifyCount(null, null, notifyCountSuccessListener(), notifyCountErrorListener());
			UtilVolley usedCouponVolley = new UtilVolley( getApplicationContext() );
			usedCouponVolley.requestCouponUsing( usedCouponSuccessListener( hasCallback ), usedCouponErrorListener( hasCallback ) );
			UtilVolley accessLogVolley = new UtilVolley( getApplicationContext() );
			accessLogVolley.requestAccessLog( accessLogSuccessListener(), accessLogErrorListener() );
		}		
	}
	
	/***********************************************************************************
	 * Network Notification Count
	 ***********************************************************************************/	
	private Response.Listener<String> notifyCountSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Parsing and database writes run in NotifyCountAsyncTask rather than on the
				// thread that delivers the response.
				if( response != null ) {
					NotifyCountAsyncTask task = new NotifyCountAsyncTask();
					task.execute(response);	
				}
			}
		};
	}
	
	private Response.ErrorListener notifyCountErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.e("notifyCountErrorListener: " + error.getMessage());
			}
		};
	}

	/***********************************************************************************
	 * AsyncTask: Notification Count
	 ***********************************************************************************/	
	public class NotifyCountAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			
			// params[0] is the raw response string passed to execute.
			APINotifyCount apinotifyCount = new APINotifyCount();
			apinotifyCount.parseJson(params[0]);				
			
			int nStatus = apinotifyCount.getStatus();
			if( nStatus == APIBase.STATUS_SUCCESS ) {
				UserInfo userInfo = new UserInfo();				
				userInfo.setNotifyCouponCount     (apinotifyCount.getCouponCount()  );
				userInfo.setNotifyCouponCountMaxUpdate (apinotifyCount.getCouponMaxUpdate());
				userInfo.setNotifyCampaignCount   (apinotifyCount.getCampaignCount());
				userInfo.setNotifyCampaignCountMaxUpdate(apinotifyCount.getCampaignMaxUpdate());				
				userInfo.setNotifyNewsCount       (apinotifyCount.getNewsCount());
				userInfo.setNotifyNewsCountMaxUpdate    (apinotifyCount.getNewsMaxUpdate());				
				// Counts and max-update values are written to the user table even when every count
				// is zero.
				UserProvider userProvider = new UserProvider( getApplicationContext() );
				userProvider.updateNotifyCount( userInfo );
				
				// Show Notification
				if( apinotifyCount.getCouponCount() > 0 ) {
					// The fixed id 11 makes a later coupon notice replace the earlier one instead
					// of stacking.
					AppUtils.showNotification( getApplicationContext(), 
							                   11,
							                   getString(R.string.tip_warn),
							                   getString(R.string.notify_coupon_update) );
				}
	
				// Only a positive total reaches the application; if all three counts are zero, the
				// values held by AeonApplication stay as they were, e.g. a response of 0, 0, 0
				// keeps an earlier coupon count of 3.
				if( apinotifyCount.getCouponCount() > 0 || apinotifyCount.getCampaignCount() > 0 || 
					apinotifyCount.getNewsCount() > 0 ) {
					// Update Count To Application
					AeonApplication app = (AeonApplication) getApplicationContext();
					app.setCouponCount(apinotifyCount.getCouponCount());
					app.setCampaignCount(apinotifyCount.getCampaignCount());
					app.setNewsCount(apinotifyCount.getNewsCount());
				}
				
				// mHandler is static and null when the main screen is not live, in which case the
				// update message is simply dropped.
				if( MainActivity.mHandler != null ){
					Message msg = new Message();
					msg.what = MSG_NOTIFYCOUNT;
					msg.arg1 = nStatus;
					MainActivity.mHandler.sendMessage(msg);
				}
				
			} else if( nStatus == APIBase.STATUS_RELOGIN ) {	// Forward server messages to the main screen
				// The server's messages travel in obj so the main screen can show them when a new
				// login is required.
				if( MainActivity.mHandler != null ){
					Message msg = new Message();
					msg.what = MSG_NOTIFYCOUNT;
					msg.arg1 = nStatus;
					msg.obj = apinotifyCount.getMessages();
					MainActivity.mHandler.sendMessage(msg);
				}				
			}	
			// The result is always true and onPostExecute is not overridden, so nothing reads the
			// return value.
			return true;
		}
	}
	
	
	
	/***********************************************************************************
	 * Network Used Coupon
	 ***********************************************************************************/
	private Response.Listener<String> usedCouponSuccessListener( final boolean hasCallback ) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse( String response ) {
				if( response != null ) {
					
					// 通知画面更新优惠券列表
					if( hasCallback ) {
						// The success broadcast goes out before the body is inspected, so it only
						// means a response arrived, not that the server accepted the coupons.
						Context context = getApplicationContext();
						context.sendBroadcast(new Intent(INTENT_USEDCOUPON_SUCC));
					}
					
					// return content is not "empty"
					if( "empty".equals(response) == false ) {
						// A body of "empty" means there is nothing to parse; any other body goes
						// to UsedCouponAsyncTask.
						UsedCouponAsyncTask task = new UsedCouponAsyncTask();
						task.execute(response);		
					}
				}
			}
		};
	}
	
	private Response.ErrorListener usedCouponErrorListener(final boolean hasCallback) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 通知画面更新优惠券列表
				if( hasCallback ) {											
					Context context = getApplicationContext();
					context.sendBroadcast(new Intent(INTENT_USEDCOUPON_FAIL));
				}
				UtilLog.e("usedCouponErrorListener: " + error.getMessage());
			}
		};
	}

	/***********************************************************************************
	 * AsyncTask: Used Coupon
	 ***********************************************************************************/	
	public class UsedCouponAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground( String... params ) {
			
			APICouponUsing apiCouponUsing = new APICouponUsing();
			apiCouponUsing.parseJson(params[0]);			
			int nStatus = apiCouponUsing.getStatus();
			
			// Clear Used Coupon List
			if( nStatus != APIBase.STATUS_SYSTEM_ERROR ) {
				// Finished ids are removed for every status except system error, relogin included,
				// so coupons the server already confirmed are not sent again.
				UsedCouponProvider usedCouponProvider = new UsedCouponProvider( getApplicationContext() );
				usedCouponProvider.deleteFinishedIds( apiCouponUsing.getFinishedIdList() );
			}
						
			// Forward server messages to the main screen
			if( nStatus == APIBase.STATUS_RELOGIN ) {
				// Only relogin is reported to the main screen; other statuses are silent.
				if( MainActivity.mHandler != null ){
					Message msg = new Message();
					msg.what = MSG_COUPONUSING;
					msg.arg1 = nStatus;
					msg.obj = apiCouponUsing.getMessages();
					MainActivity.mHandler.sendMessage(msg);
				}
			}		
			
			return true;
		}
	}
	
	/***********************************************************************************
	 * Network AccessLog
	 ***********************************************************************************/	
	private Response.Listener<String> accessLogSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				if( response != null ) {
					AccessLogAsyncTask task = new AccessLogAsyncTask();
					task.execute(response);					
				}				
				
			}
		};
	}
	
	private Response.ErrorListener accessLogErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.e("accessLogErrorListener: " + error.getMessage());
			}
		};
	}	

	
	/***********************************************************************************
	 * AsyncTask: Access Log
	 ***********************************************************************************/	
	public class AccessLogAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			
			APIAccessLog apiAccessLog = new APIAccessLog();
			apiAccessLog.parseJson(params[0]);
			int nStatus = apiAccessLog.getStatus();
			
			if( nStatus == APIBase.STATUS_SUCCESS ) {				
				AccessLogProvider accessLogProvider = new AccessLogProvider( getApplicationContext() );
				// Once the server accepts the upload the whole local access-log table is cleared;
				// any other status keeps the rows for a later run.
				accessLogProvider.deleteTable();
			} else if( nStatus == APIBase.STATUS_RELOGIN ) {
				if( MainActivity.mHandler != null ){
					Message msg = new Message();
					msg.what = MSG_ACCESSLOG;
					msg.arg1 = nStatus;
					msg.obj = apiAccessLog.getMessages();
					MainActivity.mHandler.sendMessage(msg);
				}
			}
			
			return true;
		}
	}	
		
				
}
