/*
 * Tests the personal info screen at drawer row 5: the card number, the mobile, the coupon figures
 * from user/buyInfo, the store spinner, and saving a new mobile, password and store. Before each
 * test the server restarts, because saving changes the member on it. The member then logs in, and
 * the location is set to shop 1's coordinates. The class stops the server when done. Field checks
 * answer at once with a dialog read through Screens.dialogText. Valid saves go to the server and
 * update UserProvider, while offline the screen shows stored figures and refuses to save.
 */
package cn.com.valneren.tlab.menu;

import static cn.com.valneren.tlab.menu.Screens.str;
import static cn.com.valneren.tlab.menu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.StandInServer;
import cn.com.valneren.tlab.api.APILogin;
import cn.com.valneren.tlab.api.APIShopList;
import cn.com.valneren.tlab.common.TimeButton;
import cn.com.valneren.tlab.db.ShopProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.utils.UtilVolley;
import cn.com.valneren.tlab.ui.main.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 25: personal info from the drawer: card, mobile, coupon figures, store; saving changes. */
@RunWith(RobolectricTestRunner.class)
public class PerInfoTest {

    private static final int USER_ROW = 5;
    /**
     * The logged-in member's seed row from Screens.login: column 2 matches the card, 3 the mobile,
     * 5 the member's store id.
     */
    private String[] member;

    @Before
    public void setUp() throws Exception {
        StandInServer.restart(); // the member is changed here: a fresh store each time
        member = Screens.login();
        String[] shop1 = Screens.seed("shop", "1");
        Screens.locate(shop1[5], shop1[6]);
    }

    @AfterClass
    public static void dropChangedStore() {
        // Stops the server after the last test so the changed member is not kept for later test
        // classes.
        StandInServer.stop();
    }

    /** Types the new mobile, code and password, and taps the title bar's save. */
    private static void save(View screen, String mobile, String code, String password) {
        ((EditText) screen.findViewById(R.id.perinfo_base_phone)).setText(mobile);
        ((EditText) screen.findViewById(R.id.perinfo_base_phone_code)).setText(code);
        ((EditText) screen.findViewById(R.id.perinfo_password)).setText(password);
        // Save is the title bar's right button; the fields are filled before the click so it reads
        // the new values.
        screen.findViewById(R.id.titlebar_right_button).performClick();
    }

