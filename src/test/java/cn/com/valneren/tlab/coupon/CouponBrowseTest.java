/*
 * Drives the coupon screens under Robolectric through the Coupons helpers. setUp signs a member in
 * and tearDown signs them out; start, nextStarted, pull and tap open screens, follow started
 * intents, pull lists and click views. The data comes from StandInServer's coupons and from
 * CouponInfo rows the tests store through CouponProvider. Checks read the rows that list and grid
 * views have actually laid out, so most steps wait until the children match. The tests cover the
 * home pager of hot coupons, category grids, search, fetching when nothing is stored, pictures in
 * reused rows, and the list's display and paging rules.
 */
package cn.com.valneren.tlab.coupon;

import static cn.com.valneren.tlab.StandInServer.waitFor;
import static cn.com.valneren.tlab.coupon.Coupons.nextStarted;
import static cn.com.valneren.tlab.coupon.Coupons.pull;
import static cn.com.valneren.tlab.coupon.Coupons.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.CouponInfo;
import cn.com.valneren.tlab.db.CouponProvider;
import cn.com.valneren.tlab.menu.coupon.CategoryActivity;
import cn.com.valneren.tlab.menu.coupon.CategoryCouponActivity;
import cn.com.valneren.tlab.menu.coupon.CouponDetailActivity;
import cn.com.valneren.tlab.menu.coupon.ShopCartActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.MainActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 14 to 16: the coupon home, categories and their coupons, search; the list rules. */
@RunWith(RobolectricTestRunner.class)
public class CouponBrowseTest {

    /**
     * The application that Coupons uses, so that intents and strings here match the helpers'.
     */
    private final AeonApplication app = Coupons.app();

    @Before
    public void setUp() throws Exception {
        Coupons.signIn();
    }

    @After
    public void tearDown() {
        Coupons.signOut();
    }

