/*
 * Two static helpers: one checks whether a given app package can be launched, the other posts a
 * tappable notification that opens WelcomeActivity.
 */
package cn.com.valneren.tlab.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.ui.welcome.WelcomeActivity;

public class AppUtils {

    private static final String PACKAGE_WECHAT = "com.tencent.mm";

    /**
     * 检查手机上 是否 安装了 微信
     */
    public static boolean isInstallWechat(Context context) {
        PackageManager pm = context.getPackageManager();
        // 获取微信的启动Intent
        Intent intent = pm.getLaunchIntentForPackage(PACKAGE_WECHAT);
        // A null launch intent means the package is either not installed or has no launcher
        // activity, and both cases return false.
        return intent != null;
    }

    /**
     * 根据消息Id显示通知
     */
	public static void showNotification(Context context, int notifyId, String title, String msg) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext())
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(title)
		        .setContentText(msg)
		        .setTicker(null);
		Intent resultIntent = new Intent(context.getApplicationContext(), WelcomeActivity.class);
		// setDefaults replaces the whole defaults set, so only the default sound is used, not the
		// default vibration or lights.
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		mBuilder.setAutoCancel(true);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification from here share one
		// PendingIntent, and each call updates it. Tapping starts WelcomeActivity through the task
		// stack, and autoCancel removes the notification.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with a notifyId that is already shown replaces that notification instead of
		// adding another.
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
}