    @Test
    public void figuresAndChangeOfMobilePasswordAndStore() throws Exception {
        // the stores in t_shop already (the start-up sync keeps them), so that no late second
        // load resets the store picked below; the location path is in the test after this one
        String[] shop1 = Screens.seed("shop", "1");
        // Fetches the stores near shop 1 and writes them to ShopProvider before the screen opens;
        // the reply lambda parses and stores them.
        final APIShopList shops = new APIShopList();
        new UtilVolley(Screens.app()).requestShopList(reply -> {
            shops.parseJson(reply);
            new ShopProvider(Screens.app()).addShopList(shops.getShopInfoList());
        }, null, Double.parseDouble(shop1[5]), Double.parseDouble(shop1[6]));
        // Four stores are expected near that location.
        assertTrue(StandInServer.waitFor(() -> new ShopProvider(Screens.app()).getCount() == 4));
        MainActivity main = Screens.openFromDrawer(USER_ROW);
        final View screen = Screens.shown(main);
        String card = text(screen, R.id.perinfo_base_card);
        // The card shows as groups of four digits, each followed by a space, then up to three more
        // digits; without spaces it equals the member's card number.
        assertTrue(card, card.matches("(\\d{4} )+\\d{0,3}"));
        assertEquals(member[2], card.replace(" ", ""));
        assertEquals(member[3], text(screen, R.id.perinfo_base_phone_show));

        // user/buyInfo's figures on the coupon tab, stored for offline
        screen.findViewById(R.id.perinfo_coupon).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.perinfo_coupon_rl).getVisibility());
        // The coupon tab hides the save button and the base tab shows it again.
        assertEquals(View.GONE, screen.findViewById(R.id.titlebar_right_button).getVisibility());
        assertTrue(StandInServer.waitFor(() -> text(screen, R.id.perinfo_coupon_count_used).length() > 0));
        UserProvider user = new UserProvider(main);
        assertEquals(user.getRemainCoupons(), text(screen, R.id.perinfo_coupon_count_nouse));
        // The freshly restarted member has used no coupons and saved 0.00.
        assertEquals("0", text(screen, R.id.perinfo_coupon_count_used));
        assertEquals("0.00", text(screen, R.id.perinfo_coupon_save_money));
        assertEquals(card, text(screen, R.id.perinfo_coupon_card));
        screen.findViewById(R.id.perinfo_base).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.titlebar_right_button).getVisibility());

        // the stores, the member's own selected; store 3 picked
        final Spinner stores = (Spinner) screen.findViewById(R.id.perinfo_door_card);
        assertTrue(StandInServer.waitFor(() -> stores.getAdapter() != null && stores.getCount() == 4));
        assertEquals(View.VISIBLE, stores.getVisibility());
        // The spinner preselects column 3, the name, of the member's own store.
        assertEquals(Screens.seed("shop", member[5])[3], stores.getSelectedItem());
        String[] shop3 = Screens.seed("shop", "3");
        for (int i = 0; i < stores.getCount(); i++) {
            if (shop3[3].equals(stores.getItemAtPosition(i))) {
                stores.setSelection(i);
            }
        }
        Screens.idle();

        String mobile = "13900000002";
        ((EditText) screen.findViewById(R.id.perinfo_base_phone)).setText(mobile);
        screen.findViewById(R.id.valinum_btn).performClick();
        // Requesting a code for the new mobile must end in the code-sent dialog.
        assertTrue(StandInServer.waitFor(() -> str(R.string.alert_vali_num_ok).equals(Screens.dialogText())));
        // StandInServer.smsCode supplies the code the server issued for this mobile.
        save(screen, mobile, StandInServer.smsCode(mobile, 3), "newpw99");
        assertTrue(StandInServer.waitFor(() -> str(R.string.alert_modify_ok).equals(Screens.dialogText())));
        assertEquals(mobile, text(screen, R.id.perinfo_base_phone_show));
        // On success the new mobile moves to the shown label and the input is cleared, while
        // UserProvider holds the new mobile and store 3's id.
        assertEquals("", text(screen, R.id.perinfo_base_phone));
        assertEquals(mobile, user.getMobile());
        assertEquals(shop3[1], user.getShopId());
        ((TimeButton) screen.findViewById(R.id.valinum_btn)).stopTimer(); // its timer thread would tick into later tests

        // Logging in with the new mobile and password checks that the server kept both changes and
        // the store.
        APILogin again = Screens.loginReply(mobile, "newpw99");
        assertEquals(200, again.getStatus());
        assertEquals(shop3[1], again.getUserInfo().getShopId());
    }

    @Test
    public void turnedBeforeTheFixTheNewScreenStillListsTheStores() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        final ShopProvider stored = new ShopProvider(Screens.app());
        assertTrue(StandInServer.waitFor(() -> stored.getCount() == 4)); // Main's start-up sync
        // With ShopProvider emptied, the screen must wait for a location fix before asking for
        // stores.
        stored.deleteTable(); // none stored: the screen asks for a location fix
        Screens.tapDrawer(main.get(), USER_ROW);
        // Recreating before the fix checks that the new screen still fills its spinner.
        main.get().recreate(); // turned before the fix and the figures' reply
        Screens.idle();
        final Spinner stores = (Spinner) Screens.shown(main.get()).findViewById(R.id.perinfo_door_card);
        assertTrue(StandInServer.waitFor(() -> stores.getAdapter() != null && stores.getCount() == 4));
        // Lets the old screen's pending replies finish before the next test starts.
        Screens.settle();
    }

    @Test
    public void fieldChecksServerRefusalAndOffline() throws Exception {
        View screen = Screens.shown(Screens.openFromDrawer(USER_ROW));
        // no stores stored: a location fix, then shop/list fills the spinner
        final Spinner stores = (Spinner) screen.findViewById(R.id.perinfo_door_card);
        assertTrue(StandInServer.waitFor(() -> stores.getAdapter() != null && stores.getCount() == 4));
        screen.findViewById(R.id.valinum_btn).performClick();
        // Each bad field is rejected locally with its dialog: an empty mobile, a number starting
        // 12, a missing code, the five-character abc12 and abc_123 with its underscore.
        assertEquals(str(R.string.alert_mobile_error), Screens.dialogText());
        save(screen, "", "123456", "");
        assertEquals(str(R.string.alert_mobile_error), Screens.dialogText());
        save(screen, "12900000002", "123456", "");
        assertEquals(str(R.string.alert_mobile_error), Screens.dialogText());
        save(screen, "13900000002", "", "");
        assertEquals(str(R.string.alert_vali_num_blank), Screens.dialogText());
        save(screen, "", "", "abc12");
        assertEquals(str(R.string.password_length), Screens.dialogText());
        save(screen, "", "", "abc_123");
        assertEquals(str(R.string.password_help), Screens.dialogText());

        // a code never sent: the server's refusal, nothing changed
        save(screen, "13900000002", "000000", "");
        final String before = Screens.dialogText();
        // A check dialog from the steps above may still be up, so the test waits for the text to
        // change to the server's answer.
        assertTrue(StandInServer.waitFor(() -> Screens.dialogText() != null && !Screens.dialogText().equals(before)));
        assertNotEquals(str(R.string.alert_modify_ok), Screens.dialogText());
        assertEquals(member[3], new UserProvider(Screens.app()).getMobile());
        assertEquals(member[3], text(screen, R.id.perinfo_base_phone_show));

        // offline: the figures stored from user/buyInfo; saving asks for the network
        String remain = text(screen, R.id.perinfo_coupon_count_nouse);
        // The remaining coupon count must be digits; it is compared again after going offline.
        assertTrue(remain.matches("\\d+"));
        NetworkInfo network = Screens.network(null);
        screen = Screens.shown(Screens.openFromDrawer(USER_ROW));
        // Offline, a fresh screen shows the figures stored from the earlier user/buyInfo reply.
        assertEquals(remain, text(screen, R.id.perinfo_coupon_count_nouse));
        assertEquals("0.00", text(screen, R.id.perinfo_coupon_save_money));
        save(screen, "", "", "newpw99");
        // Saving offline shows the no-connection dialog instead of sending the change.
        assertEquals(str(R.string.error_no_connect), Screens.dialogText());
        Screens.network(network);
    }
}
