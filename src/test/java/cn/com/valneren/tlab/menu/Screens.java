package cn.com.valneren.tlab.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.api.APILogin;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.com.valneren.tlab.utils.UtilVolley;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the drawer screens' tests: the seed, a logged-in member, Main and its drawer. */
final class Screens {

    static final File SEED = new File("stubs/server/seed.txt");

    private Screens() {
    }

    static AeonApplication app() {
        return (AeonApplication) RuntimeEnvironment.getApplication();
    }

    static String str(int id, Object... args) {
        return args.length == 0 ? app().getString(id) : app().getString(id, args);
    }

    /** The seed record of that kind and id, split into its fields. */
    static String[] seed(String kind, String id) throws Exception {
        for (String line : Files.readAllLines(SEED.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals(kind) && (id == null || f[1].equals(id))) {
                return f;
            }
        }
        throw new AssertionError("no seed " + kind + " " + id);
    }

    static int count(String kind) throws Exception {
        int n = 0;
        for (String line : Files.readAllLines(SEED.toPath(), StandardCharsets.UTF_8)) {
            n += line.startsWith(kind + "|") ? 1 : 0;
        }
        return n;
    }

    /** user/login through the app's call; the reply as the app parses it. */
    static APILogin loginReply(String mobile, String password) throws Exception {
        final AtomicReference<String> reply = new AtomicReference<>();
        new UtilVolley(app()).requestLogin(reply::set, e -> reply.set("{}"), mobile, password);
        StandInServer.waitFor(reply::get);
        APILogin login = new APILogin();
        login.parseJson(reply.get());
        return login;
    }

    /** Logs member 2 of the seed in and stores the user, as the login screen does. */
    static String[] login() throws Exception {
        app().setImageSuffix(240);
        String[] member = seed("member", "2");
        APILogin login = loginReply(member[3], member[4]);
        if (login.getStatus() != 200) {
            throw new AssertionError("login: " + login.getMessages());
        }
        new UserProvider(app()).addUser(login.getUserInfo());
        return member;
    }

    /** The device's last known position (the location stand-in reports it). */
    static void locate(String latitude, String longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(Double.parseDouble(latitude));
        l.setLongitude(Double.parseDouble(longitude));
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Sets the active network (null: offline); returns the one before. */
    static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    /** Main with no first view; the menu opened by the title-bar handler; the drawer row tapped. */
    static MainActivity openFromDrawer(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        tapDrawer(main, row);
        idle();
        return main;
    }

    /** The menu opened and the row tapped; what the tap starts waits on the main looper. */
    static void tapDrawer(MainActivity main, int row) {
        main.titleBarButtonClick(null);
        idle();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getChildAt(row), row, drawer.getItemIdAtPosition(row));
    }

    /** The view of the screen in Main's content (the one fragment there). */
    static View shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Lets a list screen's delayed first load (ListBaseFragment.LoadDataTask, 300 ms in) run. */
    static void settle() throws Exception {
        Thread.sleep(500);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first view under root showing that text. */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Scrolls to the last row once the rows stay: after the screen's second load (a refresh) has
     * its reply, whose writes (delete, insert) reload the rows, and whose task sets the count.
     */
    static void toBottom(ListView list) throws Exception {
        settle();
        final View header = ((ViewGroup) list.getParent()).getChildAt(0);
        StandInServer.waitFor(() -> header.getVisibility() == View.GONE);
        CursorAdapter rows = (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Cursor shown;
        do {
            shown = rows.getCursor();
            Thread.sleep(300);
            idle();
        } while (shown != rows.getCursor());
        list.setSelection(list.getCount() - 1);
        idle();
    }

    /** A finger pulling the list down by 300 px and letting go. */
    static void pull(View refreshable) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {100, 150, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            refreshable.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The message of the latest alert dialog (the app puts it in a custom view), or null. */
    static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing() || shadowOf(dialog).getView() == null) {
            return null;
        }
        return ((TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
    }

    /** A page as a browser gets it. */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Restarts the server on the seed with these lines added. */
    static void restartWith(List<String> extra) throws Exception {
        File f = File.createTempFile("seed", ".txt");
        f.deleteOnExit();
        List<String> lines = Files.readAllLines(SEED.toPath(), StandardCharsets.UTF_8);
        lines.addAll(extra);
        Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
        StandInServer.restart("-Dseed=" + f.getAbsolutePath());
    }
}
