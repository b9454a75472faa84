/*
 * Hosts one screen that shows one of eight section fragments at a time in R.id.content_frame, with
 * NavigationDrawerFragment in a sliding side menu. onNavigationItemSelected is the single place
 * that switches sections: it hides every fragment created so far, adds or re-shows the chosen one,
 * and records its id in the static mCurrentView, which is saved with the instance state and
 * replayed in onResume after a restore. When the network is up, onCreate also starts push work,
 * requests push-location settings and asks for a GPS fix. The fix comes back through the static
 * MyHandler, which then requests the shop list; Volley responses are parsed and stored on
 * AsyncTasks. A repeating alarm starts ConnServerService until onDestroy cancels it, and a double
 * back press within two seconds exits.
 */
package cn.com.valneren.tlab.ui.main;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APIPushLocation;
import cn.com.valneren.tlab.api.APIShopList;
import cn.com.valneren.tlab.common.MySlidingFragmentActivity;
import cn.com.valneren.tlab.db.PushMessageProvider;
import cn.com.valneren.tlab.db.ShopProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.menu.InitListener;
import cn.com.valneren.tlab.menu.campaign.CampaignListFragment;
import cn.com.valneren.tlab.menu.coupon.CouponHistoryFragment;
import cn.com.valneren.tlab.menu.coupon.CouponMainFragment;
import cn.com.valneren.tlab.menu.doorlist.DoorListFragment;
import cn.com.valneren.tlab.menu.intro.IntroFragment;
import cn.com.valneren.tlab.menu.news.NewsFragment;
import cn.com.valneren.tlab.menu.other.OtherListFragment;
import cn.com.valneren.tlab.menu.perinfo.PerInfoFragment;
import cn.com.valneren.tlab.push.Utils;
import cn.com.valneren.tlab.service.ConnServerService;
import cn.com.valneren.tlab.ui.login.LoginActivity;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilDlg;
import cn.com.valneren.tlab.utils.UtilLocation;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

