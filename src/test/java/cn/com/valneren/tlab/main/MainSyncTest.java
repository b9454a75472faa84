/*
 * Exercises the work that runs after MainActivity opens: the start-up sync of push settings and
 * stores, the alarm-driven ConnServerService sync and upload, token expiry, and
 * LocalPushNotificationService's near-store notices. setUp starts StandInServer, resets static
 * state and PushManager, places the device far from every store and signs the member in. Each test
 * therefore begins logged in with no stores kept. fire triggers a service's scheduled alarm
 * through Robolectric's shadows and takes the intent it started. runService delivers that intent
 * to a newly created service. Network work finishes off the main thread, so assertions wait
 * through StandInServer.waitFor, or sleep and then idle the main looper.
 */
package cn.com.valneren.tlab.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.api.APILogin;
import cn.com.valneren.tlab.api.PushMessageInfo;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.db.AccessLogProvider;
import cn.com.valneren.tlab.db.PushMessageProvider;
import cn.com.valneren.tlab.db.ShopProvider;
import cn.com.valneren.tlab.db.UsedCouponProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.service.ConnServerService;
import cn.com.valneren.tlab.service.LocalPushNotificationService;
import cn.com.valneren.tlab.ui.login.LoginActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.com.valneren.tlab.ui.welcome.WelcomeActivity;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.baidu.android.pushservice.PushManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 10 (start-up sync), 11 (periodic sync) and 12 (near-store notice). */
@RunWith(RobolectricTestRunner.class)
public class MainSyncTest {

    private static final String PUSH_TEXT = "您已到达优选门店附近，快来看看今天的优惠券吧！"; // seed.txt
    private static final String MOBILE = "13800138002";
    private static final String PASSWORD = "pass88";

