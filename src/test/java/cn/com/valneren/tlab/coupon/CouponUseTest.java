/*
 * Checks CouponDetailActivity against a freshly restarted server whose full coupon list is stored
 * locally before each test. One test covers the fields, label, access count and zoomed picture of
 * 1003. Another covers a single use of 1005, which updates the screen, the history, and the local
 * and server counts. A third covers uses refused for the date window or by the server, which
 * change nothing, and an offline use that is queued and later uploaded by ConnServerService. The
 * last covers sharing, which only toasts until a "com.tencent.mm" package with a launcher activity
 * is installed. The helpers read the local coupon table, the used history through the content
 * resolver, and the server list through Coupons.loadCoupons.
 */
package cn.com.valneren.tlab.coupon;

import static cn.com.valneren.tlab.StandInServer.waitFor;
import static cn.com.valneren.tlab.coupon.Coupons.confirm;
import static cn.com.valneren.tlab.coupon.Coupons.detail;
import static cn.com.valneren.tlab.coupon.Coupons.dialogText;
import static cn.com.valneren.tlab.coupon.Coupons.nextStarted;
import static cn.com.valneren.tlab.coupon.Coupons.start;
import static cn.com.valneren.tlab.coupon.Coupons.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.CouponInfo;
import cn.com.valneren.tlab.db.AccessLogProvider;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.CouponProvider;
import cn.com.valneren.tlab.db.PushMessageProvider;
import cn.com.valneren.tlab.db.UsedCouponProvider;
import cn.com.valneren.tlab.menu.coupon.CouponDetailActivity;
import cn.com.valneren.tlab.menu.coupon.TouchableImageActivity;
import cn.com.valneren.tlab.service.ConnServerService;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.utils.UtilVolley;
import cn.sharesdk.framework.ShareSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17, 18 and 21: the coupon detail, using a coupon (online, offline, refused), sharing it. */
@RunWith(RobolectricTestRunner.class)
public class CouponUseTest {

    private final AeonApplication app = Coupons.app();

    @Before
    public void setUp() throws Exception {
        Coupons.signIn();
        // All coupons, not only the hot ones, are stored, because Coupons.detail moves to the
        // first row of a query by id and needs each tested id to be present.
        Coupons.loadCoupons(false);
    }

    @After
    public void tearDown() {
        Coupons.signOut();
    }

    private String remain(int count) {
        // Expected texts are built from the same format resource the screen uses, so the asserts
        // do not depend on its wording.
        return app.getString(R.string.format_coupon_remain_times, count);
    }

    private int storedRemain(int couponId) {
        // Reads remain_number from the coupon's row in the local coupon table.
        return new CouponProvider(app).queryIntValue("remain_number", "coupon_id = ?", new String[] {String.valueOf(couponId)});
    }

    private int historyRows(int couponId) {
        // Counts the coupon's rows in the used history and closes the cursor before returning.
        Cursor c = app.getContentResolver().query(AeonDB.CouponUsedHistory.HISTORY_URI_ITEM, null, "coupon_id = ?",
                new String[] {String.valueOf(couponId)}, null);
        int rows = c.getCount();
        c.close();
        return rows;
    }

    private static int serverRemain(int couponId) throws Exception {
        // loadCoupons fetches the server list again and also writes it into the local coupon
        // table. The method returns -1 when the id is not in the reply.
        for (CouponInfo info : Coupons.loadCoupons(false).getCouponInfoList()) {
            if (info.getCouponId() == couponId) {
                return info.getRemainNumber();
            }
        }
        return -1;
    }

