/*
 * Exercises the news list at drawer row 2 against the server's seeded news. The first page holds
 * 15 rows, newest first, with a body that collapses and expands, a detail link, pull to refresh
 * and paging at the bottom. Offline and failed-load paths come last. Rows are read from the
 * ListView's children and compared with seed rows and with NewsProvider, which stores what the
 * list received. Replies arrive asynchronously, so the tests poll with StandInServer.waitFor.
 * Screens.network(null) cuts the connection, and the saved NetworkInfo is put back before
 * returning.
 */
package cn.com.valneren.tlab.menu;

import static cn.com.valneren.tlab.menu.Screens.str;
import static cn.com.valneren.tlab.menu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.db.NewsProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.ui.main.MainActivity;

import com.android.volley.toolbox.NetworkImageView;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 22: the news list from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static final int NEWS_ROW = 2;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Screens.login();
    }

    @Test
    public void newsRowsShowMoreDetailRefreshAndNextPage() throws Exception {
        MainActivity main = Screens.openFromDrawer(NEWS_ROW);
        View screen = Screens.shown(main);
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        // The first page binds 15 rows; waitFor polls until the reply has reached the adapter.
        assertTrue(StandInServer.waitFor(() -> list.getCount() == 15));
        final int all = Screens.count("news");
        // After the first load NewsProvider already holds every seeded item even though only 15
        // are listed, so later pages can come from the store.
        assertEquals(all, new NewsProvider(main).getCount());

        // newest first: news 1, with its picture from the server and its four-line body cut to three
        String[] news1 = Screens.seed("news", "1");
        final View first = list.getChildAt(0);
        assertEquals(news1[2], text(first, R.id.news_title));
        // The seed writes line breaks as a backslash and an n; the shown body has real newlines.
        assertEquals(news1[3].replace("\\n", "\n"), text(first, R.id.news_body));
        final NetworkImageView picture = (NetworkImageView) first.findViewById(R.id.news_picture);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The picture URL must end in the seed's file name with _h before the dot: p.png becomes
        // p_h.png. replace changes every dot, so this holds for names with one dot.
        assertTrue(picture.getImageURL().endsWith("/" + news1[4].replace(".", "_h.")));
        // Opening the URL checks that the server really serves the picture as a PNG, not only that
        // the name matches.
        assertEquals("image/png", new URL(picture.getImageURL()).openConnection().getContentType());
        Screens.idle();
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_more_rl).getVisibility());
        // Collapsed, the body is capped at three lines and the show-more bar is visible.
        assertEquals(3, ((TextView) first.findViewById(R.id.news_body)).getMaxLines());

        Screens.settle(); // that load starts all bodies collapsed
        first.findViewById(R.id.news_showmore).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.news_more_rl).getVisibility());
        // Expanding lifts the cap to 500 lines and hides the bar. NewsProvider records the click
        // for news 1, and the end of the test relies on that when the row is bound again.
        assertEquals(500, ((TextView) first.findViewById(R.id.news_body)).getMaxLines());
        assertEquals(1, new NewsProvider(main).getClickedShowMore(1));

        // the news with a URL: its detail link opens the page
        String[] linked = Screens.seed("news", "5");
        // Selecting position 4 scrolls the fifth row into view so its child view exists; the
        // title's parent holds the detail button.
        list.setSelection(4);
        Screens.idle();
        ((View) Screens.byText(list, linked[2]).getParent()).findViewById(R.id.news_detail).performClick();
        Intent view = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Column 6 of news 5 is the link its detail button opens.
        assertEquals(Uri.parse(linked[6]), view.getData());

        // pull down at the top: refreshing, then the header closes on the reply
        list.setSelection(0);
        Screens.idle();
        final ViewGroup refreshable = (ViewGroup) screen.findViewById(R.id.refreshable_view);
        Screens.pull(refreshable);
        final View header = refreshable.getChildAt(0);
        assertEquals(str(R.string.refresh_refreshing), text(header, R.id.refresh_hint));
        // The header shows UserProvider's last news update time through the format string.
        assertEquals(str(R.string.format_refresh_update_time, new UserProvider(main).getNewsUpdate()),
                text(header, R.id.refresh_update_time));
        // The header hides once the refresh reply has arrived.
        assertTrue(StandInServer.waitFor(() -> header.getVisibility() == View.GONE));

        // the bottom of the list loads the next rows
        Screens.toBottom(list);
        // Paging has finished when the list holds every seeded item and the loading footer has
        // been removed.
        assertTrue(StandInServer.waitFor(() -> list.getCount() == all && list.getFooterViewsCount() == 0));
        // back at the top, news 1 bound again: still shown whole
        list.setSelection(0);
        Screens.idle();
        assertEquals(news1[2], text(list.getChildAt(0), R.id.news_title));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.news_more_rl).getVisibility());
    }

    @Test
    public void offlineRetryPanelWithNothingStoredThenTheStoredListPages() throws Exception {
        // Keeps the current NetworkInfo to restore later; null makes the app see no connection.
        NetworkInfo network = Screens.network(null);
        MainActivity main = Screens.openFromDrawer(NEWS_ROW);
        View screen = Screens.shown(main);
        final View panel = screen.findViewById(R.id.conn_error_rl);
        // With nothing stored and no connection, the error panel replaces the list body.
        assertTrue(StandInServer.waitFor(() -> panel.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.body_rl).getVisibility());
        Screens.settle();

        View retry = Screens.byText(panel, str(R.string.list_btn_retry));
        retry.performClick();
        // Retrying while still offline only toasts and leaves the panel up.
        assertEquals(str(R.string.connect_error_text), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());

        Screens.network(network);
        // Back online, the same retry button loads the first page and swaps the panel for the
        // body.
        retry.performClick();
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        assertTrue(StandInServer.waitFor(() -> list.getCount() == 15));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.body_rl).getVisibility());

        // offline again, news stored: no panel, the stored list, and it pages
        Screens.network(null);
        // A fresh open from the drawer while offline; the news stored above now fills the list
        // without the panel.
        screen = Screens.shown(Screens.openFromDrawer(NEWS_ROW));
        final ListView stored = (ListView) screen.findViewById(R.id.list_view);
        assertTrue(StandInServer.waitFor(() -> stored.getCount() == 15));
        assertEquals(View.GONE, screen.findViewById(R.id.conn_error_rl).getVisibility());
        Screens.toBottom(stored);
        // Paging offline reaches every stored item.
        assertTrue(StandInServer.waitFor(() -> stored.getCount() == Screens.count("news")));
        Screens.network(network);
    }

    @Test
    public void failedLoadLeavesTheNoDataHintWhichReloadsWhenTapped() throws Exception {
        // With the API root on port 1 of localhost, both first loads fail, as the settle comment
        // below says.
        Screens.app().setAPIRootURL("http://localhost:1/api/");
        MainActivity main = Screens.openFromDrawer(NEWS_ROW);
        View screen = Screens.shown(main);
        final View header = ((ViewGroup) screen.findViewById(R.id.refreshable_view)).getChildAt(0);
        final String noData = str(R.string.listview_hint_no_data);
        Screens.settle(); // both first loads (on the menu closing, and the list's own) fail
        // After the failures the header stays visible with the no-data hint and no progress
        // spinner.
        assertTrue(StandInServer.waitFor(() -> noData.equals(text(header, R.id.refresh_hint))
                && header.findViewById(R.id.refresh_progress).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, header.getVisibility());

        StandInServer.start();
        // Once the server has been started again, tapping the header must reload the list and bind
        // its first 15 rows.
        header.performClick();
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        assertTrue(StandInServer.waitFor(() -> list.getCount() == 15));
        assertNotNull(list.getChildAt(0));
    }
}