    private MainActivity home() {
        // VIEW_COUPON opens MainActivity on its coupon home.
        return start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("View", MainActivity.VIEW_COUPON));
    }

    /** The titles of the rows a pull-to-refresh list shows. */
    private static List<String> titles(PullToRefreshListView list) {
        // Only rows that are laid out are read, and rows without a coupon_title view, such as the
        // pull-to-refresh header, are skipped.
        ListView view = list.getRefreshableView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView title = (TextView) view.getChildAt(i).findViewById(R.id.coupon_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void homeShowsTheHotCouponsThreeToAPageAndTheCategoryTiles() throws Exception {
        MainActivity main = home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Two pages appear once the hot coupons have arrived.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);

        // four hot coupons: page 1 holds three, page 2 the fourth (then wraps to the start)
        List<Integer> shown = new ArrayList<>();
        // Both pages report extraSize 3. Only the first slot of page 2 is read, and the set makes
        // the check independent of order.
        for (int page = 0; page < 2; page++) {
            Bundle args = ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getArguments();
            assertEquals(3, args.getInt("extraSize"));
            shown.add(args.getBundle("extraData0").getInt("CouponId"));
            if (page == 0) {
                shown.add(args.getBundle("extraData1").getInt("CouponId"));
                shown.add(args.getBundle("extraData2").getInt("CouponId"));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(1001, 1003, 1006, 1008)), new HashSet<>(shown));
        Fragment first = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        Bundle coupon = first.getArguments().getBundle("extraData0");
        // The first slot's discount text equals the DiscountPriceDisplay in its arguments.
        assertEquals(coupon.getString("DiscountPriceDisplay"),
                ((TextView) first.getView().findViewById(R.id.hotcoupon_discount1)).getText().toString());
        // Clicking the first icon opens CouponDetailActivity for that slot's CouponId.
        first.getView().findViewById(R.id.hotcoupon_icon1).performClick();
        Intent detail = nextStarted();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(coupon.getInt("CouponId"), detail.getIntExtra("CouponId", 0));

        // The family tile opens CategoryActivity with type 2 and the tile's name as extras.
        Coupons.tap(main.findViewById(R.id.category_family));
        Intent category = nextStarted();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(2, category.getIntExtra("extraType", 0));
        assertEquals(app.getString(R.string.category_family), category.getStringExtra("extraTypeName"));
    }

    @Test
    public void aCategoryListsItsSubCategoriesAndTheirCoupons() throws Exception {
        Coupons.loadCoupons(true);
        CategoryActivity.startActivity(app, 1, app.getString(R.string.category_food));
        CategoryActivity category = start(CategoryActivity.class, nextStarted());
        TextView banner = (TextView) category.findViewById(R.id.notify_update);
        // Before any pull the category screen shows the update banner with label_category_update.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.label_category_update), banner.getText().toString());

        PullToRefreshGridView grid = (PullToRefreshGridView) category.findViewById(R.id.category_list);
        // Pulling from the start hides the banner and fills the grid with three sub-categories.
        // Clicking the first one opens its coupon list.
        pull(grid, true);
        assertEquals(View.GONE, banner.getVisibility());
        GridView cells = grid.getRefreshableView();
        waitFor(() -> cells.getChildCount() == 3);
        assertEquals("生鲜", ((TextView) cells.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        cells.performItemClick(cells.getChildAt(0), 0, 0);

        CategoryCouponActivity coupons = start(CategoryCouponActivity.class, nextStarted());
        assertEquals("生鲜", ((TextView) coupons.findViewById(R.id.category_serial)).getText().toString());
        PullToRefreshListView list = (PullToRefreshListView) coupons.findViewById(R.id.listview);
        TextView couponBanner = (TextView) coupons.findViewById(R.id.notify_update);
        // The banner and the single stored row appear together before any pull.
        waitFor(() -> couponBanner.getVisibility() == View.VISIBLE && titles(list).size() == 1);
        assertEquals(Arrays.asList("进口香蕉"), titles(list)); // only the hot one is stored yet
        // Pulling fetches the sub-category's second coupon, adds it after the first, and hides the
        // banner.
        pull(list, true);
        waitFor(() -> titles(list).size() == 2);
        assertEquals(Arrays.asList("进口香蕉", "澳洲牛排"), titles(list));
        assertEquals(View.GONE, couponBanner.getVisibility());
    }

    @Test
    public void searchListsTheCouponsWhoseNameHoldsTheText() throws Exception {
        MainActivity main = home();
        // The search waits until the four home coupons are stored.
        waitFor(() -> new CouponProvider(app).getCount() == 4);
        EditText input = (EditText) main.findViewById(R.id.searchable_input);
        input.setText("口");
        // A key down and a key up are both sent here. The second search sends only the up event
        // and still runs, so the up event alone is enough.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        CategoryCouponActivity search = start(CategoryCouponActivity.class, nextStarted());
        // The list header shows the searched text through format_category_search_text.
        assertEquals(app.getString(R.string.format_category_search_text, "口"),
                ((TextView) search.findViewById(R.id.category_serial)).getText().toString());
        PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.listview);
        pull(list, true);
        // 口红礼盒 is not shown before its display window opens
        waitFor(() -> titles(list).size() == 2);
        // Only coupons whose names hold the text and whose display window is open appear, in this
        // order.
        assertEquals(Arrays.asList("进口香蕉", "可口可乐"), titles(list));

        EditText again = (EditText) search.findViewById(R.id.searchable_input);
        again.setText("薯片");
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> titles(list).contains("乐事薯片"));
        assertEquals(Arrays.asList("乐事薯片"), titles(list));

        // The shop cart button on the search screen opens ShopCartActivity.
        Coupons.tap(search.findViewById(R.id.searchable_shopcart));
        assertEquals(ShopCartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aCouponListWithNothingToShowFetchesTheCouponsItself() throws Exception {
        // Nothing is stored for this sub-category and no pull is made: the screen fetches its
        // coupons itself.
        CategoryCouponActivity.startActivity(app, 11, 1, app.getString(R.string.category_food), "生鲜");
        PullToRefreshListView list = (PullToRefreshListView) start(CategoryCouponActivity.class, nextStarted())
                .findViewById(R.id.listview);
        // The wait also needs the refresh indicator to be off, so a fetch left spinning fails the
        // test.
        waitFor(() -> titles(list).size() == 2 && !list.isRefreshing());
        assertEquals(Arrays.asList("进口香蕉", "澳洲牛排"), titles(list));
        assertFalse(list.isRefreshing());
    }

    /** The picture view of the row that shows the title. */
    private static NetworkImageView picture(PullToRefreshListView list, String title) {
        // Finds the row by the title it shows and returns its default picture view. It throws if
        // no laid-out row shows that title.
        ListView view = list.getRefreshableView();
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView shown = (TextView) view.getChildAt(i).findViewById(R.id.coupon_title);
            if (shown != null && title.equals(shown.getText().toString())) {
                return (NetworkImageView) view.getChildAt(i).findViewById(R.id.coupon_picture_default);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aRowWithoutAPictureShowsNotThePictureItsViewShowedBefore() throws Exception {
        List<CouponInfo> stored = new ArrayList<>();
        for (String name : new String[] {"甲券", "乙券"}) {
            CouponInfo info = new CouponInfo();
            info.setCouponId(name.equals("甲券") ? 2001 : 2002);
            info.setCouponName(name);
            info.setRemainNumber(1);
            info.setDisplayDateFromStr(Coupons.time(-1));
            info.setDisplayDateToStr(Coupons.time(2));
            // Only the first coupon has a picture path, and the second has null.
            info.setImagePathList(name.equals("甲券") ? "coupon/2001.png" : null);
            stored.add(info);
        }
        new CouponProvider(app).addCouponList(stored);
        CategoryCouponActivity.startActivityBySearch(app, "甲券");
        CategoryCouponActivity search = start(CategoryCouponActivity.class, nextStarted());
        PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.listview);
        waitFor(() -> titles(list).contains("甲券"));
        assertNotNull(picture(list, "甲券").getImageURL());

        EditText again = (EditText) search.findViewById(R.id.searchable_input);
        again.setText("乙券");
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> titles(list).contains("乙券"));
        // After the new search the row view is reused, and the coupon without a picture gets no
        // URL, not the one the view showed before.
        assertNull(picture(list, "乙券").getImageURL());
    }

    @Test
    @Config(qualifiers = "h6000dp") // all rows on screen, so the list can be pulled up
    public void aCouponListShowsWhatIsOnDisplayAndLeftFifteenRowsAPage() throws Exception {
        List<CouponInfo> stored = new ArrayList<>();
        // Eighteen coupons in category 99. Coupon 16 has none left and coupon 17 is not on display
        // yet, which leaves 16 to show.
        for (int i = 0; i < 18; i++) {
            CouponInfo info = new CouponInfo();
            info.setCouponId(2000 + i);
            info.setCouponName("券" + i);
            info.setCategoryId(99);
            info.setDisplayOrder(i);
            info.setRemainNumber(i == 16 ? 0 : 1); // used up
            info.setDisplayDateFromStr(Coupons.time(i == 17 ? 1 : -1)); // not on display yet
            info.setDisplayDateToStr(Coupons.time(2));
            stored.add(info);
        }
        new CouponProvider(app).addCouponList(stored);
        CategoryCouponActivity.startActivity(app, 99, 9, "测试", "测试子类");
        PullToRefreshListView list = (PullToRefreshListView) start(CategoryCouponActivity.class, nextStarted())
                .findViewById(R.id.listview);
        ListView rows = list.getRefreshableView();
        // The wrapped adapter counts only coupon rows, not the list's header and footer. The first
        // page holds 15.
        waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 15);
        // While more rows remain, the list can be pulled both ways.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        // Pulling up loads the 16th and last row. Then the list can only be pulled from the start.
        pull(list, false);
        waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 16);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
    }
}
