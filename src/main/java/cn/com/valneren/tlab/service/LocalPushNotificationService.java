/*
 * Handles two kinds of start intent, told apart by the NOTIFICATION_KEY extra. A push intent posts
 * a status-bar notification when AeonApplication has push enabled, and on API 19 and up schedules
 * the next push with an exact alarm. The notification's PendingIntent restarts this same service
 * with the click key, and the click branch opens the main, login or welcome screen depending on
 * whether the app already has a task and a saved token.
 */
package cn.com.valneren.tlab.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.List;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.ui.login.LoginActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.com.valneren.tlab.ui.welcome.WelcomeActivity;
import cn.com.valneren.tlab.utils.UtilExtraConst;

public class LocalPushNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, so binding returns null.
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// each intent is handled here at once, so the service ends with it
		stopSelf(startId);

		if(intent != null) {
			Bundle bundle = intent.getExtras();			
			if( bundle != null ) {
				String notificationKey = bundle.getString(UtilExtraConst.NOTIFICATION_KEY);
				// An intent without a key, or with a key matching neither branch, does nothing.
				if( notificationKey == null ) {
					return;
				} else if( notificationKey.equals(UtilExtraConst.NOTIFICATION_PUSH) ) {
					// 状态栏提示信息
				    AeonApplication app = (AeonApplication) getApplicationContext();
				    boolean bShowNotification = app.isPushNotification();
				    // With push disabled in the application the push intent does nothing, and no
				    // next alarm is scheduled either.
				    if( bShowNotification ) {
				    	String mPushTitle = getApplicationContext().getString(R.string.app_name);
					    NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
						Notification mPushNotification = new Notification(R.drawable.ic_launcher, mPushTitle, System.currentTimeMillis());
						// A tap routes back into this service with NOTIFICATION_CLICK, so the
						// screen to open is chosen at tap time, not when the notice is posted.
						Intent mPushIntent = new Intent(Intent.ACTION_MAIN);
						mPushIntent.setClass(LocalPushNotificationService.this, LocalPushNotificationService.class);
						mPushIntent.putExtra(UtilExtraConst.NOTIFICATION_KEY, UtilExtraConst.NOTIFICATION_CLICK);
						// FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0 and
						// refreshes its extras.
						PendingIntent mPushPendIntent = PendingIntent.getService(getApplicationContext(), 0, mPushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						mPushNotification.flags |= Notification.FLAG_AUTO_CANCEL;
						String strPushContent = app.getPushContent();
						if( strPushContent == null || strPushContent.length() == 0 ) {
							strPushContent = app.getString(R.string.notification_msg);
						}
						mPushNotification.setLatestEventInfo(getApplicationContext(), mPushTitle, strPushContent, mPushPendIntent);
						// Id 0 means each push replaces the previous notice.
						mNotificationManager.notify(0, mPushNotification);	
						// 定时重启Push
						int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
						// setExact fires once, so every push arms the next one a full interval
						// later; below API 19 nothing is rescheduled here, and nothing happens
						// while the application holds no alarm manager.
						if( sdkVersion >= 19 ) {
							if( app.mLocalPushAlarmMgr != null ) {
								app.mLocalPushAlarmMgr.setExact(AlarmManager.ELAPSED_REALTIME,
								    SystemClock.elapsedRealtime() + app.getLocalPushNotificationInterval(),
								    app.mLocalPushPendIntent);
							}
						}
				    }

				} else if( notificationKey.equals(UtilExtraConst.NOTIFICATION_CLICK) ) {
					// 获取栈顶Activity					
					ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE); 
					ComponentName appTopActivity = null; 
				    // Scans up to 100 tasks; a task counts only if both its top and base
				    // activities are in this package, and the last such task wins.
				    List<RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(100);
				    for(RunningTaskInfo runningTaskInfo : runningTaskInfos) { 
				        if(runningTaskInfo.topActivity.getPackageName().equals("cn.com.valneren.tlab") &&
				                runningTaskInfo.baseActivity.getPackageName().equals("cn.com.valneren.tlab") ) {
				            	appTopActivity = runningTaskInfo.topActivity;
				        }
				    }
				    
					Intent intent1 = new Intent(Intent.ACTION_MAIN);
					intent1.addCategory(Intent.CATEGORY_LAUNCHER);
					// NEW_TASK is needed to start an activity from a service context; with the
					// launcher category, RESET_TASK_IF_NEEDED brings an existing task forward.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					if( appTopActivity != null ) {
						UserProvider userProvider = new UserProvider( getApplicationContext() );
						String strToken = userProvider.getUserToken();
						// A non-empty saved token means the user is treated as still logged in.
						if( strToken != null && strToken.length() != 0 ) {
							intent1.setClass(getApplicationContext(), MainActivity.class);
						} else {
							intent1.setClass(getApplicationContext(), LoginActivity.class);
						}
					} else {
						// With no running task of the app, a tap starts from the welcome screen.
						intent1.setClass(getApplicationContext(), WelcomeActivity.class);
					}
					getApplicationContext().startActivity(intent1);
				}
			}
		}
	}
}
