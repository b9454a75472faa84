/*
 * Covers the intro screen at drawer row 6: its version label and sharing the app to WeChat friends
 * and moments. ShareSDK records the last share and platform, and each test resets that record
 * before starting the server and logging in. installWechat registers WeChat in the package
 * manager, and without it a click only toasts. The shared text is the stored push message's text
 * and URL joined by a newline. Built-in defaults are used when both are missing or blank.
 */
package cn.com.valneren.tlab.menu;

import static cn.com.valneren.tlab.menu.Screens.str;
import static cn.com.valneren.tlab.menu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.view.View;


import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.db.PushMessageProvider;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 26: the intro screen from the drawer: version, sharing the app to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /**
     * Position of the intro entry in the drawer, as passed to Screens.openFromDrawer.
     */
    private static final int INTRO_ROW = 6;

    @Before
    public void setUp() throws Exception {
        // Clears ShareSDK's recorded share so the null check in the second test cannot see an
        // earlier test's share.
        ShareSDK.reset();
        StandInServer.start();
        Screens.login();
    }

    @After
    public void reEnableClicks() {
        Screens.idle();
    }

    /**
     * Registers a package under WeChat's name plus a MAIN/LAUNCHER activity, so a lookup by
     * package or by launcher intent finds it.
     */
    private static void installWechat() {
        PackageManager pm = Screens.app().getPackageManager();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(pm).installPackage(wechat);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void versionAndShareToFriendsAndMomentsWithThePushedText() throws Exception {
        installWechat();
        MainActivity main = Screens.openFromDrawer(INTRO_ROW);
        View screen = Screens.shown(main);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("Version " + version, text(screen, R.id.versionnum));

        // Main's start-up sync stores push/location's share text and URL
        final PushMessageProvider push = new PushMessageProvider(main);
        // The screen may open before Main's sync has stored the share, so the test polls until the
        // share URL is set; sharing earlier could send the defaults.
        assertTrue(StandInServer.waitFor(() -> push.getShareMessage().getShareUrl() != null));
        // Columns 4 and 5 of the push seed row are the text and URL expected in each share, joined
        // by a newline.
        String[] seed = Screens.seed("push", null);
        screen.findViewById(R.id.share_friends).performClick();
        assertEquals(Wechat.NAME, ShareSDK.getLastSharePlatform());
        assertEquals(seed[4] + "\n" + seed[5], ShareSDK.getLastShare().getText());
        Screens.idle();
        screen.findViewById(R.id.share_moment).performClick();
        assertEquals(WechatMoments.NAME, ShareSDK.getLastSharePlatform());
        assertEquals(seed[4] + "\n" + seed[5], ShareSDK.getLastShare().getText());
    }

    @Test
    public void noWechatToastThenNoOrBlankShareTextAndUrlGiveTheDefaultsOneBlankDoesNot() throws Exception {
        // With no network Main skips its sync, so nothing is stored and the shares below fall back
        // to defaults; the saved NetworkInfo is restored at the end.
        NetworkInfo network = Screens.network(null); // no start-up sync: t_pushmessage stays empty
        MainActivity main = Screens.openFromDrawer(INTRO_ROW);
        View screen = Screens.shown(main);
        screen.findViewById(R.id.share_friends).performClick();
        assertEquals(str(R.string.toast_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        // A missing WeChat yields the toast only: nothing is handed to ShareSDK.
        assertNull(ShareSDK.getLastShare());

        installWechat();
        Screens.idle();
        screen.findViewById(R.id.share_friends).performClick();
        String builtIn = ShareSDK.getLastShare().getText();
        // The default share is text with at least one non-blank character, a newline, then an http
        // or https URL; (?s) lets the text span lines.
        assertTrue(builtIn, builtIn.matches("(?s)\\s*\\S.*\\nhttps?://\\S+"));

        PushMessageProvider push = new PushMessageProvider(main);
        // The fourth argument is the share text and the fifth the URL, as the later call shows. A
        // text of one space with an empty URL counts as none, so the defaults come back.
        push.updatePushMessage(500, "", 1, " ", "");
        Screens.idle();
        screen.findViewById(R.id.share_friends).performClick();
        assertEquals(builtIn, ShareSDK.getLastShare().getText());

        String url = Screens.seed("push", null)[5];
        push.updatePushMessage(500, "", 1, "", url);
        Screens.idle();
        screen.findViewById(R.id.share_friends).performClick();
        assertEquals("\n" + url, ShareSDK.getLastShare().getText());
        // Puts back the NetworkInfo saved at the start of the test.
        Screens.network(network);
    }
}