    private AeonApplication app;
    /**
     * Read back through its shadow to find and fire the services' scheduled alarms.
     */
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = (AeonApplication) RuntimeEnvironment.getApplication();
        app.setImageSuffix(240);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        MainActivity.mCurrentView = -1;
        BaseActivity.finishAll();
        // Reset so isWorkStarted and getApiKey reflect only what the current test starts.
        PushManager.reset();
        // far from every store: the application's own tracking gets this fix with no stores kept
        // and stops, until the start-up sync has stored them
        locate(31.0, 121.0);
        signIn();
    }

    @Test
    public void startUpSyncStoresPushSettingsAndStoresThenTracks() throws Exception {
        // No tracking client exists before MainActivity opens.
        assertNull(app.mLocClient);
        openMain();
        assertTrue(PushManager.isWorkStarted());
        assertEquals("local", PushManager.getApiKey());
        final PushMessageProvider push = new PushMessageProvider(app);
        // Waits until the sync has stored distance 500 and four stores and tracking has come back
        // with a client.
        assertTrue(StandInServer.waitFor(() -> push.getDistance() == 500
                && new ShopProvider(app).getCount() == 4 && app.mLocClient != null));
        assertEquals(PUSH_TEXT, push.getPushContent());
        assertEquals(500, app.getDistance());
        assertEquals(PUSH_TEXT, app.getPushContent());
        PushMessageInfo share = push.getShareMessage();
        assertEquals("会员优惠券，天天有惊喜，快来下载吧！", share.getShareMsg());
        assertEquals("http://www.example.com/tlab/", share.getShareUrl());
    }

    @Test
    public void offlineMainAndSyncSendNothing() throws Exception {
        // With no active network, neither opening MainActivity nor either kind of sync run may
        // start push or send anything. The distance stays at -1, no store is kept, the used coupon
        // stays queued and nothing is broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new UsedCouponProvider(app).addUsedRecord(0, 1003, now());
        openMain();
        assertFalse(PushManager.isWorkStarted());
        runService(ConnServerService.class, fire(ConnServerService.class));
        runService(ConnServerService.class, new Intent(app, ConnServerService.class)
                .putExtra(ConnServerService.EXTRA_CALLBACK, true));
        // Sleeping and then idling gives any request started in the background time to finish
        // before the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, new PushMessageProvider(app).getDistance());
        assertEquals(0, new ShopProvider(app).getCount());
        assertEquals(1, new UsedCouponProvider(app).getCouponList().size());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void periodicSyncCountsUploadsAndNotifies() throws Exception {
        final UsedCouponProvider used = new UsedCouponProvider(app);
        used.addUsedRecord(0, 1003, now());
        final AccessLogProvider access = new AccessLogProvider(app);
        access.updateAppAccessCount();
        access.updateCouponAccessCount(1001);
        MainActivity main = openMain();

        ScheduledAlarm alarm = alarmFor(ConnServerService.class);
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(app.getConnectionServerInterval(), alarm.getIntervalMs());
        // Firing the alarm starts ConnServerService. Running that intent must upload the used
        // coupon and the access counts, emptying both tables, and show the title-bar notify dot.
        shadowOf(alarms).fireAlarm(alarm);
        runService(ConnServerService.class, startedService(ConnServerService.class));
        final View dot = main.findViewById(R.id.titlebar_notify);
        assertTrue(StandInServer.waitFor(() -> used.getCouponList().isEmpty()
                && access.getAccessCount().isEmpty() && dot.getVisibility() == View.VISIBLE));

        // seed: 10 coupons and 3 campaigns, none seen yet
        assertEquals(10, new UserProvider(app).getUser().getNotifyCouponCount());
        // Notification id 11 carries the coupon-update notice.
        Notification notice = notifications().getNotification(11);
        assertEquals(app.getString(R.string.tip_warn), shadowOf(notice).getContentTitle());
        assertEquals(app.getString(R.string.notify_coupon_update), shadowOf(notice).getContentText());
        // Opening the menu shows the counts the sync stored: row 0 shows the 10 coupons and row 3
        // the 3 campaigns.
        main.titleBarButtonClick(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        assertEquals("10", ((TextView) drawer.getChildAt(0).findViewById(R.id.item_num)).getText().toString());
        assertEquals("3", ((TextView) drawer.getChildAt(3).findViewById(R.id.item_num)).getText().toString());
    }

    @Test
    public void uploadOnlyWithCallbackBroadcastsItsOutcome() throws Exception {
        openMain();
        final UsedCouponProvider used = new UsedCouponProvider(app);
        used.addUsedRecord(0, 1003, now());
        new AccessLogProvider(app).updateAppAccessCount();
        // An explicit upload with EXTRA_CALLBACK true broadcasts its success or failure.
        Intent upload = new Intent(app, ConnServerService.class).putExtra(ConnServerService.EXTRA_CALLBACK, true);
        runService(ConnServerService.class, upload);
        assertTrue(StandInServer.waitFor(() -> broadcast(ConnServerService.INTENT_USEDCOUPON_SUCC)));
        assertTrue(StandInServer.waitFor(() -> used.getCouponList().isEmpty()));
        assertEquals(1, new AccessLogProvider(app).getAccessCount().size());
        assertEquals(0, app.getCouponCount());

        used.addUsedRecord(0, 1003, now());
        // Port 1 on localhost refuses the connection, so the same intent broadcasts failure and
        // the queued used coupon stays.
        app.setAPIRootURL("http://localhost:1/api/");
        runService(ConnServerService.class, upload);
        assertTrue(StandInServer.waitFor(() -> broadcast(ConnServerService.INTENT_USEDCOUPON_FAIL)));
        assertEquals(1, used.getCouponList().size());
    }

    @Test
    public void expiredTokenInSyncLeadsToLogIn() throws Exception {
        openMain();
        // Lets the start-up sync finish before the token is dropped.
        assertTrue(StandInServer.waitFor(() -> new PushMessageProvider(app).getDistance() == 500));
        new AccessLogProvider(app).updateAppAccessCount();
        new UsedCouponProvider(app).addUsedRecord(0, 1003, now());
        login(); // elsewhere: the server drops the token this device holds
        runService(ConnServerService.class, fire(ConnServerService.class));
        // The sync meets the dropped token and the app shows a dialog with that message.
        AlertDialog expired = StandInServer.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("您的登录已失效，请重新登录",
                ((TextView) ((ViewGroup) shadowOf(expired).getView()).getChildAt(0)).getText().toString());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The failed sync must not delete the access count it could not upload.
        assertEquals(1, new AccessLogProvider(app).getAccessCount().size());
        // Confirming the dialog clears the stored token and opens LoginActivity.
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", new UserProvider(app).getUserToken());
        assertEquals(LoginActivity.class.getName(), lastStartedActivity());
    }

    @Test
    public void nearStoreArmsTheNoticeAndTappingItOpensMain() throws Exception {
        openMain();
        assertTrue(StandInServer.waitFor(() -> app.getDistance() == 500
                && new ShopProvider(app).getCount() == 4 && app.mLocClient != null));
        runningTask(); // MainActivity is open
        locate(31.2310, 121.4737); // about 70 m from store 1
        // Idling for one check interval lets the app's tracking read the new last-known fix, find
        // store 1 within the distance and set the push flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.getCheckLocationInterval()));
        assertTrue(app.isPushNotification());

        // Firing the notice alarm posts notification 0 with the app name and the pushed text.
        runService(LocalPushNotificationService.class, fire(LocalPushNotificationService.class));
        Notification notice = notifications().getNotification(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notice).getContentTitle());
        assertEquals(PUSH_TEXT, shadowOf(notice).getContentText());
        // the next notice is armed one LocalPushNotificationInterval later
        long armedIn = alarmFor(LocalPushNotificationService.class).getTriggerAtMs() - SystemClock.elapsedRealtime();
        // The lower bound allows up to one second between arming the alarm and reading the clock.
        assertTrue(armedIn <= app.getLocalPushNotificationInterval() && armedIn > app.getLocalPushNotificationInterval() - 1000);

        // Sending the notice's PendingIntent starts the service again with the tap intent. With
        // MainActivity reported on top and a token stored, it opens MainActivity.
        notice.contentIntent.send();
        runService(LocalPushNotificationService.class, startedService(LocalPushNotificationService.class));
        assertEquals(MainActivity.class.getName(), lastStartedActivity());

        // Moving far away again must clear the flag and cancel the pending notice alarm.
        locate(31.0, 121.0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.getCheckLocationInterval()));
        assertFalse(app.isPushNotification());
        assertNull(alarmFor(LocalPushNotificationService.class));
    }

    @Test
    public void tappedNoticeOpensLoginWithoutTokenAndWelcomeWhenNoScreenRuns() throws Exception {
        // With no task reported, a tap must open WelcomeActivity. Once the task is reported but
        // the token is cleared, it must open LoginActivity.
        Intent tap = new Intent(app, LocalPushNotificationService.class).putExtra("NotificationKey", "NotificationClick");
        runService(LocalPushNotificationService.class, tap);
        assertEquals(WelcomeActivity.class.getName(), lastStartedActivity());

        runningTask();
        new UserProvider(app).clearToken();
        runService(LocalPushNotificationService.class, tap);
        assertEquals(LoginActivity.class.getName(), lastStartedActivity());
    }

    private void signIn() throws Exception {
        APILogin login = new APILogin();
        login.parseJson(login());
        // Stores the user from the reply so each test starts with a token.
        new UserProvider(app).addUser(login.getUserInfo());
    }

    /** user/login for the member, as on another device: the reply, stored nowhere. */
    private String login() throws Exception {
        final String[] reply = new String[1];
        new UtilVolley(app).requestLogin(r -> reply[0] = r, e -> reply[0] = "", MOBILE, PASSWORD);
        // A failed request yields an empty string, not null.
        return StandInServer.waitFor(() -> reply[0]);
    }

    private MainActivity openMain() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("View", MainActivity.VIEW_NEWS);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Sets the shadow LocationManager's last-known GPS fix, stamped with the current time. Nothing
     * is delivered to listeners, which is why the tests idle for a check interval after each
     * change.
     */
    private void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The device reports the app's task, with MainActivity on top. */
    private void runningTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        task.baseActivity = new ComponentName(app, WelcomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Finds the scheduled alarm whose PendingIntent targets the given service, or returns null if
     * none is scheduled.
     */
    private ScheduledAlarm alarmFor(Class<? extends Service> service) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(service.getName()))
                return alarm;
        }
        return null;
    }

    /** Fires the service's alarm and returns the intent it started. */
    private Intent fire(Class<? extends Service> service) {
        shadowOf(alarms).fireAlarm(alarmFor(service));
        return startedService(service);
    }

    /**
     * Drains the started-service queue up to the given service's intent. Intents for other
     * services are consumed and dropped, and an empty queue fails the test.
     */
    private Intent startedService(Class<? extends Service> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName()))
                return intent;
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    private static void runService(Class<? extends Service> service, Intent intent) {
        // Creates a new service instance for each call and delivers the intent with flags 0 and
        // start id 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /**
     * Drains every started activity and returns the class name of the last one, or null if none
     * was started.
     */
    private String lastStartedActivity() {
        String last = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            last = intent.getComponent().getClassName();
        return last;
    }

    /**
     * Scans every broadcast sent so far in the test, including those from earlier runs.
     */
    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                return true;
        return false;
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The current time as a yyyyMMddHHmmss string, the form addUsedRecord is given in these tests.
     */
    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
