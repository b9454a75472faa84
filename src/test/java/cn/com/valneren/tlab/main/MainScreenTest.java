/*
 * Drives MainActivity under Robolectric to check the sliding menu, the view chosen by the "View"
 * extra, drawer badges, double-back exit and log-out. Each test first starts StandInServer, resets
 * MainActivity.mCurrentView and finishes every BaseActivity, so no earlier activity or view choice
 * carries over. It then signs a member in over the network and stores the returned user, so
 * screens see a token. Tests open the activity through openMain, advance the main looper with
 * frame so menu animations and fragment transactions settle, and reach the visible content
 * fragment and its title-bar button through the fragment manager.
 */
package cn.com.valneren.tlab.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.api.APILogin;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.menu.campaign.CampaignListFragment;
import cn.com.valneren.tlab.menu.coupon.CouponHistoryFragment;
import cn.com.valneren.tlab.menu.coupon.CouponMainFragment;
import cn.com.valneren.tlab.menu.doorlist.DoorListFragment;
import cn.com.valneren.tlab.menu.intro.IntroFragment;
import cn.com.valneren.tlab.menu.news.NewsFragment;
import cn.com.valneren.tlab.menu.other.OtherListFragment;
import cn.com.valneren.tlab.menu.perinfo.PerInfoFragment;
import cn.com.valneren.tlab.service.ConnServerService;
import cn.com.valneren.tlab.ui.login.LoginActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.DrawerListItem;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.com.valneren.tlab.utils.UtilVolley;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 (main screen and menu) and 13 (log out). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AeonApplication app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = (AeonApplication) RuntimeEnvironment.getApplication();
        app.setImageSuffix(240);
        // The static current view outlives a single test, so it is reset to -1 before any activity
        // is built.
        MainActivity.mCurrentView = -1;
        BaseActivity.finishAll();
        // Must follow StandInServer.start, since signing in sends a login request and waits for
        // its reply.
        signIn("13800138002", "pass88");
    }

    @Test
    public void menuShowsEachViewAndRunsItsInitDataWhenItCloses() throws Exception {
        MainActivity main = openMain(MainActivity.VIEW_NEWS);
        assertShown(main, NewsFragment.class);

        // Listed in drawer row order: clicking row i must show views[i].
        Class<?>[] views = {CouponMainFragment.class, CouponHistoryFragment.class, NewsFragment.class,
                CampaignListFragment.class, DoorListFragment.class, PerInfoFragment.class,
                IntroFragment.class, OtherListFragment.class};
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // Each pass opens the menu from the current view's title bar and picks a row. It then
        // checks that the menu closed and that only the chosen view is visible.
        for (int row = 0; row < views.length; row++) {
            titleBarButton(main).performClick();
            frame();
            assertTrue(main.getSlidingMenu().isMenuShowing());
            drawer.performItemClick(drawer.getChildAt(row), row, row);
            // the history view's initData starts the coupon upload; only once the menu has closed
            assertNull(shadowOf(app).peekNextStartedService());
            frame();
            assertFalse(main.getSlidingMenu().isMenuShowing());
            assertShown(main, views[row]);
            if (views[row] == CouponHistoryFragment.class) {
                // Once the history view is shown, its upload is the next started service, and it
                // asks for the outcome broadcast through EXTRA_CALLBACK.
                Intent upload = shadowOf(app).getNextStartedService();
                assertTrue(upload.getBooleanExtra(ConnServerService.EXTRA_CALLBACK, false));
            }
        }
    }

    @Test
    public void viewExtraAndDrawerBadges() throws Exception {
        assertShown(openMain(MainActivity.VIEW_CAMPAIGN), CampaignListFragment.class);
        // WelcomeActivity passes -1 when it was started without a view
        assertShown(openMain(-1), CouponMainFragment.class);

        MainActivity main = openMain(MainActivity.VIEW_OTHER);
        // The counts are set after the activity is built and are read back only once the menu is
        // opened.
        app.setCouponCount(120);
        app.setNewsCount(5);
        app.setCampaignCount(0);
        titleBarButton(main).performClick();
        frame();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // A coupon count of 120 shows as ".." rather than the number. A count of 5 shows as is,
        // and a count of 0 hides row 3's badge.
        assertEquals("..", badge(drawer, 0));
        assertEquals("5", badge(drawer, 2));
        assertNull(badge(drawer, 3));
        // choosing the news view clears its count
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        frame();
        titleBarButton(main).performClick();
        frame();
        assertNull(badge(drawer, 2));
    }

    @Test
    @Config(qualifiers = "land") // the menu's rows do not all fit: scrolling it reuses their views
    public void turnedMainShowsOneViewAndScrolledMenuRowsOnlyTheirOwnBadges() throws Exception {
        // recreate() destroys and rebuilds the activity from its saved state. assertShown then
        // requires exactly one visible content fragment.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("View", MainActivity.VIEW_NEWS)).setup();
        controller.recreate();
        frame();
        MainActivity main = controller.get();
        assertShown(main, NewsFragment.class);

        app.setCouponCount(5);
        titleBarButton(main).performClick();
        frame();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        assertEquals("5", badge(drawer, 0));
        drawer.scrollListBy(drawer.getChildAt(0).getHeight() + 1); // the coupon row's view comes in at the bottom
        frame();
        assertTrue(drawer.getFirstVisiblePosition() > 0);
        // For every visible row, only the row whose item is the coupon view may show "5". Any
        // other visible badge means a reused row view kept a badge that is not its own.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            int type = ((DrawerListItem) drawer.getItemAtPosition(drawer.getFirstVisiblePosition() + i)).getViewType();
            assertEquals("row of view " + type, type == MainActivity.VIEW_COUPON ? "5" : null, badge(drawer, i));
        }
    }

    @Test
    public void secondBackWithinTwoSecondsCloses() throws Exception {
        MainActivity main = openMain(MainActivity.VIEW_NEWS);
        back(main);
        assertEquals(app.getString(R.string.willexit), ShadowToast.getTextOfLatestToast());
        // Sleeping past two seconds makes the next press count as a first press again: it shows a
        // second toast and the activity stays. The third press falls within two seconds, finishes
        // the activity and leaves mLocClient null.
        Thread.sleep(2100);
        back(main);
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        back(main);
        assertTrue(main.isFinishing());
        assertNull(app.mLocClient);
    }

    @Test
    public void logOutUnbindsPushClearsTokenAndOpensLogin() throws Exception {
        MainActivity main = openMain(MainActivity.VIEW_NEWS);
        titleBarButton(main).performClick();
        frame();
        // The log-out row opens a confirm dialog. Its negative button must leave the stored token
        // untouched.
        main.findViewById(R.id.drawer_login_off).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.menu_exit), dialogText(confirm));
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        frame();
        assertFalse(new UserProvider(app).getUserToken().isEmpty());

        // Clears the log so the search below sees only lines written during this log-out.
        ShadowLog.clear();
        main.findViewById(R.id.drawer_login_off).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals("", new UserProvider(app).getUserToken());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // user/pushInfoUpdate was sent with the token it held, and the server took it
        assertNotNull(StandInServer.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogs())
                if (item.msg.startsWith("defaultSuccessListener") && item.msg.contains("200"))
                    return item;
            return null;
        }));
    }

    /**
     * Requests a login and waits for the reply, which is an empty string on error. It then parses
     * the reply and stores the user, so the token is present before any screen opens.
     */
    private void signIn(String mobile, String password) throws Exception {
        final String[] reply = new String[1];
        new UtilVolley(app).requestLogin(r -> reply[0] = r, e -> reply[0] = "", mobile, password);
        StandInServer.waitFor(() -> reply[0]);
        APILogin login = new APILogin();
        login.parseJson(reply[0]);
        new UserProvider(app).addUser(login.getUserInfo());
    }

    private MainActivity openMain(int view) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("View", view);
        // setup() takes the activity through create, start, resume and visible, so the returned
        // activity already shows its first view.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void frame() {
        // Advances the paused main looper by 100 ms, running posted tasks and animation frames
        // that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The only fragment shown in content_frame is of the given class. */
    private static void assertShown(MainActivity main, Class<?> view) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getId() == R.id.content_frame && f.isVisible()) {
                assertNull("two views shown", shown);
                shown = f;
            }
        }
        // If no fragment is visible, shown stays null and getClass throws, which fails the test.
        assertEquals(view, shown.getClass());
    }

    /**
     * Returns the title-bar button of the visible content fragment, or null when none is visible.
     */
    private static View titleBarButton(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f != null && f.getId() == R.id.content_frame && f.isVisible())
                return f.getView().findViewById(R.id.titlebar_button);
        return null;
    }

    /**
     * Reads the badge of the row-th visible child, not of the adapter position. A hidden badge is
     * returned as null.
     */
    private static String badge(ListView drawer, int row) {
        TextView num = (TextView) drawer.getChildAt(row).findViewById(R.id.item_num);
        return num.getVisibility() == View.VISIBLE ? num.getText().toString() : null;
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static String dialogText(AlertDialog dialog) {
        // Takes the first child of the dialog's shadow view as its message text.
        return ((TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
    }
}
