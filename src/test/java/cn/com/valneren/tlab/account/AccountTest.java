/*
 * Drives the account screens end to end under Robolectric against StandInServer, and every test
 * here calls StandInServer.start first. Screens are opened with Robolectric.buildActivity, fields
 * are typed into and views clicked, and the checks read the next started intent, the dialogs
 * shown, and what UserProvider, ShopProvider and AccessLogProvider hold afterwards. The helpers
 * find views and dialogs by the text they show, walking the view tree. Results that come off the
 * main thread are awaited through StandInServer.waitFor. Tests that change the server's member
 * data, or leave a TimeButton counting, restore the server or stop the timer before they end.
 */
package cn.com.valneren.tlab.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.api.ShopInfo;
import cn.com.valneren.tlab.api.UserInfo;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.common.SelectDateDlgActivity;
import cn.com.valneren.tlab.common.TimeButton;
import cn.com.valneren.tlab.db.AccessLogProvider;
import cn.com.valneren.tlab.db.ShopProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.menu.other.AgreementActivity;
import cn.com.valneren.tlab.menu.other.HelpActivity;
import cn.com.valneren.tlab.ui.binding.BindingActivity;
import cn.com.valneren.tlab.ui.card.CardActivity;
import cn.com.valneren.tlab.ui.forget.ForgetActivity;
import cn.com.valneren.tlab.ui.login.LoginActivity;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.ui.main.MainActivity;
import cn.com.valneren.tlab.ui.service.ServiceActivity;
import cn.com.valneren.tlab.ui.view.TipDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 to 8: log in, register a member card, reset a password, help and terms, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The application Robolectric built for this test. It supplies strings and system services,
     * and its shadow records the activities started, which nextScreen reads.
     */
    private final AeonApplication app = (AeonApplication) RuntimeEnvironment.getApplication();
    /**
     * Reads the member the login and register flows store. getUserId gives -1 when none was
     * stored, as the wrong-password check relies on.
     */
    private final UserProvider users = new UserProvider(app);

    @Before
    public void setUp() {
        // Screens an earlier test left open through BaseActivity are finished, so they cannot take
        // part in this test's finish checks or dialogs.
        BaseActivity.finishAll();
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and can be found and clicked at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private LoginActivity openLogin() {
        // The login screen opens with a tips dialog over it. Its OK button is pressed before the
        // test types, so that later clicks reach the screen itself.
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("View", 3));
        tip().findViewById(R.id.tip_ok).performClick();
        return login;
    }

    /** The tips dialog last shown. */
    private static Dialog tip() {
        // Keeps the last TipDialog in the shown list, so with several screens opened it is the
        // newest one. Gives null when none was shown.
        Dialog tip = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TipDialog) {
                tip = d;
            }
        }
        return tip;
    }

    private Intent nextScreen(Class<?> screen) throws Exception {
        // A screen starts only once the server has replied, so the lookup is retried through
        // waitFor. getNextStartedActivity also removes the intent it returns, so each call sees
        // the next one.
        Intent next = StandInServer.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("no screen opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screen the activity just started for a result, taken off both lists of started screens. */
    private ShadowActivity.IntentForResult startedForResult(Activity screen) {
        // An activity started for a result is recorded both on the application and on the starting
        // activity. The application's copy is dropped here, so that nextScreen and the peek for a
        // second start do not see it.
        shadowOf(app).getNextStartedActivity();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Waits for a shown alert whose texts hold the given text. */
    private static AlertDialog alertWith(String text) throws Exception {
        AlertDialog dialog = StandInServer.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only dialogs still showing count, so an alert already dismissed with the same
                // text is not found again.
                if (d instanceof AlertDialog && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                    return (AlertDialog) d;
                }
            }
            return null;
        });
        assertNotNull("no dialog saying " + text, dialog);
        return dialog;
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click work is posted to the main looper, and idling runs it before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the screen's view that shows the string. */
    private static void click(Activity screen, int textRes) {
        // The texts are compared in full, not by prefix, and the first match in depth-first order
        // is clicked.
        for (TextView view : textViews(screen.getWindow().getDecorView(), new ArrayList<>())) {
            if (screen.getString(textRes).equals(view.getText().toString())) {
                view.performClick();
                return;
            }
        }
        fail("no view shows " + screen.getString(textRes));
    }

    private static List<TextView> textViews(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        // The condition checks the type again on each turn, so a plain View adds nothing and ends
        // the recursion. Parents come before their children in the list.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            textViews(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (TextView text : textViews(view, new ArrayList<>())) {
            out.add(text.getText().toString());
        }
        return out;
    }

    private static String page(Activity screen) throws Exception {
        WebView web = (WebView) screen.findViewById(R.id.webview);
        // The value stays null until the page has been handed to loadDataWithBaseURL, so the wait
        // ends with the HTML data the WebView was given.
        return StandInServer.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() == null
                ? null : shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /**
     * Saves a member with only the id and token set, as an earlier login would have, so the
     * screens opened next act for that member.
     */
    private void storeMember(int userId, String token) {
        UserInfo member = new UserInfo();
        member.setUserId(userId);
        member.setToken(token);
        users.addUser(member);
    }

    // ---------------------------------------------------------------- job 4: log in

    @Test
    public void logInStoresTheMemberCountsTheLaunchAndOpensMain() throws Exception {
        StandInServer.start();
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("View", 3));
        Dialog tip = tip();
        assertTrue(tip.isShowing());
        // The first tip on the login screen is the login tip text, and its OK button closes it.
        assertTrue(texts(tip.getWindow().getDecorView()).contains(app.getString(R.string.tip_login_content)));
        tip.findViewById(R.id.tip_ok).performClick();
        assertFalse(tip.isShowing());

        // Member 2's mobile and password. Its card number and a non-empty token are checked after
        // the login.
        type(login, R.id.login_user, "13800138002");
        type(login, R.id.login_pass, "pass88");
        login.findViewById(R.id.login_ok).performClick();

        // MainActivity gets the same View extra, 3, that the login screen was opened with.
        assertEquals(3, nextScreen(MainActivity.class).getIntExtra("View", -1));
        assertTrue(login.isFinishing());
        assertEquals(2, users.getUserId());
        assertEquals("2010000000022", users.getUserCardId());
        assertFalse(users.getUserToken().isEmpty());
        // The first count in the access log becomes 1, as this is the first launch counted in this
        // test.
        assertEquals(Integer.valueOf(1), new AccessLogProvider(app).getAccessCount().get(0));
    }

    @Test
    public void logInRefusesBadInputLocallyAndAWrongPasswordFromTheServer() throws Exception {
        StandInServer.start();
        LoginActivity login = openLogin();
        // Each row holds a mobile, a password and the alert expected. The mobiles refused are
        // empty, ten digits long, or starting with 12. The passwords refused are empty, five or
        // seventeen characters long, or contain an underscore (password_help).
        String[][] refused = {
            {"", "pass88", app.getString(R.string.alert_mobile_error)},
            {"1380013800", "pass88", app.getString(R.string.alert_mobile_error)},
            {"12800138002", "pass88", app.getString(R.string.alert_mobile_error)},
            {"13800138002", "", app.getString(R.string.password_empty)},
            {"13800138002", "pass8", app.getString(R.string.password_length)},
            {"13800138002", "pass88pass88pass8", app.getString(R.string.password_length)},
            {"13800138002", "pass_88", app.getString(R.string.password_help)},
        };
        for (String[] input : refused) {
            // Counting the dialogs before the click proves that exactly one new dialog, the alert,
            // appears for each refused input.
            int shown = ShadowDialog.getShownDialogs().size();
            type(login, R.id.login_user, input[0]);
            type(login, R.id.login_pass, input[1]);
            login.findViewById(R.id.login_ok).performClick();
            alertWith(input[2]).dismiss();
            // the message alone: no progress dialog, so no request
            assertEquals(Arrays.toString(input), shown + 1, ShadowDialog.getShownDialogs().size());
        }

        type(login, R.id.login_user, "13800138002");
        type(login, R.id.login_pass, "wrong88");
        login.findViewById(R.id.login_ok).performClick();
        // The server refuses the wrong password with its own message. No screen starts and no
        // member is stored.
        alertWith("密码错误");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(-1, users.getUserId());
    }

    // ---------------------------------------------------------------- job 5: register

    @Test
    public void registerACardFromLogIn() throws Exception {
        StandInServer.start();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        // A last known GPS fix is set, so BindingActivity has a location when it asks for shops.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        LoginActivity login = openLogin();
        // The register link on the login screen starts BindingActivity for a result. That result
        // later closes the login screen.
        login.findViewById(R.id.binding_ok).performClick();
        ShadowActivity.IntentForResult register = startedForResult(login);
        BindingActivity binding = open(BindingActivity.class, register.intent);
        tip().findViewById(R.id.tip_ok).performClick();

        // t_shop is empty: a location fix, then shop/list fills the spinner and t_shop
        Spinner shops = (Spinner) binding.findViewById(R.id.door_list);
        // The spinner turns visible only after the shops have arrived and been stored, and four
        // are stored.
        assertTrue(StandInServer.waitFor(() -> shops.getVisibility() == View.VISIBLE));
        assertEquals("优选人民广场店", shops.getItemAtPosition(0));
        assertEquals(4, new ShopProvider(app).getShopList().size());

        // the card sample and the terms open from their links
        click(binding, R.string.binding_card_sample);
        nextScreen(CardActivity.class);
        click(binding, R.string.binding_clause);
        ServiceActivity terms = open(ServiceActivity.class, nextScreen(ServiceActivity.class));
        assertTrue(page(terms).contains("会员卡仅限本人使用"));

        type(binding, R.id.card_id, "2010000000055");
        // Focusing the year field starts SelectDateDlgActivity for a result. Its year extra is -1,
        // not the missing-extra default 0, while the field is still empty.
        binding.findViewById(R.id.card_date_year).requestFocus();
        ShadowActivity.IntentForResult pick = startedForResult(binding);
        assertEquals(-1, pick.intent.getIntExtra("year", 0));
        SelectDateDlgActivity dates = open(SelectDateDlgActivity.class, pick.intent);
        ((DatePicker) dates.findViewById(R.id.date_picker)).updateDate(2022, 2, 5);
        click(dates, R.string.btn_ok);
        // Results are not passed between activities built on their own, so the picker's result
        // code and intent are handed to the binding screen by hand.
        shadowOf(binding).receiveResult(pick.intent, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
        assertEquals("03", ((EditText) binding.findViewById(R.id.card_date_month)).getText().toString());

        type(binding, R.id.mobile, "13900000055");
        TimeButton sms = (TimeButton) binding.findViewById(R.id.valinum_btn);
        sms.performClick();
        // The SMS button turns disabled as soon as it is clicked and counts down. The server's
        // acknowledgement alert is then confirmed.
        assertFalse(sms.isEnabled());
        press(alertWith(app.getString(R.string.alert_vali_num_ok)));
        type(binding, R.id.valinum, StandInServer.smsCode("13900000055", 1));
        type(binding, R.id.user_password, "card55");
        click(binding, R.string.binding_agree);
        // The shop is chosen by its name, and that shop's id, "3", is what the user store holds
        // after registering.
        for (int i = 0; i < shops.getCount(); i++) {
            if ("优选五角场店".equals(shops.getItemAtPosition(i))) {
                shops.setSelection(i);
            }
        }
        // Running the looper delivers the selection and focus callbacks. The peek then proves that
        // none of them started the date picker a second time.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity()); // the date picker opened once
        click(binding, R.string.binding_btn_register);

        // A registration opens MainActivity with View 1, unlike the 3 a login passes.
        assertEquals(1, nextScreen(MainActivity.class).getIntExtra("View", -1));
        assertTrue(binding.isFinishing());
        assertEquals("2010000000055", users.getUserCardId());
        assertEquals("3", users.getShopId());
        assertEquals(Integer.valueOf(1), new AccessLogProvider(app).getAccessCount().get(0));
        // Handing the binding screen's result code back to the login screen makes it finish as
        // well.
        shadowOf(login).receiveResult(register.intent, shadowOf(binding).getResultCode(), null);
        assertTrue(login.isFinishing());
        sms.stopTimer(); // its timer thread would tick into later tests
    }

    @Test
    public void registerWantsTheCardDateTheAgreementAndTheServersCode() throws Exception {
        StandInServer.start();
        ShopInfo stored = new ShopInfo();
        stored.setShopId("2");
        stored.setShopName("优选徐家汇店");
        stored.setLatitude("31.1956");
        stored.setLongitude("121.4371");
        new ShopProvider(app).addShopList(Arrays.asList(stored));
        // The count is taken before the screen opens, and the only dialog added is the tip.
        int shown = ShadowDialog.getShownDialogs().size();
        BindingActivity binding = open(BindingActivity.class, new Intent());
        tip().dismiss();

        // t_shop holds a store: the spinner shows it at once, no location asked (no progress dialog)
        Spinner shops = (Spinner) binding.findViewById(R.id.door_list);
        assertEquals(View.VISIBLE, shops.getVisibility());
        assertEquals("优选徐家汇店", shops.getItemAtPosition(0));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        type(binding, R.id.card_id, "2010000000066");
        type(binding, R.id.mobile, "13900000066");
        type(binding, R.id.valinum, "000000");
        type(binding, R.id.user_password, "card66");
        // Left with no card date, registering stops at the date alert.
        click(binding, R.string.binding_btn_register);
        alertWith(app.getString(R.string.alert_carddate_blank)).dismiss();

        type(binding, R.id.card_date_year, "2022");
        type(binding, R.id.card_date_month, "03");
        type(binding, R.id.card_date_day, "05");
        // With the date set but the agreement not ticked, only the agreement alert appears and no
        // progress dialog, so no request is sent.
        shown = ShadowDialog.getShownDialogs().size();
        click(binding, R.string.binding_btn_register);
        alertWith(app.getString(R.string.alert_agree)).dismiss();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        click(binding, R.string.binding_agree);
        click(binding, R.string.binding_btn_register);
        // The code 000000 reaches the server, which refuses it, and no screen starts.
        alertWith("验证码不正确").dismiss();
        assertNull(shadowOf(app).getNextStartedActivity());

        // the SMS button counts the seconds down, then offers a new code
        app.setValiNumCountDown(2);
        TimeButton sms = (TimeButton) binding.findViewById(R.id.valinum_btn);
        sms.performClick();
        assertTrue(sms.getText().toString().startsWith("2"));
        press(alertWith(app.getString(R.string.alert_vali_num_ok)));
        assertTrue(StandInServer.waitFor(() -> sms.getText().toString().startsWith("1")));
        assertTrue(StandInServer.waitFor(sms::isEnabled));
        assertEquals(app.getString(R.string.account_valinum_btn), sms.getText().toString());

        // an SMS code refused by the server stops the countdown
        app.setValiNumCountDown(120);
        // 13800138002 is member 2's mobile, so the server refuses a code for it. The refusal
        // re-enables the button before the 120 seconds run out.
        type(binding, R.id.mobile, "13800138002");
        sms.performClick();
        assertFalse(sms.isEnabled());
        alertWith("该手机号已注册");
        assertTrue(sms.isEnabled());

        // t_shop empty and no location known: the report without a fix still brings shop/list's stores
        new ShopProvider(app).deleteTable();
        // A fresh BindingActivity opened after the table is emptied shows all four shops once they
        // arrive.
        Spinner listed = (Spinner) open(BindingActivity.class, new Intent()).findViewById(R.id.door_list);
        assertTrue(StandInServer.waitFor(() -> listed.getVisibility() == View.VISIBLE));
        assertEquals(4, listed.getCount());
    }

    // ---------------------------------------------------------------- job 6: forgotten password

    @Test
    public void resetAForgottenPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        StandInServer.start();
        // The finally block runs even when a check fails, so the member's password is restored for
        // the next test either way.
        try {
            LoginActivity login = openLogin();
            click(login, R.string.login_forget);
            ForgetActivity forget = open(ForgetActivity.class, nextScreen(ForgetActivity.class));
            type(forget, R.id.mobile, "13800138002");
            forget.findViewById(R.id.valinum_btn).performClick();
            press(alertWith(app.getString(R.string.alert_vali_num_ok)));
            type(forget, R.id.valinum, StandInServer.smsCode("13800138002", 2));
            type(forget, R.id.user_password, "newpw9");
            click(forget, R.string.forget_btn_submit);
            // Confirming the password-changed alert finishes the forget screen and returns to the
            // login screen.
            press(alertWith(app.getString(R.string.update_pass_ok)));
            assertTrue(forget.isFinishing());

            // The old password is now refused, and only the new one opens MainActivity.
            type(login, R.id.login_user, "13800138002");
            type(login, R.id.login_pass, "pass88");
            login.findViewById(R.id.login_ok).performClick();
            alertWith("密码错误").dismiss();
            type(login, R.id.login_pass, "newpw9");
            login.findViewById(R.id.login_ok).performClick();
            nextScreen(MainActivity.class);
            ((TimeButton) forget.findViewById(R.id.valinum_btn)).stopTimer(); // its timer thread would tick into later tests
        } finally {
            StandInServer.restart(); // member 2's seed password again for the tests after
        }
    }

    // ---------------------------------------------------------------- job 7: help and terms

    @Test
    public void helpAndTermsShowTheServersPagesAndTheKeptOnesOffline() throws Exception {
        StandInServer.start();
        storeMember(2, ""); // a member who logged in before: t_user keeps the pages
        LoginActivity login = openLogin();
        click(login, R.string.login_help);
        HelpActivity help = open(HelpActivity.class, nextScreen(HelpActivity.class));
        // The help page and the terms page both load from the server first.
        assertTrue(page(help).contains("在门店收银台出示优惠券即可使用"));
        assertTrue(page(open(AgreementActivity.class, new Intent())).contains("使用本应用即表示您同意本协议"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline. Newly opened screens must still show
        // the same pages.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(page(open(HelpActivity.class, new Intent())).contains("在门店收银台出示优惠券即可使用"));
        assertTrue(page(open(AgreementActivity.class, new Intent())).contains("使用本应用即表示您同意本协议"));
    }

    // ---------------------------------------------------------------- job 8: session expiry

    @Test
    public void expiredSessionAsksToLogInAgainClearsTheTokenAndClosesTheScreens() throws Exception {
        StandInServer.start();
        app.setImageSuffix(240);
        // The stale token makes the server answer with an expired session. The app then shows an
        // alert and keeps it, as getAlert600Dlg shows.
        storeMember(2, "stale");
        MainActivity main = open(MainActivity.class, new Intent().putExtra("View", 1));
        CardActivity card = open(CardActivity.class, new Intent());

        AlertDialog dialog = alertWith("您的登录已失效，请重新登录");
        // The alert on screen is the one the application holds, a single one for all the open
        // screens.
        assertEquals(dialog, app.getAlert600Dlg());
        press(dialog);
        // Pressing OK clears the stored token, finishes both screens and opens LoginActivity. The
        // application then holds no alert.
        assertEquals("", users.getUserToken());
        assertTrue(main.isFinishing() && card.isFinishing());
        nextScreen(LoginActivity.class);
        assertNull(app.getAlert600Dlg());
    }

    @Test
    public void expiredSessionDialogGoesWithItsTurnedScreenAndComesBackWithTheNext() throws Exception {
        StandInServer.start();
        app.setImageSuffix(240);
        storeMember(2, "stale");
        // The controller is kept so that the screen can be recreated the way a rotation recreates
        // it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("View", 1)).setup();
        AlertDialog first = alertWith("您的登录已失效，请重新登录");
        main.recreate(); // turned before OK is pressed
        // The wait lasts until the application holds an alert other than the first one, which is
        // the one shown by the recreated screen.
        AlertDialog again = StandInServer.waitFor(() -> app.getAlert600Dlg() != first ? app.getAlert600Dlg() : null);
        assertNotNull("no dialog after the turn", again);
        // The first alert went away with the old screen and the new one is showing. Pressing it
        // still clears the token and opens login.
        assertFalse(first.isShowing());
        assertTrue(again.isShowing());
        press(again);
        assertEquals("", users.getUserToken());
        nextScreen(LoginActivity.class);
    }
}