public class MainActivity extends MySlidingFragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Section ids passed to onNavigationItemSelected and read from the "View" intent extra; 0 is
     * ignored there, and values are not in declaration order (history is 2).
     */
    public static final int VIEW_COUPON = 1;
    public static final int VIEW_NEWS = 3;
    public static final int VIEW_CAMPAIGN = 4;
    public static final int VIEW_COUPON_HISTORY = 2;
    public static final int VIEW_STORE = 5;
    public static final int VIEW_USER = 6;
    public static final int VIEW_INTRO = 7;
    public static final int VIEW_OTHER = 8;
    public static final String VIEW_SHOW = "ViewShow";

    /**
     * Static, so it outlives a single activity instance; -1 means no section has been selected
     * yet, and onResume then skips the replay.
     */
    public static int mCurrentView = -1;
    /**
     * Time of the last unconfirmed back press; 0 means there is no pending press, which onKeyDown
     * uses as its sentinel.
     */
    public long lastTimeMillis;
    public AlarmManager mConnServerAlarmMgr;
    /**
     * Repeat interval for the ConnServerService alarm, taken from the application in onCreate;
     * AlarmManager reads it as milliseconds.
     */
    int mConnServerInterval = 0;
    public PendingIntent mConnServerPendIntent;
    /**
     * Set to a new handler in each onCreate and cleared in onDestroy; this instance is also handed
     * to UtilLocation to receive the location fix.
     */
    public static MyHandler mHandler;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CouponMainFragment mCouponMainFragment;
    private CouponHistoryFragment mCouponHistoryFragment;
    private CampaignListFragment mCampaignListFragment;
    private NewsFragment mNewsFragment;
    private PerInfoFragment mPerInfoFragment;
    private DoorListFragment mDoorListFragment;
    private IntroFragment mIntroFragment;
    private OtherListFragment mOtherListFragment;
    private FragmentManager mFragmentManager;
    /**
     * Set by onRestoreInstanceState and consumed once by onResume to reshow the saved section.
     */
    public boolean mRestoreInstance = false;

    /**
     * Removes any close listener left by an earlier menu pick as soon as the menu opens again.
     * Without this, a plain open-and-close of the menu would rerun that fragment's initData; only
     * a pick made while the menu is open installs a new one.
     */
    private SlidingMenu.OnOpenedListener menuOpenListener = new SlidingMenu.OnOpenedListener() {
        @Override
        public void onOpened() {
            revokeListener();
        }

        private void revokeListener() {
            getSlidingMenu().setOnClosedListener(null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager may already be set if onNavigationItemSelected ran first, so it is fetched
        // only when still null.
        if (mFragmentManager == null)
            mFragmentManager = getSupportFragmentManager();
        // After a restore the manager brings back the views it held. The fields take them up
        // again, so that they are shown and hidden as before and not added a second time.
        if (savedInstanceState != null) {
            for (Fragment fragment : mFragmentManager.getFragments()) {
                if (fragment instanceof CouponMainFragment)
                    mCouponMainFragment = (CouponMainFragment) fragment;
                else if (fragment instanceof CouponHistoryFragment)
                    mCouponHistoryFragment = (CouponHistoryFragment) fragment;
                else if (fragment instanceof NewsFragment)
                    mNewsFragment = (NewsFragment) fragment;
                else if (fragment instanceof CampaignListFragment)
                    mCampaignListFragment = (CampaignListFragment) fragment;
                else if (fragment instanceof DoorListFragment)
                    mDoorListFragment = (DoorListFragment) fragment;
                else if (fragment instanceof PerInfoFragment)
                    mPerInfoFragment = (PerInfoFragment) fragment;
                else if (fragment instanceof IntroFragment)
                    mIntroFragment = (IntroFragment) fragment;
                else if (fragment instanceof OtherListFragment)
                    mOtherListFragment = (OtherListFragment) fragment;
            }
        }
        // A fresh handler bound to this instance replaces the static one, so messages reach the
        // live activity.
        mHandler = new MyHandler(this);
        AeonApplication app = (AeonApplication) getApplicationContext();
        mConnServerInterval = app.getConnectionServerInterval();
        initSlidingMenu(savedInstanceState);
        getActionBar().hide();
        // Push registration, the push-location request and the GPS request are all skipped when
        // the network is down; none of them is retried later in this class.
        if (UtilCheck.networkIsOK(this)) {
            PushManager.startWork(getApplicationContext(),
                    0, Utils.getMetaValue(this, "api_key"));
            UtilVolley task = new UtilVolley(getApplicationContext());
            task.requestPushLocation(pushLocationSuccessListener(), pushLocationErrorListener());
            // 開始調用GPS
            UtilLocation location = new UtilLocation();
            location.requestLocation(this, mHandler);
        }
        mConnServerAlarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent connServer = new Intent(getApplicationContext(), ConnServerService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time, so a
        // later onCreate replaces the alarm instead of adding a second one.
        mConnServerPendIntent = PendingIntent.getService(getApplicationContext(), 0, connServer, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first start is 1000 ms from now, then every mConnServerInterval ms on the
        // elapsed-time clock, which does not wake a sleeping device.
        mConnServerAlarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME
                , SystemClock.elapsedRealtime() + 1000, mConnServerInterval, mConnServerPendIntent);
        ShareSDK.initSDK(this);

    }

    /**
     * Configures the menu, sets both layouts and picks the first section; it runs inside onCreate,
     * so the selection it makes is committed along with the menu fragment.
     */
    private void initSlidingMenu(Bundle savedInstanceState) {
        getSlidingMenu().setMode(SlidingMenu.LEFT);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        getSlidingMenu().setShadowDrawable(R.drawable.shadow);
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
        getSlidingMenu().setFadeDegree(0.35f);
        getSlidingMenu().setOnOpenedListener(menuOpenListener);
        // The content layout must be set before any transaction targets R.id.content_frame.
        setContentView(R.layout.content_frame);
        Intent intent = getIntent();
        if (savedInstanceState != null) {
            // After a restore nothing is selected here: the restored fragments have no views yet,
            // and onResume shows the saved view.
        } else if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing "View" key reads as 0, so it falls to the last branch and shows
                // coupons, like any unknown value.
                int nView = extras.getInt("View");
                if (nView == VIEW_COUPON)
                    onNavigationItemSelected(VIEW_COUPON);
                else if (nView == VIEW_NEWS)
                    onNavigationItemSelected(VIEW_NEWS);
                else if (nView == VIEW_CAMPAIGN)
                    onNavigationItemSelected(VIEW_CAMPAIGN);
                else
                    onNavigationItemSelected(VIEW_COUPON);
            }
        } else
            onNavigationItemSelected(VIEW_COUPON);
        // The behind view has to exist before the drawer fragment is put into R.id.menu_frame.
        setBehindContentView(R.layout.menu_frame);
        mNavigationDrawerFragment = new NavigationDrawerFragment();
        // Uses commit, not commitAllowingStateLoss, which is fine because this runs during
        // onCreate before any state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mNavigationDrawerFragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int nView = extras.getInt("View");
                if (nView == VIEW_COUPON)
                    onNavigationItemSelected(VIEW_COUPON);
                else if (nView == VIEW_NEWS)
                    onNavigationItemSelected(VIEW_NEWS);
                else if (nView == VIEW_CAMPAIGN)
                    onNavigationItemSelected(VIEW_CAMPAIGN);
                else
                    onNavigationItemSelected(VIEW_COUPON);
            }
        }
        // getIntent is not updated here because setIntent is never called. A later recreation
        // shows the saved view, not this intent's.
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        // After recreation the fields were rebound to the restored fragments in onCreate, so
        // replaying the saved id shows the existing fragment instead of adding a duplicate.
        if (mRestoreInstance) {
            mRestoreInstance = false;
            if (mCurrentView != -1)
                onNavigationItemSelected(mCurrentView);
        }
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the section id is stored; the fragments themselves are restored by the fragment
        // manager.
        outState.putInt("mCurrentView", mCurrentView);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The framework calls this after onStart and before onResume, so the flag is set in time
        // for onResume to act on it.
        super.onRestoreInstanceState(savedInstanceState);
        mRestoreInstance = true;
        mCurrentView = savedInstanceState.getInt("mCurrentView");

    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static reference stops later messages from being routed through a handler
        // of a destroyed activity.
        mHandler = null;
        if (mConnServerAlarmMgr != null) {
            // Cancelling with the same PendingIntent stops the repeating ConnServerService starts;
            // the next onCreate schedules them again.
            mConnServerAlarmMgr.cancel(mConnServerPendIntent);
            mConnServerAlarmMgr = null;
        }
        super.onDestroy();
    }

    @Override
    public void titleBarButtonClick(View view) {
        // Opens the side menu from the title bar button.
        getSlidingMenu().showMenu();
    }

    @Override
    public void onNavigationItemSelected(int position) {
        if (mFragmentManager == null)
            mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // Any nonzero id, even an unknown one, hides every section and is stored in mCurrentView;
        // the default case then shows nothing.
        if (position != 0) {
            hideFragments(transaction);
            InitListener closeListener = null;
            AeonApplication app = (AeonApplication) getApplicationContext();
            mCurrentView = position;
            switch (position) {
                case VIEW_COUPON:
                    // Opening coupons, news or campaigns resets that section's counter in the
                    // application, so the drawer refresh below shows the new count.
                    app.setCouponCount(0);
                    if (mCouponMainFragment == null) {
                        mCouponMainFragment = new CouponMainFragment();
                        transaction.add(R.id.content_frame, mCouponMainFragment);
                    } else {
                        transaction.show(mCouponMainFragment);
                        // On a re-show the fragment is told through showFragment; the intro case
                        // skips this, and the other-list case calls VersionCheck instead.
                        mCouponMainFragment.showFragment();
                    }
                    closeListener = mCouponMainFragment;
                    break;
                case VIEW_COUPON_HISTORY:
                    if (mCouponHistoryFragment == null) {
                        mCouponHistoryFragment = new CouponHistoryFragment();
                        transaction.add(R.id.content_frame, mCouponHistoryFragment);
                    } else {
                        transaction.show(mCouponHistoryFragment);
                        mCouponHistoryFragment.showFragment();
                    }
                    closeListener = mCouponHistoryFragment;
                    break;
                case VIEW_NEWS:
                    app.setNewsCount(0);
                    if (mNewsFragment == null) {
                        mNewsFragment = new NewsFragment();
                        transaction.add(R.id.content_frame, mNewsFragment);
                    } else {
                        transaction.show(mNewsFragment);
                        mNewsFragment.showFragment();
                    }
                    closeListener = mNewsFragment;
                    break;
                case VIEW_CAMPAIGN:
                    app.setCampaignCount(0);
                    if (mCampaignListFragment == null) {
                        mCampaignListFragment = new CampaignListFragment();
                        transaction.add(R.id.content_frame, mCampaignListFragment);
                    } else {
                        transaction.show(mCampaignListFragment);
                        mCampaignListFragment.showFragment();
                    }
                    closeListener = mCampaignListFragment;
                    break;
                case VIEW_STORE:
                    if (mDoorListFragment == null) {
                        mDoorListFragment = new DoorListFragment();
                        transaction
                                .add(R.id.content_frame, mDoorListFragment);
                    } else {
                        transaction.show(mDoorListFragment);
                        mDoorListFragment.showFragment();
                    }
                    closeListener = mDoorListFragment;
                    break;
                case VIEW_USER:
                    if (mPerInfoFragment == null) {
                        mPerInfoFragment = new PerInfoFragment();
                        transaction.add(R.id.content_frame, mPerInfoFragment);
                    } else {
                        transaction.show(mPerInfoFragment);
                        mPerInfoFragment.showFragment();
                    }
                    closeListener = mPerInfoFragment;
                    break;
                case VIEW_INTRO:
                    if (mIntroFragment == null) {
                        mIntroFragment = new IntroFragment();
                        transaction.add(R.id.content_frame, mIntroFragment);
                    } else
                        transaction.show(mIntroFragment);
                    closeListener = mIntroFragment;
                    break;
                case VIEW_OTHER:
                    if (mOtherListFragment == null) {
                        mOtherListFragment = new OtherListFragment();
                        transaction.add(R.id.content_frame, mOtherListFragment);
                    } else {
                        transaction.show(mOtherListFragment);
                        mOtherListFragment.VersionCheck();
                    }
                    closeListener = mOtherListFragment;
                    break;
                default:
                    break;
            }
            // Allowing state loss lets this run from onNewIntent or onResume after the state may
            // already have been saved, where a plain commit would throw.
            transaction.commitAllowingStateLoss();
            if (mNavigationDrawerFragment != null)
                mNavigationDrawerFragment.adapterNotify();
            // The close listener is installed only when the menu is open, so initData runs only
            // after a pick from the menu, once it has slid shut.
            if (getSlidingMenu().isMenuShowing())
                getSlidingMenu().setOnClosedListener(new MenuCloseListener(closeListener));
            getSlidingMenu().showContent();
        }
    }

    /**
     * Hides every section fragment that has been created, whether visible or not, so that only the
     * one shown afterwards in the same transaction stays visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mCouponMainFragment != null)
            transaction.hide(mCouponMainFragment);
        if (mCouponHistoryFragment != null)
            transaction.hide(mCouponHistoryFragment);
        if (mNewsFragment != null)
            transaction.hide(mNewsFragment);
        if (mCampaignListFragment != null)
            transaction.hide(mCampaignListFragment);
        if (mPerInfoFragment != null)
            transaction.hide(mPerInfoFragment);
        if (mDoorListFragment != null)
            transaction.hide(mDoorListFragment);
        if (mIntroFragment != null)
            transaction.hide(mIntroFragment);
        if (mOtherListFragment != null)
            transaction.hide(mOtherListFragment);
    }

    /**
     * Forwards the click to each created fragment that takes it; a fragment that was never opened
     * is skipped by its null check.
     */
    public void ConnectCheckClick(View v) {
        if (mCouponMainFragment != null) {
        }
        if (mNewsFragment != null)
            mNewsFragment.ConnectCheckClick(v);
        if (mCampaignListFragment != null)
            mCampaignListFragment.ConnectCheckClick(v);
        if (mDoorListFragment != null)
            mDoorListFragment.ConnectCheckClick(v);
    }

    /**
     * Forwards the click to the news and store fragments, for whichever of them has been created.
     */
    public void loadListViewData(View v) {
        if (mCouponMainFragment != null) {
        }
        if (mNewsFragment != null)
            mNewsFragment.loadListViewData(v);
        if (mDoorListFragment != null)
            mDoorListFragment.loadListViewData(v);
    }

    /**
     * The click handlers from here on forward to the personal-info or other-list fragment, and do
     * nothing until that fragment has been created.
     */
    public void titleBarRightButton(View v) {
        if (mPerInfoFragment != null)
            mPerInfoFragment.titleBarRightButton(v);
    }

    public void couponLeftBtnClick(View view) {
        if (mCouponMainFragment != null) {
        }
    }

    public void couponRightBtnClick(View view) {
        if (mCouponMainFragment != null) {
        }
    }

    public void getFocusMobile(View v) {
        if (mPerInfoFragment != null)
            mPerInfoFragment.getFocusMobile(v);
    }

    public void getFocusValiNum(View v) {
        if (mPerInfoFragment != null)
            mPerInfoFragment.getFocusValiNum(v);
    }

    public void getFocusPass(View v) {
        if (mPerInfoFragment != null)
            mPerInfoFragment.getFocusPass(v);
    }

    public void PerinfoBaseClick(View v) {
        if (mPerInfoFragment != null)
            mPerInfoFragment.PerinfoBaseClick(v);
    }

    public void PerinfoCouponClick(View v) {
        if (mPerInfoFragment != null)
            mPerInfoFragment.PerinfoCouponClick(v);
    }

    public void valiNumClick(View v) {
        if (mPerInfoFragment != null)
            mPerInfoFragment.valiNumClick(v);
    }

    public void passwordHelpClick(View v) {
        if (mPerInfoFragment != null)
            mPerInfoFragment.passwordHelpClick(v);
    }

    public void downloadNewVersionClick(View view){
        if(mOtherListFragment != null)
            mOtherListFragment.downloadNewVersionClick(view);
    }

    public void showHelpClick(View view){
        if(mOtherListFragment != null)
            mOtherListFragment.showHelpClick(view);
    }

    public void showClauseClick(View view){
        if(mOtherListFragment != null)
            mOtherListFragment.showClauseClick(view);
    }

    /**
     * Asks for confirmation first; only the OK button logs out, and cancel just dismisses the
     * dialog.
     */
    public void LoginOffClick(View view) {
        new AlertDialog.Builder(MainActivity.this)
                .setCustomTitle(UtilDlg.getTitle(this, R.string.system_msg_title))
                .setView(UtilDlg.getContent(this, R.string.menu_exit))
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                UtilVolley volley = new UtilVolley(
                                        getApplicationContext());
                                // Sends a push-info update with 0 and no listeners, so its result
                                // is not handled here.
                                volley.requestPushInfoUpdate(0, null, null);
                                // The stored token is cleared before the other activities are
                                // finished and the login screen is started.
                                new UserProvider(MainActivity.this).clearToken();
                                MainActivity.finishAll();
                                Intent intent = new Intent(
                                        MainActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);
                                overridePendingTransition(
                                        R.anim.slide_in_left,
                                        R.anim.slide_out_right);
                            }
                        }).setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * Calls initData on the selected section once the menu has closed; a null listener, as from an
     * unknown id, does nothing.
     */
    private static class MenuCloseListener implements SlidingMenu.OnClosedListener {
        private InitListener initListener;

        public MenuCloseListener(InitListener listener) {
            initListener = listener;
        }

        @Override
        public void onClosed() {
            if (initListener != null)
                initListener.initData();
        }

    }

    /**
     * A static nested class holding only a weak reference, so pending messages do not keep a
     * destroyed activity in memory.
     */
    public static class MyHandler extends Handler implements Serializable {
        private static final long serialVersionUID = 1L;
        WeakReference<MainActivity> mActivity;

        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped.
            MainActivity theActivity = mActivity.get();
            if (theActivity == null)
                return;
            if (Thread.currentThread().isInterrupted())
                return;

            Bundle bundle = msg.getData();
            switch (msg.what) {
                case ConnServerService.MSG_NOTIFYCOUNT: {
                    // On success the notification display and the drawer counts are refreshed; on
                    // a relogin status msg.obj must be a String, which is passed to moveToLogin.
                    if (msg.arg1 == APIBase.STATUS_SUCCESS) {
                        theActivity.showNotify();
                        theActivity.mNavigationDrawerFragment.adapterNotify();
                    } else if (msg.arg1 == APIBase.STATUS_RELOGIN)
                        theActivity.moveToLogin(theActivity,
                                (String) msg.obj);
                    break;
                }
                // For these two message kinds only the relogin status is acted on; every other
                // status is ignored.
                case ConnServerService.MSG_COUPONUSING: {
                    if (msg.arg1 == APIBase.STATUS_RELOGIN)
                        theActivity.moveToLogin(theActivity,
                                (String) msg.obj);
                    break;
                }
                case ConnServerService.MSG_ACCESSLOG: {
                    if (msg.arg1 == APIBase.STATUS_RELOGIN)
                        theActivity.moveToLogin(theActivity,
                                (String) msg.obj);
                    break;
                }
                case UtilLocation.MSG_TYPE_LOCATION: {
                    // location received: request the shop list near it
                    if (bundle != null) {
                        // Missing keys read as 0.0, so a bundle without coordinates would request
                        // shops at 0,0.
                        double latitude = bundle.getDouble("Latitude");
                        double longitude = bundle.getDouble("Longitude");
                        UtilVolley task = new UtilVolley(theActivity.getApplicationContext());
                        task.requestShopList(theActivity.shopListSuccessListener(), theActivity.shopListErrorListener(), latitude, longitude);
                    }
                    break;
                }

            }// switch(msg.what)

        }
    }

    /**
     * Parses the shop-list response off the main thread and writes the shops to ShopProvider only
     * when parsing reports success. It returns null only for a null response, and onPostExecute
     * then does nothing.
     */
    class ShopListTask extends AsyncTask<String, Integer, APIShopList> {
        @Override
        protected APIShopList doInBackground(String... params) {
            APIShopList shopList = null;
            if (params[0] != null) {
                shopList = new APIShopList();
                if (shopList.parseJson(params[0]) == APIBase.STATUS_SUCCESS) {
                    // 更新資料庫
                    ShopProvider provider = new ShopProvider(MainActivity.this);
                    provider.addShopList(shopList.getShopInfoList());
                }
            }
            return shopList;
        }

        @Override
        protected void onPostExecute(APIShopList result) {
            // Runs on the main thread; location tracking in the application starts only after the
            // shop list was stored successfully.
            if (result != null) {
                if (result.getStatus() == APIBase.STATUS_SUCCESS) {
                    AeonApplication app = (AeonApplication) getApplicationContext();
                    app.startLocation();
                } else if (result.getStatus() == APIBase.STATUS_RELOGIN)
                    moveToLogin(MainActivity.this, result.getMessages());
            }
        }
    }

    private Response.Listener<String> shopListSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each response runs its task on a new cached thread pool instead of AsyncTask's
                // default serial executor.
                new ShopListTask().executeOnExecutor(Executors.newCachedThreadPool(), response);
            }
        };
    }

    private Response.ErrorListener shopListErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; no retry or user message follows.
                UtilLog.e("shopListErrorListener: " + error.getMessage());
            }
        };
    }

    /**
     * Parses the push-location settings in the background. On success it stores distance and push
     * content in the application, then writes them and the share fields to PushMessageProvider.
     */
    class PushLocationTask extends AsyncTask<String, Integer, APIPushLocation> {
        @Override
        protected APIPushLocation doInBackground(String... params) {
            APIPushLocation pushLocation = null;
            if (params[0] != null) {
                pushLocation = new APIPushLocation();
                pushLocation.parseJson(params[0]);
                if (pushLocation.getStatus() == APIBase.STATUS_SUCCESS) {
                    int nDistance = pushLocation.getDistance();
                    String strPushContent = pushLocation.getPushContent();
                    int nEnableFlg = pushLocation.getEnableFlg();
                    AeonApplication app = (AeonApplication) getApplicationContext();
                    app.setDistance(nDistance);
                    app.setPushContent(strPushContent);
                    // update DB
                    PushMessageProvider provider = new PushMessageProvider(MainActivity.this);
                    provider.updatePushMessage(nDistance, strPushContent,
                                        nEnableFlg, pushLocation.getShareMsg(),
                                        pushLocation.getShareUrl());
                }
            }
            return pushLocation;
        }

        @Override
        protected void onPostExecute(APIPushLocation result) {
            if (result != null) {
                // Only a relogin status leads to an action on the main thread; a failed parse is
                // otherwise ignored.
                if (result.getStatus() == APIBase.STATUS_RELOGIN)
                    moveToLogin(MainActivity.this, result.getMessages());
            }
        }
    }

    private Response.Listener<String> pushLocationSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new PushLocationTask().executeOnExecutor(Executors.newCachedThreadPool(), response);
            }
        };
    }

    private Response.ErrorListener pushLocationErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the application keeps whatever push settings it
                // already had.
                UtilLog.e("pushLocationErrorListener: " + error.getMessage());
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms to exit. For example, a press at t=0 stores t and
        // shows the toast, and a second press at t=1500 finishes the activity and stops the push
        // alarm and location. A second press at t=2500 instead counts as a new first press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lastTimeMillis == 0) {
                lastTimeMillis = System.currentTimeMillis();
                Toast.makeText(this, R.string.willexit, Toast.LENGTH_SHORT)
                        .show();
            } else {
                long now = System.currentTimeMillis();
                if ((now - lastTimeMillis) >= 2000) {
                    lastTimeMillis = System.currentTimeMillis();
                    Toast.makeText(this, R.string.willexit, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    lastTimeMillis = 0;
                    finish();
                    AeonApplication app = (AeonApplication) getApplicationContext();
                    app.closePushAlarmMgr();
                    app.stopLocation();
                }
            }
            // Returning true consumes the back key, so the default handling never finishes the
            // activity on the first press.
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed only to the coupon fragment, and only once it exists.
        if(mCouponMainFragment != null)
           mCouponMainFragment.onActivityResult(requestCode, resultCode, data);
    }

}
