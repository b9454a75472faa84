/*
 * Drives the campaign screen at drawer row 3 against StandInServer, feeding URLs to the one
 * WebViewClient the list page uses. The WebView must load the server's campaign list URL, with the
 * loading panel shown until onPageFinished. Three links are then tried: a detail link taken from
 * the list HTML must start CampaignDetailActivity on the same URL, and a plain web link must start
 * an ACTION_VIEW intent. A scheme that no activity handles must be consumed while the list stays
 * shown.
 */
package cn.com.valneren.tlab.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.menu.campaign.CampaignDetailActivity;
import cn.com.valneren.tlab.ui.main.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 23: the campaign list page from the drawer, its detail links and other links. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    @Test
    public void listPageDetailLinkAndBrowserLink() throws Exception {
        StandInServer.start();
        Screens.login();
        MainActivity main = Screens.openFromDrawer(3);
        View screen = Screens.shown(main);
        WebView web = (WebView) screen.findViewById(R.id.webview);
        // The expected URL is built from the server's root, so the check holds whatever address
        // the server runs on.
        String listUrl = StandInServer.rootUrl() + "1.0/campaign/list";
        assertEquals(listUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.listview_loading_ll).getVisibility());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView never finishes a page by itself, so the test calls onPageFinished
        // to make the screen hide its loading panel and show the WebView.
        client.onPageFinished(web, listUrl);
        assertEquals(View.GONE, screen.findViewById(R.id.listview_loading_ll).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // the page the WebView shows links each campaign to its detail
        String[] campaign = Screens.seed("campaign", "1");
        // Finds the href ending in id=1 whose link text is column 2 of campaign 1; Pattern.quote
        // makes any regex characters in that text match literally.
        Matcher link = Pattern.compile("href=\"([^\"]+id=1)\">" + Pattern.quote(campaign[2]) + "<").matcher(Screens.get(listUrl));
        assertTrue(link.find());
        String detailUrl = link.group(1);

        // A true return means the client handled the URL itself; what it started is then read from
        // the application's shadow.
        assertTrue(client.shouldOverrideUrlLoading(web, detailUrl));
        Intent detail = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), detail.getComponent().getClassName());
        // setup() runs create, start and resume with the started intent, so the detail WebView has
        // already been asked to load its URL.
        CampaignDetailActivity page = Robolectric.buildActivity(CampaignDetailActivity.class, detail).setup().get();
        assertEquals(detailUrl, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(Screens.get(detailUrl).contains(campaign[3]));

        // Column 5 of the push seed row serves here as an ordinary web link, which the client must
        // hand to a viewer with ACTION_VIEW.
        String other = Screens.seed("push", null)[5];
        assertTrue(client.shouldOverrideUrlLoading(web, other));
        Intent browser = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(other), browser.getData());

        // a link no installed app opens: the list stays
        shadowOf(Screens.app()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
