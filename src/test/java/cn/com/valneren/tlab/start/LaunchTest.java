/*
 * Covers launch through WelcomeActivity: the version check against the server, routing to
 * GuideActivity, LoginActivity or MainActivity by the guide flag, the stored token and the
 * network, the update dialog, FileDownActivity's APK download, and the guide's start button. Most
 * tests build WelcomeActivity with a "View" extra and read the next started activity from the
 * shadow application, checking that the extra is passed on. Dialogs are taken as the latest
 * showing AlertDialog and recognised by their visible text.
 */
package cn.com.valneren.tlab.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.api.UserInfo;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.db.AccessLogProvider;
import cn.com.valneren.tlab.db.SystemProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.download.FileDownActivity;
import cn.com.valneren.tlab.ui.guide.GuideActivity;
import cn.com.valneren.tlab.ui.login.LoginActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.com.valneren.tlab.ui.welcome.WelcomeActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 3: launch and route, version check and update, the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final AeonApplication app = (AeonApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Ends any screens still open through BaseActivity, so each test's routing starts fresh.
        BaseActivity.finishAll();
    }

    private ActivityController<WelcomeActivity> welcome(int view) {
        // setup() runs the activity through create, start and resume, which starts the launch and
        // its version check.
        return Robolectric.buildActivity(WelcomeActivity.class, new Intent(app, WelcomeActivity.class).putExtra("View", view)).setup();
    }

    /** Launches the app with the "View" extra, declines the optional update, gives the screen it opens. */
    private Intent launch(int view) throws Exception {
        welcome(view);
        String update = app.getString(R.string.version_update);
        // waitFor repeats this until it returns non-null. On each pass it declines the optional
        // update if that dialog shows, so the launch can go on to its route, then takes any
        // started activity.
        Intent next = StandInServer.waitFor(() -> {
            AlertDialog dialog = alert();
            if (dialog != null && texts(dialog).contains(update)) {
                press(dialog, AlertDialog.BUTTON_NEGATIVE);
            }
            return shadowOf(app).getNextStartedActivity();
        });
        assertNotNull("no screen opened", next);
        return next;
    }

    private static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is an AlertDialog that is still showing, which keeps
        // waitFor polling.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private static AlertDialog waitForAlert() throws Exception {
        AlertDialog dialog = StandInServer.waitFor(LaunchTest::alert);
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Presses a dialog button; the dialog handles it on the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs what the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        // Compares the intent's target class name, so the intent must name an explicit component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private void setNetwork(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static String texts(Dialog dialog) {
        // Joins the text of every TextView under the dialog's decor view, depth first, each
        // followed by a newline, for contains() checks.
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    // ---------------------------------------------------------------- job 1: launch and route

    @Test
    @Config(qualifiers = "xhdpi")
    public void firstLaunchChecksTheVersionAndOpensTheGuide() throws Exception {
        StandInServer.start();
        // On a first run the guide flag is set, so the route is the guide.
        Intent next = launch(3);
        assertScreen(GuideActivity.class, next);
        assertEquals(3, next.getIntExtra("View", -1));
        // After the check, the server's version is stored as app_version.
        assertEquals("2.0.5", new SystemProvider(app).queryStringValue("app_version"));
        // Under the xhdpi qualifier the launch sets this image suffix.
        assertEquals("_xh.", app.getImageSuffix());
    }

    @Test
    public void laterLaunchesRouteByTokenAndNetwork() throws Exception {
        StandInServer.start();
        // With the guide flag cleared, the route depends only on the token and the network.
        new SystemProvider(app).updateShowGuideFlag(false);
        UserProvider users = new UserProvider(app);
        AccessLogProvider log = new AccessLogProvider(app);

        // no stored token: log-in
        Intent next = launch(4);
        assertScreen(LoginActivity.class, next);
        assertEquals(4, next.getIntExtra("View", -1));

        // a member who logged in before: user/autoLogin, the main screen, the launch counted
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("13800138002");
        ((EditText) login.findViewById(R.id.login_pass)).setText("pass88");
        // A real log-in stores the token used by the launches below.
        login.findViewById(R.id.login_ok).performClick();
        assertScreen(MainActivity.class, StandInServer.waitFor(() -> shadowOf(app).getNextStartedActivity()));
        String token = users.getUserToken();
        next = launch(4);
        assertScreen(MainActivity.class, next);
        assertEquals(4, next.getIntExtra("View", -1));
        // The auto-login keeps the same token. The first access count rises by one per launch with
        // a token: 2 here, and 3 after the offline launch below.
        assertEquals(token, users.getUserToken());
        assertEquals(Integer.valueOf(2), log.getAccessCount().get(0));

        // offline with the token: the main screen at once, the launch counted
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setNetwork(null);
        welcome(4);
        // Offline with a token, Main starts during setup, so no waiting is needed.
        assertScreen(MainActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(Integer.valueOf(3), log.getAccessCount().get(0));

        // a token the server no longer holds: its message, then log-in with the token cleared
        setNetwork(online);
        UserInfo member = users.getUser();
        // A token the server does not know makes the auto-login fail.
        member.setToken("stale");
        users.addUser(member);
        welcome(4);
        String expired = "您的登录已失效，请重新登录";
        // Polls until the expired-login message shows, declining the update dialog whenever it
        // comes first.
        AlertDialog dialog = StandInServer.waitFor(() -> {
            AlertDialog d = alert();
            if (d != null && texts(d).contains(app.getString(R.string.version_update))) {
                press(d, AlertDialog.BUTTON_NEGATIVE);
            }
            return d != null && texts(d).contains(expired) ? d : null;
        });
        assertNotNull(expired, dialog);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertScreen(LoginActivity.class, shadowOf(app).getNextStartedActivity());
        // Confirming the message clears the stored token to an empty string.
        assertEquals("", users.getUserToken());
    }

    // ---------------------------------------------------------------- job 2: version and update

    @Test
    public void newerVersionOffersTheUpdateWhichDownloadsTheApkForTheInstaller() throws Exception {
        StandInServer.start(); // the server's version 2.0.5 is above the app's 2.0.4, its minimum 2.0.0
        // -1 stands in for no particular view in the "View" extra.
        welcome(-1);
        AlertDialog dialog = waitForAlert();
        assertTrue(texts(dialog).contains(app.getString(R.string.version_update)));
        // A visible negative button makes the update optional.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        Intent download = shadowOf(app).getNextStartedActivity();
        assertScreen(FileDownActivity.class, download);
        String url = download.getStringExtra("APKURL");
        // The APK address is built from the server's root URL and the offered version.
        assertEquals(StandInServer.rootUrl() + "download/tlab-2.0.5.apk", url);
        FileDownActivity screen = Robolectric.buildActivity(FileDownActivity.class, download).setup().get();

        // Waits for the download to end and hand the file to the installer.
        Intent install = StandInServer.waitFor(() -> shadowOf(app).getNextStartedActivity());
        File apk = new File(Environment.getExternalStorageDirectory() + "/Aeon/aeon.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        byte[] file = Files.readAllBytes(apk.toPath());
        // A second connection reads the server's Content-Length, and the saved file must match it
        // byte for byte in size.
        assertEquals(new URL(url).openConnection().getContentLength(), file.length);
        // An APK is a ZIP archive, so it must begin with the ZIP signature "PK".
        assertEquals("PK", new String(file, 0, 2, "ISO-8859-1"));
        ProgressBar progress = (ProgressBar) screen.findViewById(R.id.progressbar);
        // At the end, the progress bar's maximum and position both equal the file length, and the
        // title shows 100%.
        assertEquals(file.length, progress.getMax());
        assertEquals(file.length, progress.getProgress());
        assertEquals(app.getString(R.string.downloading) + "(100%)", screen.getTitle().toString());
        assertEquals(app.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadReadsToTheEndOfTheReplyAndEndsAFailedOneWithItsMessage() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/nolength", ex -> {
            // A length of 0 makes HttpServer send a chunked reply with no Content-Length.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("PK-no-length".getBytes("ISO-8859-1"));
            ex.close();
        });
        server.createContext("/short", ex -> {
            // It declares 100 bytes but sends 2, so the body ends early.
            ex.sendResponseHeaders(200, 100);
            ex.getResponseBody().write("PK".getBytes("ISO-8859-1"));
            ex.close();
        });
        server.createContext("/missing", ex -> {
            // A length of -1 sends no body at all.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        String root = "http://localhost:" + server.getAddress().getPort();
        try {
            // a reply with no length is read to its end and installed
            download(root + "/nolength");
            assertNotNull(StandInServer.waitFor(() -> shadowOf(app).getNextStartedActivity()));
            File apk = new File(Environment.getExternalStorageDirectory() + "/Aeon/aeon.apk");
            assertEquals("PK-no-length", new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1"));

            // a reply cut short, and a server error: the screen closes with the message
            for (String path : new String[] {"/short", "/missing"}) {
                FileDownActivity screen = download(root + path);
                // For both a short reply and a 404, the screen closes with the connection-error
                // toast and starts no installer.
                assertTrue(path, StandInServer.waitFor(screen::isFinishing));
                assertEquals(app.getString(R.string.connect_error_text), ShadowToast.getTextOfLatestToast());
                assertEquals(null, shadowOf(app).getNextStartedActivity());
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    private FileDownActivity download(String url) {
        // Clears earlier toasts so the latest toast belongs to this download.
        ShadowToast.reset();
        return Robolectric.buildActivity(FileDownActivity.class, new Intent(app, FileDownActivity.class).putExtra("APKURL", url)).setup().get();
    }

    @Test
    public void versionBelowTheMinimumKeepsAskingForTheUpdate() throws Exception {
        // Raising the minimum to the offered version puts the app's version below it, which makes
        // the update mandatory.
        StandInServer.restart("-DminVersion=2.0.5");
        ActivityController<WelcomeActivity> welcome = welcome(-1);
        AlertDialog dialog = waitForAlert();
        // With no negative button, the dialog cannot be declined.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertScreen(FileDownActivity.class, shadowOf(app).getNextStartedActivity());

        // back from the download: the same dialog again, and no way on
        welcome.pause().resume();
        AlertDialog again = alert();
        assertTrue(again != null && again != dialog);
        assertEquals(View.GONE, again.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(welcome.get().isFinishing());

        // versions compare part by part, each part as a number
        assertTrue(WelcomeActivity.getVersion("2.0.10") > WelcomeActivity.getVersion("2.0.9"));
        assertTrue(WelcomeActivity.getVersion("2.1.0") > WelcomeActivity.getVersion("2.0.99"));
    }

    // ---------------------------------------------------------------- job 3: the guide

    @Test
    public void guideClearsItsFlagAndOpensLogIn() throws Exception {
        // A fresh install starts with the guide flag set.
        assertTrue(new SystemProvider(app).queryShowGuideFlag());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent().putExtra("View", 3)).setup().get();
        guide.findViewById(R.id.guide_start).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertScreen(LoginActivity.class, next);
        assertEquals(3, next.getIntExtra("View", -1));
        assertTrue(guide.isFinishing());
        // Pressing start clears the flag, so the guide is not shown again.
        assertFalse(new SystemProvider(app).queryShowGuideFlag());

        // the next launch (offline, no token) goes to log-in
        setNetwork(null);
        welcome(-1);
        assertScreen(LoginActivity.class, shadowOf(app).getNextStartedActivity());
    }
}
