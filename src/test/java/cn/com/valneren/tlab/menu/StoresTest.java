/*
 * Drives the store list opened from Main's drawer against a server whose seed gains 16 far stores,
 * checking paging by 15, the store count kept in ShopProvider, pull-to-refresh that reorders by
 * the device's position, the offline retry panel, and DoorDetailActivity's fields and map marker.
 * setUp restarts the server with the extra lines, logs member 2 in and puts the device on store 1,
 * so each test starts logged in with store 1 at zero distance. The tests share only the fields set
 * there.
 */
package cn.com.valneren.tlab.menu;

import static cn.com.valneren.tlab.menu.Screens.str;
import static cn.com.valneren.tlab.menu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.db.ShopProvider;
import cn.com.valneren.tlab.menu.doorlist.DoorDetailActivity;
import cn.com.valneren.tlab.ui.main.MainActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 24: the store list from the drawer, and a store's detail with its marker. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Position of the stores row in the drawer; Screens.tapDrawer uses it both as the child index
     * and as the item position, so it must follow the drawer's order.
     */
    private static final int STORES_ROW = 4;
    private String[] shop1;
    /**
     * Seed stores plus the 16 added ones: the list's final count once every page is in.
     */
    private int all;

    @Before
    public void setUp() throws Exception {
        // the seed's stores, and 16 more far out (no business hours, no group-buying number)
        List<String> more = new ArrayList<>();
        // Each extra line gives id 101 to 116, latitude 32 plus 0.01 per step at longitude 122.0,
        // an empty hours field (index 7) and group-buying field (index 9), and a phone at index 8.
        // For example, i = 3 gives id 104 near latitude 32.03.
        for (int i = 0; i < 16; i++) {
            more.add("shop|" + (101 + i) + "|T" + i + "|测试店" + i + "|测试路" + i + "号|" + (32 + i * 0.01) + "|122.0||021-7000000" + i + "||-1");
        }
        Screens.restartWith(more);
        // Screens.count reads only the seed file, so the added lines are counted separately.
        all = Screens.count("shop") + more.size();
        Screens.login();
        shop1 = Screens.seed("shop", "1");
        // Standing on store 1 makes its distance 0 m and lists it first.
        Screens.locate(shop1[5], shop1[6]);
    }

    @Test
    public void locatedListPagesRefreshesAndOpensTheStoreOnTheMap() throws Exception {
        MainActivity main = Screens.openFromDrawer(STORES_ROW);
        View screen = Screens.shown(main);
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        // Only the first page of 15 stores is listed.
        assertTrue(StandInServer.waitFor(() -> list.getCount() == 15));
        // The provider already holds every store while only one page is shown.
        assertEquals(all, new ShopProvider(main).getCount());
        View first = list.getChildAt(0);
        assertEquals(shop1[3], text(first, R.id.door_title));
        assertEquals(str(R.string.stroe_address) + shop1[4], text(first, R.id.store_address));
        assertEquals("0m", text(first, R.id.door_distance));

        // Scrolling to the last row loads the further pages. The list is complete when its count
        // reaches all and the loading footer is gone.
        Screens.toBottom(list);
        assertTrue(StandInServer.waitFor(() -> list.getCount() == all && list.getFooterViewsCount() == 0));

        // moved next to store 3: pulling down lists it first
        final String[] shop3 = Screens.seed("shop", "3");
        // After the move, setSelection(0) and idle bring the first row back into view before the
        // pull.
        Screens.locate(shop3[5], shop3[6]);
        list.setSelection(0);
        Screens.idle();
        Screens.pull(screen.findViewById(R.id.refreshable_view));
        // Polls until the refreshed first row names store 3.
        assertTrue(StandInServer.waitFor(() -> list.getChildCount() > 0
                && shop3[3].equals(text(list.getChildAt(0), R.id.door_title))));

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The tap only records the intent, so the detail screen is built from it by hand.
        Intent open = shadowOf(Screens.app()).getNextStartedActivity();
        DoorDetailActivity detail = Robolectric.buildActivity(DoorDetailActivity.class, open).setup().get();
        assertEquals(shop3[3], text(detail, R.id.door_name));
        assertEquals(shop3[4], text(detail, R.id.store_address));
        // The hours field separates its parts with commas, and the detail shows one part per line:
        // "a,b" is displayed as "a\nb".
        assertEquals(shop3[7].replace(",", "\n"), text(detail, R.id.store_time));
        assertEquals(shop3[8], text(detail, R.id.store_store_phone));
        assertEquals(shop3[9], text(detail, R.id.store_group_phone));

        BaiduMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        Marker marker = map.getMarkers().get(0);
        // Coordinates are compared within 1e-6 degrees, because the marker holds them as doubles
        // parsed from the seed text.
        assertEquals(Double.parseDouble(shop3[5]), marker.getPosition().latitude, 1e-6);
        assertEquals(Double.parseDouble(shop3[6]), marker.getPosition().longitude, 1e-6);
        // Tapping the marker opens an info window whose button carries the store's name.
        assertTrue(marker.performClick());
        assertEquals(shop3[3], ((Button) map.getInfoWindow().getView()).getText().toString());
    }

    @Test
    public void turnedBeforeTheFixTheStoresStillList() throws Exception {
        // The controller is kept so the activity can be recreated mid-load.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Screens.tapDrawer(main.get(), STORES_ROW);
        main.get().recreate(); // turned before the location fix and the list's delayed load
        // The 500 ms wait lets the recreated screen's delayed first load run.
        Screens.settle();
        final ListView list = (ListView) Screens.shown(main.get()).findViewById(R.id.list_view);
        assertTrue(StandInServer.waitFor(() -> list.getCount() == 15));
    }

    @Test
    public void offlineRetryPanelThenPagingAndAStoreWithEmptyDetails() throws Exception {
        // Offline from the start. The previous network is kept so it can be restored before the
        // retry.
        NetworkInfo network = Screens.network(null);
        MainActivity main = Screens.openFromDrawer(STORES_ROW);
        View screen = Screens.shown(main);
        final View panel = screen.findViewById(R.id.conn_error_rl);
        // While offline the error panel replaces the list body.
        assertTrue(StandInServer.waitFor(() -> panel.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.body_rl).getVisibility());
        // Lets the delayed first load run and fail while still offline.
        Screens.settle();

        Screens.network(network);
        // The retry button is found by its label inside the panel.
        Screens.byText(panel, str(R.string.list_btn_retry)).performClick();
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        assertTrue(StandInServer.waitFor(() -> list.getCount() == 15));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(shop1[3], text(list.getChildAt(0), R.id.door_title));
        // the count comes with the reply (the list was opened with none stored)
        Screens.toBottom(list);
        assertTrue(StandInServer.waitFor(() -> list.getCount() == all));

        // a far store without business hours or group-buying number: those lines hidden
        list.performItemClick(null, all - 1, list.getItemIdAtPosition(all - 1));
        DoorDetailActivity far = Robolectric.buildActivity(DoorDetailActivity.class,
                shadowOf(Screens.app()).getNextStartedActivity()).setup().get();
        // The phone is set, but the empty hours and group-buying lines are hidden.
        assertEquals(View.VISIBLE, far.findViewById(R.id.store_store_phone).getVisibility());
        assertEquals(View.GONE, far.findViewById(R.id.store_time).getVisibility());
        assertEquals(View.GONE, far.findViewById(R.id.store_group_phone).getVisibility());
    }
}
