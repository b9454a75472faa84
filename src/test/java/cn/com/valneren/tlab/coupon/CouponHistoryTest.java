/*
 * Drives the used-coupon history on MainActivity under Robolectric, against the server that
 * Coupons.signIn restarts before each test and Coupons.signOut stops after it. The first test
 * leaves one use queued on the phone and sends another straight to the server. It then opens the
 * history from the drawer and runs the upload service by hand. Finally it checks the row order,
 * the emptied queue and the detail screen a row opens. The second test makes a pull-to-refresh
 * fail, destroys the screen before the failure is handled, and checks that the list stopped
 * refreshing.
 */
package cn.com.valneren.tlab.coupon;

import static cn.com.valneren.tlab.StandInServer.waitFor;
import static cn.com.valneren.tlab.coupon.Coupons.nextStarted;
import static cn.com.valneren.tlab.coupon.Coupons.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.db.UsedCouponProvider;
import cn.com.valneren.tlab.menu.coupon.CouponDetailActivity;
import cn.com.valneren.tlab.service.ConnServerService;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 20: the used-coupon history in the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CouponHistoryTest {

    private final AeonApplication app = Coupons.app();

    @Before
    public void setUp() throws Exception {
        Coupons.signIn();
    }

    @After
    public void tearDown() {
        Coupons.signOut();
    }

    @Test
    public void historyUploadsQueuedUsesThenListsTheUsesNewestFirst() throws Exception {
        // used on this phone earlier today while offline, still queued; and just now on another one
        new UsedCouponProvider(app).addUsedRecord(0, 1003, Coupons.time(0).substring(0, 8) + "000001");
        // The one-element array lets the listener lambda hand back the reply, since a lambda can
        // capture only effectively final locals.
        final String[] reply = {null};
        new UtilVolley(app).requestCouponUsing(1001, 1, r -> reply[0] = r, null);
        waitFor(() -> reply[0]);

        MainActivity main = start(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("View", MainActivity.VIEW_COUPON));
        // The drawer is touched only after the sliding menu reports that it is showing.
        main.findViewById(R.id.titlebar_button).performClick();
        waitFor(() -> main.getSlidingMenu().isMenuShowing());
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // Position 1 of the drawer opens the history list that this test checks.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        // Drains the recorded service starts and skips any without "extraCallback". It stops at
        // the first start that has it, or at null once no starts are left.
        Intent upload = waitFor(() -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null && !started.hasExtra("extraCallback")) {
                // the periodic sync's alarm start, not this one
            }
            return started;
        });
        // Robolectric only records startService calls, so the upload runs by building
        // ConnServerService with the caught intent and calling startCommand (flags 0, start id 1).
        Robolectric.buildService(ConnServerService.class, upload).create().startCommand(0, 1);

        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.listview))
                .getRefreshableView();
        List<String> titles = new ArrayList<>();
        // Titles are rebuilt on each poll. Children without a coupon_title view are skipped, so
        // child 0 adds nothing and the row for 1003 is child 2 below.
        waitFor(() -> {
            titles.clear();
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.coupon_title);
                if (title != null) {
                    titles.add(title.getText().toString());
                }
            }
            return titles.size() == 2;
        });
        // Newest first: 1001, used just now on the server, comes before 1003, whose uploaded use
        // is dated 00:00:01 today.
        assertEquals(Arrays.asList("进口香蕉", "乐事薯片"), titles);
        // After the upload, the local queue of used coupons must be empty.
        assertTrue(new UsedCouponProvider(app).getCouponList().isEmpty());

        rows.performItemClick(rows.getChildAt(2), 2, 0);
        Intent used = nextStarted();
        assertEquals(1003, used.getIntExtra("CouponId", 0));
        CouponDetailActivity detail = start(CouponDetailActivity.class, used);
        // A used coupon's detail shows the used mark and hides both the use and the cart buttons.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.coupon_used_mark).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.coupon_use_button).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.coupon_shopcart_button).getVisibility());
    }

    @Test
    public void leavingTheHistoryWhileItsRefreshFailsEndsTheRefreshQuietly() throws Exception {
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("View", MainActivity.VIEW_COUPON)).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.titlebar_button).performClick();
        waitFor(() -> main.getSlidingMenu().isMenuShowing());
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        PullToRefreshListView list = waitFor(() -> (PullToRefreshListView) main.findViewById(R.id.listview));
        Coupons.signOut(); // no server: the pull's request fails
        Coupons.pull(list, true);
        Thread.sleep(1000); // the failure waits on the main looper until the screen is gone
        // Tearing the screen down before idling the looper makes the failure callback arrive after
        // the screen is destroyed.
        controller.pause().stop().destroy();
        // Running the queued failure must not throw, and it must still leave the list out of its
        // refreshing state.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isRefreshing());
    }
}
