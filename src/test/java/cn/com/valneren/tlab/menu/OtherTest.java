/*
 * Tests the other screen at drawer row 7: the version label, the update check against the server's
 * version reply, the download it starts, and the help and terms pages. Restarting the server with
 * -D options makes its version equal to the app's, or makes the update forced. The screen then
 * shows a toast, an optional offer or a forced dialog. updateDialog and page wait for the dialog,
 * or the started activity's WebView content, since both arrive asynchronously. The last test also
 * calls OtherListFragment.getVersion directly.
 */
package cn.com.valneren.tlab.menu;

import static cn.com.valneren.tlab.menu.Screens.str;
import static cn.com.valneren.tlab.menu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.download.FileDownActivity;
import cn.com.valneren.tlab.menu.other.AgreementActivity;
import cn.com.valneren.tlab.menu.other.HelpActivity;
import cn.com.valneren.tlab.menu.other.OtherListFragment;
import cn.com.valneren.tlab.ui.main.MainActivity;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 27: the other screen from the drawer: version and update check, help and terms pages. */
@RunWith(RobolectricTestRunner.class)
public class OtherTest {

    private static final int OTHER_ROW = 7;

    /**
     * Polls until a dialog has been shown and returns the latest one; if none appears in time,
     * getLatestAlertDialog returns null to the caller.
     */
    private static AlertDialog updateDialog() throws Exception {
        StandInServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The page the screen started, as its WebView shows it. */
    private static String page(Class<? extends Activity> screen) throws Exception {
        // The target must be the next started activity, so any earlier started intents must
        // already have been read.
        Intent intent = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The page arrives through loadDataWithBaseURL, so its HTML data is returned rather than a
        // loaded URL.
        final WebView web = (WebView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.webview);
        StandInServer.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void versionUpdateOfferDownloadHelpAndTerms() throws Exception {
        StandInServer.start();
        Screens.login();
        MainActivity main = Screens.openFromDrawer(OTHER_ROW);
        View screen = Screens.shown(main);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("Version " + version, text(screen, R.id.versionnum));

        // the server's newer version, above the minimum: an update the user may skip
        AlertDialog offer = updateDialog();
        assertEquals(str(R.string.version_update), shadowOf(offer).getTitle().toString());
        // Column 3 of the version seed is the dialog message, with escaped newlines turned into
        // real ones.
        assertEquals(Screens.seed("version", null)[3].replace("\\n", "\n"), shadowOf(offer).getMessage().toString());
        // The negative button shows only when the update is optional; the forced case below
        // expects it hidden.
        assertTrue(offer.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        // While an update is on offer, the update button is shown and the versionupdate view is
        // hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.versionupdate_btn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.versionupdate).getVisibility());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Intent download = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(FileDownActivity.class.getName(), download.getComponent().getClassName());
        // The APKURL extra must point at a file the server serves as an Android package archive.
        assertEquals("application/vnd.android.package-archive",
                new URL(download.getStringExtra("APKURL")).openConnection().getContentType());

        Screens.byText(screen, str(R.string.login_help)).performClick();
        // Each page must contain column 2 of its seeded page row.
        assertTrue(page(HelpActivity.class).contains(Screens.seed("page", "help.jsp")[2]));
        Screens.byText(screen, str(R.string.titlebar_agreement_title)).performClick();
        assertTrue(page(AgreementActivity.class).contains(Screens.seed("page", "agreement.jsp")[2]));
    }

    @Test
    public void turnedBeforeTheVersionReplyTheNewScreenOffersTheUpdate() throws Exception {
        StandInServer.start();
        Screens.login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Screens.tapDrawer(main.get(), OTHER_ROW);
        // Recreating the activity before the version reply arrives checks that the reply still
        // reaches the new screen.
        main.get().recreate(); // turned before upVersion's reply
        AlertDialog offer = updateDialog();
        // The first screen's late reply is let through too; the new screen's offer must still be
        // showing afterwards.
        Screens.settle(); // the first screen's reply too
        assertTrue(offer.isShowing());
        assertEquals(str(R.string.version_update), shadowOf(offer).getTitle().toString());
    }

    @Test
    public void currentVersionSaysSoWhenCheckedAndBelowTheMinimumUpdateIsForced() throws Exception {
        String version = Screens.app().getPackageManager().getPackageInfo(Screens.app().getPackageName(), 0).versionName;
        // Restarting with the app's own versionName makes the server report no newer version.
        StandInServer.restart("-Dversion=" + version);
        Screens.login();
        final MainActivity main = Screens.openFromDrawer(OTHER_ROW);
        View screen = Screens.shown(main);
        ((View) screen.findViewById(R.id.versionnum).getParent()).performClick();
        assertTrue(StandInServer.waitFor(() -> str(R.string.versiono_is_new).equals(ShadowToast.getTextOfLatestToast())));
        // Up to date means a toast only: no dialog and no update button.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, screen.findViewById(R.id.versionupdate_btn).getVisibility());

        // A version and minimum both at 9.0.0 force the update.
        StandInServer.restart("-Dversion=9.0.0", "-DminVersion=9.0.0");
        Screens.openFromDrawer(OTHER_ROW);
        AlertDialog forced = updateDialog();
        assertTrue(forced.isShowing());
        assertFalse(forced.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        // The forced dialog can be closed neither by cancelling nor by a negative button.
        assertFalse(shadowOf(forced).isCancelable());

        // getVersion must order numerically: 2.0.10 ranks above 2.0.9, which a text comparison
        // would reverse. A two-part string such as 2.1 gives 0.
        assertTrue(OtherListFragment.getVersion("2.0.10") > OtherListFragment.getVersion("2.0.9"));
        assertEquals(0, OtherListFragment.getVersion("2.1"));
    }
}
