package cn.com.valneren.tlab.coupon;

import static cn.com.valneren.tlab.StandInServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.api.APICouponList;
import cn.com.valneren.tlab.api.UserInfo;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.CouponProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.menu.coupon.CouponDetailActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.com.valneren.tlab.utils.UtilVolley;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the coupon tests share: a signed-in member on a fresh stand-in server, gestures, coupons. */
final class Coupons {

    static AeonApplication app() {
        return (AeonApplication) RuntimeEnvironment.getApplication();
    }

    private Coupons() {
    }

    /** A fresh server store, and member 1 stored with the seed token, as after a log-in. */
    static void signIn() throws Exception {
        StandInServer.restart();
        AeonApplication app = app();
        app.setImageSuffix(240);
        MainActivity.mCurrentView = -1;
        UserInfo user = new UserInfo();
        user.setUserId(1);
        user.setUserCardId("2010000000011");
        user.setMobile("13800138001");
        user.setShopId("1");
        user.setToken("seedtoken0001");
        new UserProvider(app).addUser(user);
    }

    /** Stops the server these tests changed, so a later start() gives a fresh one. */
    static void signOut() {
        StandInServer.stop();
    }

    /** Stores the server's coupons (only the hot ones, as the home screen does, or all of them). */
    static APICouponList loadCoupons(boolean hotOnly) throws Exception {
        AeonApplication app = app();
        final APICouponList list = new APICouponList();
        final boolean[] done = {false};
        UtilVolley volley = new UtilVolley(app);
        com.android.volley.Response.Listener<String> listener = reply -> {
            list.parseJson(reply);
            new CouponProvider(app).addCouponList(list.getCouponInfoList());
            done[0] = true;
        };
        if (hotOnly) {
            volley.requestHotCouponList(app, listener, null);
        } else {
            volley.requestCouponList(listener, null);
        }
        waitFor(() -> done[0]);
        return list;
    }

    /** The detail screen's intent for a stored coupon, as the lists build it. */
    static Intent detail(int couponId) {
        AeonApplication app = app();
        Cursor c = app.getContentResolver().query(AeonDB.Coupon.COUPON_URI, null, "coupon_id = ?",
                new String[] {String.valueOf(couponId)}, null);
        c.moveToFirst();
        Intent intent = CouponDetailActivity.getStartActivityIntent(app, c);
        c.close();
        return intent;
    }

    /** Now plus the given days, as the coupon table stores times. */
    static String time(int days) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * A tap, then the main looper run: ButterKnife's click handlers ignore every further tap (in
     * this JVM) until a runnable they post has run.
     */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the dialog on top (its listener runs from the main looper). */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog on top (the app's dialogs show it in a custom view). */
    static String dialogText() {
        ViewGroup content = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drag on a pull-to-refresh view: down (toward the end of its list) or up. */
    static void pull(View view, boolean down) {
        int from = down ? 20 : 400;
        int step = down ? 1 : -1;
        int[] ys = {from, from + 40 * step, from + 50 * step, from + 380 * step};
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, ys[3], 0));
    }
}
