/*
 * Follows a coupon from the detail's add-to-cart button into ShopCartActivity and through one use
 * of the checked coupons. Adding 1003, 1001 and 1003 leaves two rows, and each row opens its own
 * coupon. The quantity stepper stops at the coupon's remaining uses. Row checkboxes and select-all
 * set the count on the use button, and a delete's reload keeps an unchecked row unchecked. A
 * confirmed use writes one history row with the stepper's quantity and empties the cart. Rows are
 * found by title because child order is not asserted, and cursor snapshots let the waits skip the
 * in-place requery.
 */
package cn.com.valneren.tlab.coupon;

import static cn.com.valneren.tlab.StandInServer.waitFor;
import static cn.com.valneren.tlab.coupon.Coupons.confirm;
import static cn.com.valneren.tlab.coupon.Coupons.detail;
import static cn.com.valneren.tlab.coupon.Coupons.dialogText;
import static cn.com.valneren.tlab.coupon.Coupons.nextStarted;
import static cn.com.valneren.tlab.coupon.Coupons.start;
import static cn.com.valneren.tlab.coupon.Coupons.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.CouponInfo;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.ShopCartProvider;
import cn.com.valneren.tlab.menu.coupon.CouponDetailActivity;
import cn.com.valneren.tlab.menu.coupon.ShopCartActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 19: the cart, from "add to cart" on the detail to one use of the checked coupons. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

    private final AeonApplication app = Coupons.app();

    @Before
    public void setUp() throws Exception {
        Coupons.signIn();
        Coupons.loadCoupons(false);
    }

    @After
    public void tearDown() {
        Coupons.signOut();
    }

    private static View row(ListView rows, String title) {
        // Only children currently laid out are searched. A missing title fails the test with the
        // title in the message.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.coupon_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The cursor the cart shows. A change to the cart first requeries it in place, which empties
     * rows at once; the loader's new cursor, which the selection follows, comes after.
     */
    private static Cursor shown(ListView rows) {
        return ((CursorAdapter) rows.getAdapter()).getCursor();
    }

    @Test
    public void theCartUsesItsCheckedCouponsInOneCall() throws Exception {
        // Each add shows the success dialog; it is confirmed before the next detail opens, so
        // every dialog check reads the latest one.
        for (int id : new int[] {1003, 1001, 1003}) {
            start(CouponDetailActivity.class, detail(id)).findViewById(R.id.coupon_shopcart_button).performClick();
            assertEquals(app.getString(R.string.coupon_add_shopcart_success), dialogText());
            confirm();
        }
        assertEquals(2, new ShopCartProvider(app).getCount()); // the second 1003 refreshed its row
        Intent offered = nextStarted();
        // The adds recorded a start of ShopCartActivity, and that intent opens the cart below.
        assertEquals(ShopCartActivity.class.getName(), offered.getComponent().getClassName());

        // The controller is kept so the cart can be destroyed at the end.
        ActivityController<ShopCartActivity> controller = Robolectric.buildActivity(ShopCartActivity.class, offered).setup();
        ShopCartActivity cart = controller.get();
        ListView rows = (ListView) cart.findViewById(R.id.shopcart_list);
        Button use = (Button) cart.findViewById(R.id.shopcart_use);
        CheckBox all = (CheckBox) cart.findViewById(R.id.shopcart_select_all);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(app.getString(R.string.format_shop_cart_use, 2), use.getText().toString());
        // Rows start checked, so the use button counts 2 and select-all is checked.
        assertTrue(all.isChecked());

        // each row opens its own coupon
        row(rows, "乐事薯片").findViewById(R.id.RelativeLayout_coupon_right).performClick();
        assertEquals(1003, nextStarted().getIntExtra("CouponId", 0));
        row(rows, "进口香蕉").findViewById(R.id.RelativeLayout_coupon_right).performClick();
        assertEquals(1001, nextStarted().getIntExtra("CouponId", 0));

        // 1001 has three uses left: the count stops there
        View banana = row(rows, "进口香蕉");
        for (int i = 0; i < 3; i++) {
            // tap, not performClick, idles the looper after each click, so all three taps are
            // counted.
            tap(banana.findViewById(R.id.number_add));
        }
        assertEquals("3", ((TextView) banana.findViewById(R.id.number_container)).getText().toString());

        // Unchecking 1003 drops the count to 1 and clears select-all; tapping select-all checks
        // both rows again, back to 2.
        tap(row(rows, "乐事薯片").findViewById(R.id.coupon_checkbox));
        assertEquals(app.getString(R.string.format_shop_cart_use, 1), use.getText().toString());
        assertFalse(all.isChecked());
        tap(all);
        assertEquals(app.getString(R.string.format_shop_cart_use, 2), use.getText().toString());

        // an unchecked coupon stays unchecked through the reload after another row's delete
        tap(row(rows, "进口香蕉").findViewById(R.id.coupon_checkbox));
        // The snapshot lets the wait require the loader's new cursor rather than the requeried old
        // one that briefly shows no rows.
        Cursor shown = shown(rows);
        tap(row(rows, "乐事薯片").findViewById(R.id.coupon_delete));
        waitFor(() -> shown(rows) != shown && rows.getChildCount() == 1);
        assertFalse(((CheckBox) row(rows, "进口香蕉").findViewById(R.id.coupon_checkbox)).isChecked());
        // With the only remaining row unchecked, the button counts 0.
        assertEquals(app.getString(R.string.format_shop_cart_use, 0), use.getText().toString());
        tap(row(rows, "进口香蕉").findViewById(R.id.coupon_checkbox));
        assertEquals(app.getString(R.string.format_shop_cart_use, 1), use.getText().toString());

        Cursor used = shown(rows);
        tap(use);
        assertEquals(app.getString(R.string.coupon_msg), dialogText());
        confirm();
        // Waits for the loader's cursor after the use, with no rows left in the cart.
        waitFor(() -> shown(rows) != used && rows.getChildCount() == 0);
        assertEquals(app.getString(R.string.use_coupon_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.format_shop_cart_use, 0), use.getText().toString());
        // With nothing checked, the use button is disabled.
        assertFalse(use.isEnabled());
        Cursor history = app.getContentResolver().query(AeonDB.CouponUsedHistory.HISTORY_URI_ITEM, null, null, null, null);
        assertTrue(history.moveToFirst());
        assertEquals(1001, history.getInt(history.getColumnIndex("coupon_id")));
        // The stepper's quantity of 3 is sent as the use count in a single history row for 1001.
        assertEquals(3, history.getInt(history.getColumnIndex("use_number")));
        assertEquals(1, history.getCount());
        history.close();
        for (CouponInfo info : Coupons.loadCoupons(false).getCouponInfoList()) {
            if (info.getCouponId() == 1001 || info.getCouponId() == 1003) {
                // On the server 1001 goes from 3 to 0, while 1003, deleted from the cart before
                // the use, still has 5.
                assertEquals(info.getCouponId() == 1001 ? 0 : 5, info.getRemainNumber());
            }
        }
        controller.destroy();
    }
}
