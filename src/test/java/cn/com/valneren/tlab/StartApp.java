/*
 * Drives the app's first launch under Robolectric against the StandInServer API and prints what
 * each screen shows. It starts the launcher activity, waits for a version-update alert and cancels
 * it if one appears, then goes through the guide, login and main screens. At each step it takes
 * the next started intent and builds that activity itself, because Robolectric records started
 * intents but does not launch them. The output is the visible texts in layout order plus any
 * showing dialog's texts.
 */
package cn.com.valneren.tlab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README, "Start"): the launcher activity under Robolectric with the stand-in API
 * server, through a first run (launch, update dialog: cancel, guide, log-in, main screen), printing
 * each screen's name, visible texts and open dialog. Not run by default: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRun() throws Exception {
        // Reuses a running server started with no options, otherwise starts one, and points the
        // app's API root at it before any activity opens.
        StandInServer.start();
        System.out.println("stand-in API server: " + StandInServer.rootUrl());

        Activity welcome = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String update = app.getString(R.string.version_update);
        // Polls until the latest dialog is a showing AlertDialog containing the update text; after
        // the ten-second deadline waitFor gives null, and the cancel step is skipped.
        AlertDialog dialog = StandInServer.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && texts(d.getWindow().getDecorView()).contains(update)
                    ? (AlertDialog) d : null;
        });
        show(welcome);
        if (dialog != null) {
            act("press " + app.getString(R.string.btn_cancel));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }

        Activity guide = open(next());
        show(guide);
        act("press " + app.getString(R.string.guide_start));
        guide.findViewById(R.id.guide_start).performClick();

        Activity login = open(next());
        show(login);
        act("press " + app.getString(R.string.btn_ok));
        // The login screen is expected to show a TipDialog at once; its OK button is found through
        // the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_ok).performClick();
        act("type 13800138001 / abc123, press " + app.getString(R.string.login_btn_login));
        ((EditText) login.findViewById(R.id.login_user)).setText("13800138001");
        ((EditText) login.findViewById(R.id.login_pass)).setText("abc123");
        login.findViewById(R.id.login_ok).performClick();

        Activity main = open(next());
        settle(main);
        show(main);
    }

    /** The screen the app started last, waiting for it. */
    private Intent next() throws Exception {
        Intent intent = StandInServer.waitFor(() -> shadowOf(app).getNextStartedActivity());
        // On timeout, any showing dialog's texts go into the failure message, showing what the app
        // displayed instead.
        if (intent == null) {
            Dialog d = ShadowDialog.getLatestDialog();
            throw new AssertionError("no screen opened"
                    + (d != null && d.isShowing() ? ", dialog: " + texts(d.getWindow().getDecorView()) : ""));
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, so an intent without one fails here.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the screen's views are
        // laid out and shown.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the screen load (its replies arrive on the main looper) until its texts stay the same. */
    private static void settle(Activity screen) throws Exception {
        List<String> last = null;
        int same = 0;
        // Stops after five unchanged polls in a row or after fifty polls; at 200 ms each, that is
        // about 1 s of stable texts or 10 s in total.
        for (int i = 0; i < 50 && same < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
            List<String> now = texts(screen.getWindow().getDecorView());
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
    }

    private static void act(String action) {
        System.out.println("   -> " + action);
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.println("   " + String.join(" | ", texts(screen.getWindow().getDecorView())));
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so only a showing one is
        // printed.
        if (d != null && d.isShowing()) {
            List<String> texts = texts(d.getWindow().getDecorView());
            if (!texts.isEmpty()) {
                System.out.println("   [dialog] " + String.join(" | ", texts));
            }
        }
    }

    /** The texts of the shown views, in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Returning here skips the whole subtree, so texts under a hidden parent are never
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Newlines become spaces so each text stays on one printed line, and whitespace-only
            // texts are dropped.
            String text = ((TextView) view).getText().toString().trim().replace('\n', ' ');
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