    private static String day(int days) {
        // The L suffix keeps the product in long. For example, 25 days is 2,160,000,000 ms, which
        // exceeds the largest int (2,147,483,647).
        return new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    @Test
    public void theDetailShowsTheCouponCountsTheViewAndZoomsThePicture() throws Exception {
        CouponDetailActivity detail = start(CouponDetailActivity.class, detail(1003));
        assertEquals("乐事薯片", text(detail, R.id.titlebar_title));
        assertEquals("￥5.00", text(detail, R.id.coupon_discount_price));
        assertEquals("￥7.50", text(detail, R.id.coupon_original_price));
        // Built with day(), so the period matches on whatever day the test runs: from five days
        // ago to twenty days ahead.
        assertEquals(day(-5) + " ~ " + day(20), text(detail, R.id.coupon_period));
        assertEquals("优选人民广场店, 优选徐家汇店, 优选五角场店", text(detail, R.id.coupon_door));
        // Spaces are removed before comparing, so only the digits of the two barcodes and the line
        // break between them are checked.
        assertEquals("4901234567003\n4901234567013", text(detail, R.id.coupon_barcode_tv).replace(" ", ""));
        assertEquals("原味/70g", text(detail, R.id.coupon_unit_spec));
        assertEquals(remain(5), text(detail, R.id.coupon_useable_times));
        // the label shows once the picture has come
        waitFor(() -> detail.findViewById(R.id.coupon_label_name).getVisibility() == View.VISIBLE);
        assertEquals("特价", text(detail, R.id.coupon_label_name));
        // Opening the detail logs one access for 1003; the second opening below raises the count
        // to 2.
        assertEquals(1, (int) new AccessLogProvider(app).getAccessCount().get(1003));

        detail.findViewById(R.id.coupon_picture).performClick();
        Intent zoom = nextStarted();
        // Only the end of the URL is checked, which leaves the host free.
        assertTrue(zoom.getStringExtra("webview.url").endsWith("/images/coupon/1003_d_h.png"));
        ImageView image = (ImageView) start(TouchableImageActivity.class, zoom).findViewById(R.id.touchable_image);
        // A non-null drawable means the zoom screen has loaded the picture.
        waitFor(() -> image.getDrawable() != null);

        start(CouponDetailActivity.class, detail(1003));
        assertEquals(2, (int) new AccessLogProvider(app).getAccessCount().get(1003));
    }

    @Test
    public void usingACouponLowersItsCountShowsTheUseAndAddsItToTheHistory() throws Exception {
        CouponDetailActivity detail = start(CouponDetailActivity.class, detail(1005)); // one use per member
        // The use button first asks for confirmation with the coupon_msg text.
        detail.findViewById(R.id.coupon_use_button).performClick();
        assertEquals(app.getString(R.string.coupon_msg), dialogText());
        confirm();
        // The used mark shows only after the server has answered the use.
        waitFor(() -> detail.findViewById(R.id.coupon_used_mark).getVisibility() == View.VISIBLE);

        assertEquals(remain(0), text(detail, R.id.coupon_useable_times));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.coupon_used_label).getVisibility());
        // Only the first ten characters, yyyy-MM-dd, are compared, so the time of day is ignored.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()),
                text(detail, R.id.coupon_detail_time).substring(0, 10));
        assertEquals(View.GONE, detail.findViewById(R.id.coupon_use_button).getVisibility());
        // The screen's history block, the local history table, the local count and the server
        // count all reflect exactly one use.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.coupon_history_layout)).getChildCount());
        assertEquals(1, historyRows(1005));
        assertEquals(0, storedRemain(1005));
        assertEquals(0, serverRemain(1005));
    }

    @Test
    public void aUseOutsideTheWindowOrRefusedChangesNothingAndOfflineItIsQueued() throws Exception {
        // 1010's use window has not opened yet
        CouponDetailActivity early = start(CouponDetailActivity.class, detail(1010));
        early.findViewById(R.id.coupon_use_button).performClick();
        confirm();
        // Confirming a use before the window opens ends in the date-error dialog, and the local
        // count stays at 1.
        assertEquals(app.getString(R.string.coupon_date_error), dialogText());
        assertEquals(1, storedRemain(1010));

        // the server has 1005 used up already (on another phone), this one still shows it
        final String[] reply = {null};
        // Uses 1005 once directly on the server, so the server's count is 0 while the local table
        // still says 1.
        new UtilVolley(app).requestCouponUsing(1005, 1, r -> reply[0] = r, null);
        waitFor(() -> reply[0]);
        CouponDetailActivity refused = start(CouponDetailActivity.class, detail(1005));
        refused.findViewById(R.id.coupon_use_button).performClick();
        confirm();
        // The refusal dialog arrives after the server's reply and names the coupon's title, so the
        // test waits for that title first.
        waitFor(() -> dialogText().contains("东北大米"));
        assertEquals("东北大米: 优惠券的剩余次数不足", dialogText());
        assertEquals(remain(1), text(refused, R.id.coupon_useable_times));
        assertEquals(1, storedRemain(1005));
        assertEquals(0, historyRows(1005));

        // offline: the same local changes, and the use queued for the periodic sync
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored once the offline part is done.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the use is not sent to the server.
        shadowOf(network).setActiveNetworkInfo(null);
        CouponDetailActivity offline = start(CouponDetailActivity.class, detail(1001));
        offline.findViewById(R.id.coupon_use_button).performClick();
        confirm();
        // One offline use still lowers the local count, to 2, and adds one history row.
        assertEquals(remain(2), text(offline, R.id.coupon_useable_times));
        assertEquals(2, storedRemain(1001));
        assertEquals(1, historyRows(1001));
        // The use is also queued as a single record with the coupon's id.
        assertEquals(1, new UsedCouponProvider(app).getCouponList().size());
        assertEquals(1001, (int) new UsedCouponProvider(app).getCouponList().get(0).couponId);

        shadowOf(network).setActiveNetworkInfo(online);
        // Starting the service without an intent, as the periodic sync does, uploads the queue.
        // The wait ends when the queue is empty, and the server then shows 2.
        Robolectric.buildService(ConnServerService.class).create().startCommand(0, 1);
        waitFor(() -> new UsedCouponProvider(app).getCouponList().isEmpty());
        assertEquals(2, serverRemain(1001));
    }

    @Test
    public void sharingSendsThePushedTextWhenWechatIsInstalled() throws Exception {
        // Clears the recorded last share, so the null check below sees only this test's share.
        ShareSDK.reset();
        // The stored push message supplies the share text: its message, a line break, then its
        // link.
        new PushMessageProvider(app).updatePushMessage(500, "", 1, "会员优惠券，天天有惊喜，快来下载吧！", "http://www.example.com/tlab/");
        CouponDetailActivity detail = start(CouponDetailActivity.class, detail(1001));
        detail.findViewById(R.id.titlebar_share).performClick();
        assertEquals(app.getString(R.string.toast_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        // Without the package installed, the share button only toasts and nothing is shared.
        assertNull(ShareSDK.getLastShare());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers the package and also a MAIN/LAUNCHER activity for it, so both lookups by
        // package and by launcher intent find it.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        detail.findViewById(R.id.titlebar_share).performClick();
        assertEquals("会员优惠券，天天有惊喜，快来下载吧！\nhttp://www.example.com/tlab/", ShareSDK.getLastShare().getText());
    }
}
