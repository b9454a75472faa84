/*
 * Runs each *Provider class under Robolectric against the app's real database schema. It checks
 * results through the providers' own query methods and through raw ContentResolver queries on the
 * AeonDB URIs. Every test builds its providers on the Robolectric application context. The coupon
 * helper supplies CouponInfo rows with fixed barcodes and one remaining use, so tests differ only
 * in id, name, type and display order.
 */
package cn.com.valneren.tlab.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import cn.com.valneren.tlab.api.CategoryInfo;
import cn.com.valneren.tlab.api.CouponInfo;
import cn.com.valneren.tlab.api.CouponUseModel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's *Provider classes against the real schema, through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * Robolectric supplies an application for each test, and the counts asserted below assume no
     * rows are left from an earlier test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a coupon with remain_number 1 and the barcodes "111" and "222", which the upsert test
     * reads back joined as "111, 222".
     */
    private static CouponInfo coupon(int id, String name, int type, int order) {
        CouponInfo info = new CouponInfo();
        info.setCouponId(id);
        info.setCouponName(name);
        info.setType(type);
        info.setDisplayOrder(order);
        info.setRemainNumber(1);
        info.setBarcodes(Arrays.asList("111", "222"));
        return info;
    }

    @Test
    public void couponUpsertKeepsOneRowAndAStoredType2() {
        CouponProvider provider = new CouponProvider(context);
        provider.addCouponList(Arrays.asList(coupon(7, "old", 2, 1)));
        CouponInfo renewed = coupon(7, "new", 1, 1);
        renewed.setDiscountPrice(9.9);
        provider.addCouponList(Arrays.asList(renewed));

        // Adding id 7 twice must update in place. The name and discount come from the second list,
        // but the type stays 2: a stored type of 2 is not replaced by the incoming 1.
        assertEquals(1, provider.getCount());
        CouponInfo stored = provider.getCouponList().get(0);
        assertEquals("new", stored.getCouponName());
        assertEquals(2, stored.getType());
        assertEquals(9.9, stored.getDiscountPrice(), 0);
        // queryStringValue("barcode") returns the stored barcode list joined with a comma and a
        // space.
        assertEquals("111, 222", provider.queryStringValue("barcode"));
    }

    @Test
    public void usingCouponsWithNoStoredRowLeavesTheOthersToBeUsed() {
        CouponProvider provider = new CouponProvider(context);
        provider.addCouponList(Arrays.asList(coupon(3, "a", 1, 1), coupon(4, "b", 1, 1)));
        // Coupon 9 was never stored, so both the single update and the list update must skip it.
        // In the list, coupon 4 is still used, which drops its remain_number from 1 to 0, while
        // coupon 3 keeps 1.
        provider.updateCouponForUsed(9, 1, "20261218000000");
        provider.updateCouponForUsed(Arrays.asList(new CouponUseModel(9, null, 1), new CouponUseModel(4, null, 1)));

        assertEquals(1, provider.queryIntValue("remain_number", "coupon_id=?", new String[]{"3"}));
        assertEquals(0, provider.queryIntValue("remain_number", "coupon_id=?", new String[]{"4"}));
    }

    @Test
    public void pagedQueryTakesGroupByInTheSelectionAndLimitInTheOrder() {
        List<CouponInfo> list = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            list.add(coupon(i, "c" + i, 1, 6 - i));
        }
        new CouponProvider(context).addCouponList(list);

        // The provider accepts a group-by clause appended to the selection and a limit/offset
        // appended to the sort order. With displayOrder 6 - i, coupon 5 has order 1 and so comes
        // first of the two rows returned.
        Cursor c = context.getContentResolver().query(AeonDB.Coupon.COUPON_URI, null,
                "remain_number > 0 group by coupon_id", null, "displayOrder asc limit 2 offset 0");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(5, c.getInt(c.getColumnIndex("coupon_id")));
        c.close();
    }

    @Test
    public void changesAreNotifiedToObservers() {
        final Uri[] changed = new Uri[1];
        ContentResolver resolver = context.getContentResolver();
        // With a null handler, the observer's onChange runs on the notifying thread, so changed[0]
        // is set by the time updateClickedShowMore returns.
        resolver.registerContentObserver(AeonDB.News.NEWS_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed[0] = uri;
            }
        });
        new NewsProvider(context).updateClickedShowMore(1, 1);
        assertEquals(AeonDB.News.NEWS_URI, changed[0]);
    }

    @Test
    public void deletedCategoriesAreRemovedAndNotInserted() {
        Gson gson = new Gson();
        CategoryProvider provider = new CategoryProvider(context);
        provider.addList(Arrays.asList(
                gson.fromJson("{id:11,parentCategoryId:1,categoryName:'a'}", CategoryInfo.class),
                gson.fromJson("{id:12,parentCategoryId:1,categoryName:'b'}", CategoryInfo.class)));
        // The second list flags category 12 with delFlg 1. That must delete the stored row rather
        // than insert or update it, leaving only 11 under parent 1.
        provider.addList(Arrays.asList(
                gson.fromJson("{id:12,parentCategoryId:1,delFlg:1}", CategoryInfo.class)));

        List<CategoryInfo> left = provider.getCategory(1);
        assertEquals(1, left.size());
        assertEquals(11, left.get(0).getId());
    }

    @Test
    public void accessCountsAddUpPerObject() {
        AccessLogProvider provider = new AccessLogProvider(context);
        // App-wide access is counted under key 0 and each call adds one, so two calls give 2.
        // Coupon 5 gets its own count under its id.
        provider.updateAppAccessCount();
        provider.updateAppAccessCount();
        provider.updateCouponAccessCount(5);

        Map<Integer, Integer> counts = provider.getAccessCount();
        assertEquals(Integer.valueOf(2), counts.get(0));
        assertEquals(Integer.valueOf(1), counts.get(5));
    }

    @Test
    public void cartHoldsACouponOnceAndJoinsItsCoupon() {
        new CouponProvider(context).addCouponList(Arrays.asList(coupon(3, "cart", 1, 1)));
        ShopCartProvider cart = new ShopCartProvider(context);
        // Adding coupon 3 twice must keep one cart row. The cart URI's query exposes the coupon's
        // coupon_name next to the cart's add_time, which must be 14 characters long.
        cart.addToShopCart(3);
        cart.addToShopCart(3);

        Cursor c = context.getContentResolver().query(AeonDB.ShopCart.URI_SHOP_CART, null, null,
                null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("cart", c.getString(c.getColumnIndex("coupon_name")));
        assertTrue(c.getString(c.getColumnIndex("add_time")).length() == 14);
        c.close();
    }

    @Test
    public void guideFlagStartsSetOnANewDatabase() {
        SystemProvider system = new SystemProvider(context);
        // A newly created database starts with the show-guide flag set, and writing false must
        // read back false.
        assertTrue(system.queryShowGuideFlag());
        system.updateShowGuideFlag(false);
        assertEquals(false, system.queryShowGuideFlag());
    }
}
