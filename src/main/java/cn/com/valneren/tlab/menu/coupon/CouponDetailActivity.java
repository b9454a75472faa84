/*
 * Shows one coupon's details, lets the user add it to the shop cart or redeem it, and shares a
 * promotional text when WeChat is installed. onCreate fills the views from intent extras whose
 * keys are defined by getStartActivityIntent. On every resume a CursorLoader re-queries the coupon
 * row, and onLoadFinished replaces the intent with one built from that row, re-reads the remaining
 * count and reapplies the used/unused layout. Redeeming goes through a confirm dialog and a
 * validity-window check, then either a network request whose listeners update the screen and local
 * tables, or an offline path that does the same at once. The mUsedCoupon flag, set on confirm and
 * cleared by the error paths, decides the result code returned on leaving.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APICouponUsing;
import cn.com.valneren.tlab.api.PushMessageInfo;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.db.AccessLogProvider;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.CouponHistoryProvider;
import cn.com.valneren.tlab.db.CouponProvider;
import cn.com.valneren.tlab.db.PushMessageProvider;
import cn.com.valneren.tlab.db.ShopCartProvider;
import cn.com.valneren.tlab.db.UsedCouponProvider;
import cn.com.valneren.tlab.ui.main.AeonApplication;
import cn.com.valneren.tlab.utils.AppUtils;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilDlg;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CouponDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private TextView mCouponDetailTextView;
    private TextView mCouponDiscountPriceTextView;
    private TextView mCouponOriginalPriceTextView;
    private TextView mCouponPeriodTextView;
    private TextView mCouponDoorTextView;
    private String mCouponName;
    private RelativeLayout mCouponUsedLabelRL;
    private TextView mCouponDetailUseTimeTextView;
    /**
     * Moment the user confirmed a use; the success listener formats this value, not the time the
     * response arrives, so the UI and tables record the confirm time.
     */
    private Date mUsetime;
    /**
     * Compact date strings starting with year, month and day digits; sliced by position for
     * display and compared as text against a yyyyMMddHHmmss timestamp when redeeming.
     */
    private String useDateFromStr;
    private String useDateToStr;
    private NetworkImageView mCouponPictureImageView;
    private Button mCouponUseButton;
    /**
     * Stays 0 until onCreate reads "CouponId"; the same id keys the access log, cart entry, use
     * request and the remain_number query.
     */
    private int mCouponId = 0;
    /**
     * -1 means no label drawable for this type; both the initial label setup and the layout
     * listener test for it.
     */
    private int mResId = -1;
    private TextView mCouponRemainTimesView;
    /**
     * Uses left. Loaded from the intent in setUiByRemainTime, refreshed from the database in
     * onLoadFinished and lowered by useNumber after each use.
     */
    private int remainTime;
    private ImageView mCouponLabelImageView;
    private TextView mCouponLabelTextView;
    private TextView unitSpecView;
    private ImageView mCouponSpecialImageView;
    private boolean usedCouponDetail;//是否是已用卡券详情 已用卡券过来的标志位

    private static final String EXTRA_USED = "detail.coupon.used";
    /**
     * Set to 1 in UseCouponClick before the confirm dialog and read by the online and offline
     * paths and the success listener.
     */
    private int useNumber;

    /**
     * Becomes true as soon as a confirmed use passes the date check, before any server answer;
     * only the error paths reset it.
     */
    private boolean mUsedCoupon = false;
    private int mCouponType;
    private Button shopCartButton;
    private LinearLayout useHistoryLayout;//使用历史纪录的layout

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; the framework refuses window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.menu_coupon_detail);
        super.setTitleBar(R.string.titlebar_coupon_detail_title);

        // A missing EXTRA_USED reads as false, so callers that build the intent with
        // getStartActivityIntent alone open the normal, usable view.
        usedCouponDetail = this.getIntent().getExtras().getBoolean(EXTRA_USED);

        mCouponRemainTimesView = (TextView) findViewById(R.id.coupon_useable_times);
        mCouponUseButton = (Button) findViewById(R.id.coupon_use_button);
        mCouponDiscountPriceTextView = (TextView) findViewById(R.id.coupon_discount_price);
        mCouponOriginalPriceTextView = (TextView) findViewById(R.id.coupon_original_price);
        mCouponDetailTextView = (TextView) findViewById(R.id.coupon_detail);
        mCouponPeriodTextView = (TextView) findViewById(R.id.coupon_period);
        mCouponDoorTextView = (TextView) findViewById(R.id.coupon_door);
        mCouponUsedLabelRL = (RelativeLayout) findViewById(R.id.coupon_used_label);
        mCouponDetailUseTimeTextView = (TextView) findViewById(R.id.coupon_detail_time);
        mCouponPictureImageView = (NetworkImageView) findViewById(R.id.coupon_picture);
        mCouponLabelImageView = (ImageView) findViewById(R.id.coupon_label_image);
        mCouponLabelTextView = (TextView) findViewById(R.id.coupon_label_name);
        unitSpecView = (TextView) findViewById(R.id.coupon_unit_spec);
        mCouponSpecialImageView = (ImageView) findViewById(R.id.coupondetail_special_img);
        shopCartButton = (Button) findViewById(R.id.coupon_shopcart_button);
        useHistoryLayout = (LinearLayout) findViewById(R.id.coupon_history_layout);

        mCouponId = getIntent().getExtras().getInt("CouponId");

        String unit = getIntent().getStringExtra("couponUint");
        String spec = getIntent().getStringExtra("couponSpec");
        // Shows spec then unit separated by a slash.
        unitSpecView.setText(spec + "/" + unit);

        setShareMenu();

        //设置是否为特选
        int specialFlg = getIntent().getIntExtra("coupon_special_flg", 0);
        // Only the value 1 shows the special badge; an absent extra defaults to 0 and leaves it
        // hidden.
        if (specialFlg == 1) {
            mCouponSpecialImageView.setVisibility(View.VISIBLE);
        }

        String strCouponName = getIntent().getExtras().getString("CouponName");
        if (strCouponName != null) {
            mCouponName = strCouponName;
            super.setTitleBarTitle(strCouponName);
        }

        String strDiscountPriceDisplay = getIntent().getExtras().getString("DiscountPriceDisplay");
        if (strDiscountPriceDisplay != null) {
            mCouponDiscountPriceTextView.setText(strDiscountPriceDisplay);
        }

        String strOriginalPriceDisplay = getIntent().getExtras().getString("OriginalPriceDisplay");
        if (strOriginalPriceDisplay != null) {
            mCouponOriginalPriceTextView.setText(strOriginalPriceDisplay);
            // OR keeps the existing paint flags and adds strike-through, marking the original
            // price as replaced by the discount price.
            mCouponOriginalPriceTextView.setPaintFlags(mCouponOriginalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        String strCouponExplain = getIntent().getExtras().getString("CouponExplain");
        if (strCouponExplain != null) {
            mCouponDetailTextView.setText(strCouponExplain);
        }

        useDateFromStr = getIntent().getExtras().getString("useDateFromStr");
        useDateToStr = getIntent().getExtras().getString("useDateToStr");

        if (useDateFromStr != null && useDateToStr != null) {
            // Each string must hold at least eight characters, year, month and day in that order;
            // only those first eight are shown, joined as year/month/day with " ~ " between start
            // and end.
            String period = useDateFromStr.substring(0, 4) + "/" + useDateFromStr.substring(4, 6) + "/" + useDateFromStr.substring(6, 8)
                    + " ~ " + useDateToStr.substring(0, 4) + "/" + useDateToStr.substring(4, 6) + "/" + useDateToStr.substring(6, 8);
            mCouponPeriodTextView.setText(period);
        }

        String strShopNames = getIntent().getExtras().getString("ShopNames");
        if (strShopNames != null) {
            mCouponDoorTextView.setText(strShopNames);
        }

        //界面初始化:是否显示使用卡券按钮及剩余次数
        setUiByRemainTime();

        mCouponType = getIntent().getExtras().getInt("CouponType");
        // Maps the coupon type to its corner label drawable; cash coupons also hide the
        // discount-price row and its separator. An unknown type leaves mResId at -1, so no label
        // is ever shown.
        switch (mCouponType) {
            case CouponCursorAdapter.COUPON_TYPE_CASH:
                mResId = R.drawable.label_gift;
                findViewById(R.id.coupon_discount_price_ll).setVisibility(View.GONE);
                findViewById(R.id.perinfo_base_line2).setVisibility(View.GONE);
                break;
            case CouponCursorAdapter.COUPON_TYPE_GIFT:
                mResId = R.drawable.label_gift;
                break;
            case CouponCursorAdapter.COUPON_TYPE_1:
                mResId = R.drawable.label_03;
                break;
            case CouponCursorAdapter.COUPON_TYPE_2:
                mResId = R.drawable.label_04;
                break;
            case CouponCursorAdapter.COUPON_TYPE_3:
                mResId = R.drawable.label_05;
                break;
            case CouponCursorAdapter.COUPON_TYPE_4:
                mResId = R.drawable.label_06;
                break;
            case CouponCursorAdapter.COUPON_TYPE_5:
                mResId = R.drawable.label_07;
                break;
            case CouponCursorAdapter.COUPON_TYPE_6:
                mResId = R.drawable.label_08;
                break;
            case CouponCursorAdapter.COUPON_TYPE_7:
                mResId = R.drawable.label_09;
                break;
            case CouponCursorAdapter.COUPON_TYPE_8:
                mResId = R.drawable.label_10;
                break;
            case CouponCursorAdapter.COUPON_TYPE_9:
                mResId = R.drawable.label_01;
                break;
            default:
                break;
        }

        if (mResId != -1) {
            // Set INVISIBLE rather than VISIBLE: the label keeps its space but stays hidden until
            // the layout listener below sees the picture holds a drawable. With no detail image
            // that listener is never added, so the label stays hidden.
            mCouponLabelImageView.setVisibility(View.INVISIBLE);
            mCouponLabelImageView.setImageResource(mResId);

            String couponTypeName = getIntent().getExtras().getString("CouponTypeName");
            if (couponTypeName != null) {
                mCouponLabelTextView.setVisibility(View.INVISIBLE);
                mCouponLabelTextView.setText(couponTypeName);
            }
        }

        // A used-coupon screen removes both action buttons, shows the used mark and lists every
        // recorded use.
        if (usedCouponDetail) {
            shopCartButton.setVisibility(View.GONE);
            mCouponUseButton.setVisibility(View.GONE);
            findViewById(R.id.coupon_used_mark).setVisibility(View.VISIBLE);
            showUseHistory();
        } else {
            String strUseDateStr = getIntent().getExtras().getString("useDateStr");
            if (strUseDateStr != null) {

                // The last use time is shown only when no uses remain; the string must hold at
                // least twelve characters, year through minute, printed as "yyyy-MM-dd HH:mm".
                if (remainTime == 0) {
                    if (strUseDateStr.length() >= 12) {
                        String year = strUseDateStr.substring(0, 4);
                        String month = strUseDateStr.substring(4, 6);
                        String day = strUseDateStr.substring(6, 8);
                        String hour = strUseDateStr.substring(8, 10);
                        String minute = strUseDateStr.substring(10, 12);

                        String strUseDate = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                        mCouponDetailUseTimeTextView.setText(strUseDate);
                    }
                }


            }
        }

        String imagePathDetail = getIntent().getExtras().getString("imagePathDetail");
        // A null or empty path skips the network image, leaving the layout's own picture and the
        // label hidden.
        if (imagePathDetail != null && imagePathDetail.length() != 0) {
            CouponLruImageCache mImageCache = CouponLruImageCache.instance(this, CouponCursorAdapter.COUPONS_SUB_PATH);
            AeonApplication app = (AeonApplication) getApplicationContext();
            ImageLoader imageLoader = new ImageLoader(app.getReqQueue(), mImageCache);
            mCouponPictureImageView.setDefaultImageResId(R.drawable.coupon_detail_default);
            mCouponPictureImageView.setErrorImageResId(R.drawable.coupon_detail_default);
            // The host root loses its "api/" segment, then the image path and the detail path are
            // appended; String.replace swaps every '.' in the detail path for the image suffix, so
            // a path with two dots gets the suffix twice.
            final String imageUrl = app.getHTTPRootURL().replace("api/", "") + app.getImagePath() + imagePathDetail.replace(".", app.getImageSuffix());
            mCouponPictureImageView.setImageUrl(imageUrl, imageLoader);
            mCouponPictureImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CouponDetailActivity.this, TouchableImageActivity.class);
                    intent.putExtra("webview.url", imageUrl);
                    // Opens the full-screen viewer with a scale-up animation that starts from the
                    // centre of the tapped picture at zero size.
                    ActivityCompat.startActivity(CouponDetailActivity.this, intent, ActivityOptionsCompat.makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2, 0, 0).toBundle());
                }
            });
            mCouponPictureImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Reveals the label and type name only once the picture view holds a drawable
                    // and the type has a label.
                    if (mCouponPictureImageView.getDrawable() != null && mResId != -1) {
                        mCouponLabelImageView.setVisibility(View.VISIBLE);
                        mCouponLabelImageView.setImageResource(mResId);
                        String couponTypeName = getIntent().getExtras().getString("CouponTypeName");
                        if (couponTypeName != null) {
                            mCouponLabelTextView.setVisibility(View.VISIBLE);
                            mCouponLabelTextView.setText(couponTypeName);
                        }
                    }
                }
            });
        }

        // Paints the remaining-uses text with the count loaded by setUiByRemainTime.
        setRemainTime(remainTime);

        TextView barcodeView = (TextView) findViewById(R.id.coupon_barcode_tv);
        String barcode = getIntent().getStringExtra("coupon_barcode");
        if (barcode != null) {
            // Each comma-separated barcode goes on its own line; a null barcode passes through to
            // setText, which shows empty text.
            barcode = barcode.replace(",", "\n");
        }
        barcodeView.setText(barcode);
        //累计用户卡券查看行为
        new AccessLogProvider(this).updateCouponAccessCount(mCouponId);
    }


    /**
     * Lists each recorded use of the coupon as its own row. History rows are read oldest first,
     * and each row is expanded into use_number items, each inserted at index 0, so the newest use
     * ends at the top; for example rows with counts 2 then 1 give three items with the later row's
     * item first. Called from onCreate and onLoadFinished.
     */
    private void showUseHistory() {
        //查询卡券使用历史
        int couponId = getIntent().getIntExtra("CouponId", -1);
        if (couponId != -1) {
            Cursor historyCursor = getContentResolver().query(AeonDB.CouponUsedHistory.HISTORY_URI_ITEM, null
                    , "coupon_id =?", new String[]{String.valueOf(couponId)}
                    , "coupon_used_time asc ,coupon_id");
            if (historyCursor != null && historyCursor.getCount() > 0) {
                // Clears earlier items so a repeated call does not duplicate the list; with no
                // history rows the old items are left in place.
                useHistoryLayout.removeAllViews();
                while (historyCursor.moveToNext()) {
                    int useCount = historyCursor.getInt(historyCursor.getColumnIndex("use_number"));
                    for (int i = 0; i < useCount; i++) {
                        View historyItem = getLayoutInflater().inflate(R.layout.view_coupon_used_history, useHistoryLayout, false);
                        TextView textView = (TextView) historyItem.findViewById(R.id.coupon_use_time);
                        String time = historyCursor.getString(historyCursor.getColumnIndex("coupon_used_time"));
                        // The stored time needs at least fourteen characters; everything after the
                        // minute is appended as seconds. Shorter values leave the item with the
                        // layout's own text.
                        if (time.length() >= 14) {
                            String year = time.substring(0, 4);
                            String month = time.substring(4, 6);
                            String day = time.substring(6, 8);
                            String hour = time.substring(8, 10);
                            String minute = time.substring(10, 12);

                            String strUseDate = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + time.substring(12);
                            textView.setText(strUseDate);
                        }
                        useHistoryLayout.addView(historyItem, 0);

                    }
                }
            }
            if (historyCursor != null) {
                historyCursor.close();
            }
        }

    }


    /**
     * Makes the title-bar share icon visible; a tap checks for WeChat first and only then opens
     * the one-key share sheet with the WeChat favorite target hidden and the text from
     * getShareText.
     */
    private void setShareMenu() {
        View shareView = findViewById(R.id.titlebar_share);
        shareView.setVisibility(View.VISIBLE);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWechatInstalled()) {
                    OnekeyShare oks = new OnekeyShare();
                    //remove favorite
                    oks.addHiddenPlatform(WechatFavorite.NAME);
                    oks.setText(getShareText());
                    oks.setSilent(true);
                    oks.show(CouponDetailActivity.this);
                }
            }
        });
    }

    /**
     * Returns whether WeChat is installed, showing a short toast when it is not so the tap gives
     * feedback.
     */
    private boolean checkWechatInstalled() {
        boolean installed = AppUtils.isInstallWechat(this);
        if (!installed) {
            Toast.makeText(this, R.string.toast_wechat_not_installed, Toast.LENGTH_SHORT).show();
        }
        return installed;
    }

    /**
     * Share message and link on two lines, both read from the stored push-message share settings.
     */
    private String getShareText() {
        PushMessageInfo infor = new PushMessageProvider(this).getShareMessage();
        return infor.getShareMsg() + "\n" + infor.getShareUrl();
    }

    /**
     * 是否显示使用卡券按钮及剩余次数
     */
    private void setUiByRemainTime() {
        remainTime = getIntent().getIntExtra("coupon_remain_number", 0);
        if (remainTime <= 0) {
            mCouponUseButton.setVisibility(View.GONE);
            if(!usedCouponDetail){
                mCouponUsedLabelRL.setVisibility(View.VISIBLE);
            }
        } else {
            if(!usedCouponDetail){
                mCouponUseButton.setVisibility(View.VISIBLE);
            }
            mCouponUsedLabelRL.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns a listener that only logs a failed image request's message.
     */
    protected Response.ErrorListener bitmapErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilLog.e("bitmapErrorListener: " + error.getMessage());
            }
        };
    }

    /**
     * Returns RESULT_OK when a use was confirmed and not rolled back by an error path, so the
     * caller knows whether to refresh.
     */
    @Override
    public void titleBarButtonClick(View view) {
        if (mUsedCoupon) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The back key sets the same result as the title button, then default handling closes the
     * screen.
     */
    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent objEvent) {
        if (iKeyCode == KeyEvent.KEYCODE_BACK) {
            if (mUsedCoupon) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        return super.onKeyDown(iKeyCode, objEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Restarting loader 1 on each resume drops the previous one, so the coupon row is
        // re-queried and onLoadFinished re-applies state after returning from other screens.
        getSupportLoaderManager().restartLoader(1, null, this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Adds the coupon to the shop cart, then offers to open the cart; cancel only dismisses the
     * dialog.
     */
    public void shopCartClick(View view) {
        new ShopCartProvider(this).addToShopCart(mCouponId);
        new AlertDialog.Builder(this).setCustomTitle(UtilDlg.getTitle(this, R.string.system_msg_title))
                .setView(
                        UtilDlg.getContent(this, getString(R.string.coupon_add_shopcart_success))
                )
                .setPositiveButton(
                        getString(R.string.label_shop_cart_transition), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(CouponDetailActivity.this, ShopCartActivity.class);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * Asks for confirmation before redeeming; cash coupons get their own message and button text.
     * All redemption work happens in the positive-button handler.
     */
    public void UseCouponClick(View v) {

        String strMessage = null;
        String strBtnOK = null;
        if (mCouponType != CouponCursorAdapter.COUPON_TYPE_CASH) {
            strMessage = getString(R.string.coupon_msg);
            strBtnOK = getString(R.string.btn_ok);
        } else {
            strMessage = getString(R.string.coupon_cash_msg);
            strBtnOK = getString(R.string.btn_ok_cash_coupon);
        }

        useNumber = 1;

        new AlertDialog.Builder(this)
                .setCustomTitle(UtilDlg.getTitle(this, R.string.coupon_use_title))
                .setView(UtilDlg.getContent(this, strMessage))
                .setPositiveButton(strBtnOK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // 比较系统时间与卡券有效期
                                mUsetime = new Date();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                                String strTimeNow = sdf.format(mUsetime);
                                if (strTimeNow.compareTo(useDateFromStr) >= 0
                                        && strTimeNow.compareTo(useDateToStr) <= 0) {

                                    // Set before the request completes, so leaving while it is
                                    // pending still returns RESULT_OK.
                                    mUsedCoupon = true;

                                    //检查网络
                                    if (UtilCheck.networkIsOK(CouponDetailActivity.this)) {
                                        UtilVolley utilVolley = new UtilVolley(getApplicationContext());
                                        utilVolley.requestCouponUsing(mCouponId, useNumber, couponUsingSuccessListener(), couponUsingErrorListener());
                                        progressDlgShow();
                                    } else {
                                        //离线处理，更新数据库、界面
                                        mCouponUsedLabelRL.setVisibility(View.VISIBLE);
                                        mCouponDetailUseTimeTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm",
                                                Locale.CHINA).format(mUsetime));
                                        mCouponUseButton.setVisibility(View.GONE);

                                        // For example 3 uses left minus a useNumber of 1 leaves 2.
                                        remainTime = remainTime - useNumber;
                                        setRemainTime(remainTime);

                                        SimpleDateFormat sdfInsert = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                                        new CouponProvider(CouponDetailActivity.this).updateCouponForUsed(mCouponId, useNumber, sdfInsert.format(mUsetime));
                                        new UsedCouponProvider(CouponDetailActivity.this).addUsedRecord(0, mCouponId, sdfInsert.format(mUsetime));
                                        new CouponHistoryProvider(CouponDetailActivity.this).addUsedRecord(0, mCouponId, sdfInsert.format(mUsetime));
                                    }
                                } else {
                                    // 弹出时间异常提示框
                                    new AlertDialog.Builder(CouponDetailActivity.this)
                                            .setCustomTitle(UtilDlg.getTitle(CouponDetailActivity.this, R.string.coupon_use_title))
                                            .setView(UtilDlg.getContent(CouponDetailActivity.this, R.string.coupon_date_error))
                                            .setPositiveButton(R.string.btn_ok, null)
                                            .show();
                                }
                            }
                        })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * Handles the use request's answer after closing the progress dialog. Success mirrors the
     * offline path on screen and writes the coupon and history tables. A parameter or system error
     * resets mUsedCoupon and shows the server's message; a relogin status sends the user to login.
     * A null response or any other status only closes the progress dialog, so mUsedCoupon stays
     * true.
     */
    private Response.Listener<String> couponUsingSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDlgClose();

                if (response != null) {
                    APICouponUsing apiCouponUsing = new APICouponUsing();
                    int iStatus = apiCouponUsing.parseJson(response);
                    if (iStatus == APIBase.STATUS_SUCCESS) {
                        mCouponUsedLabelRL.setVisibility(View.VISIBLE);
                        remainTime = remainTime - useNumber;
                        setRemainTime(remainTime);

                        mCouponDetailUseTimeTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm",
                                Locale.CHINA).format(mUsetime));
                        mCouponUseButton.setVisibility(View.GONE);

                        String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(mUsetime);
                        new CouponProvider(CouponDetailActivity.this).updateCouponForUsed(mCouponId, useNumber, dateTime);
                        new CouponHistoryProvider(CouponDetailActivity.this).addUsedRecord(0, mCouponId, dateTime);

                    } else if (iStatus == APIBase.STATUS_PARAMS_ERROR || iStatus == APIBase.STATUS_SYSTEM_ERROR) {
                        mUsedCoupon = false;

                        // 弹出OK提示框
                        if (!isFinishing()) {
                            new AlertDialog.Builder(CouponDetailActivity.this)
                                    .setCustomTitle(UtilDlg.getTitle(CouponDetailActivity.this, R.string.error_msg_title))
                                    .setView(UtilDlg.getContent(CouponDetailActivity.this, apiCouponUsing.getMessages()))
                                    .setPositiveButton(R.string.btn_ok, null)
                                    .show();
                        }
                    } else if (iStatus == APIBase.STATUS_RELOGIN) {
                        moveToLogin(CouponDetailActivity.this, apiCouponUsing.getMessages());
                    }
                }
            }
        };
    }

    /**
     * Formats the remaining count and colors characters from index 6 up to but not including the
     * last one red; this covers exactly the number only when the format puts six characters before
     * it and one after it.
     */
    private void setRemainTime(int remainTime) {
        final String remainTimesStr = getString(R.string.format_coupon_remain_times, remainTime);
        SpannableStringBuilder style = new SpannableStringBuilder(remainTimesStr);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffff0000);
        style.setSpan(colorSpan, 6, remainTimesStr.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mCouponRemainTimesView.setText(style);
    }

    /**
     * A failed request resets mUsedCoupon, logs the error and shows a generic failure dialog; no
     * tables are written.
     */
    private Response.ErrorListener couponUsingErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDlgClose();

                UtilLog.e("couponUsingErrorListener: " + error.getMessage());
                mUsedCoupon = false;
                // 弹出OK提示框
                if (!isFinishing()) {
                    new AlertDialog.Builder(CouponDetailActivity.this)
                            .setCustomTitle(UtilDlg.getTitle(CouponDetailActivity.this, R.string.error_msg_title))
                            .setView(UtilDlg.getContent(CouponDetailActivity.this, R.string.use_coupon_fail))
                            .setPositiveButton(R.string.btn_ok, null)
                            .show();
                }
            }
        };
    }

    /**
     * Selects the coupon row whose id comes from the current intent, defaulting to 0 when absent.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final int couponId = getIntent().getIntExtra("CouponId", 0);
        return new CursorLoader(this, AeonDB.Coupon.COUPON_URI, null,
                "coupon_id = ?", new String[]{String.valueOf(couponId)}, null
        );
    }

    /**
     * Refreshes the screen from the loaded coupon row; an empty or null result changes nothing.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data == null || data.getCount() == 0) {
            return;
        }
        data.moveToNext();
        // Replacing the intent makes setUiByRemainTime, showUseHistory and the next onCreateLoader
        // read the fresh row; the rebuilt intent lacks EXTRA_USED, but the usedCouponDetail field
        // keeps its value.
        Intent intent = CouponDetailActivity.getStartActivityIntent(this, data);
        setIntent(intent);
        // Re-reads remain_number separately, keyed by mCouponId; with no row, remainTime keeps its
        // current value.
        Cursor cursor = getContentResolver().query(AeonDB.Coupon.COUPON_URI, new String[]{"remain_number"}, "coupon_id=" + mCouponId, null, null);
        if (cursor != null && cursor.moveToNext()) {
            remainTime = cursor.getInt(0);
            cursor.close();
        }

        // A count of zero turns the screen into used-coupon mode; nothing shown here turns it
        // back.
        if (remainTime == 0) {
            usedCouponDetail = true ;
        }

        setUiByRemainTime();
        setRemainTime(remainTime);
        if(usedCouponDetail){
            shopCartButton.setVisibility(View.GONE);
            mCouponUseButton.setVisibility(View.GONE);
            findViewById(R.id.coupon_used_mark).setVisibility(View.VISIBLE);
            showUseHistory();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Builds the extras the detail screen reads, one per column. The cursor must be positioned on
     * a row and expose every named column.
     */
    public static Intent getStartActivityIntent(Context packageContext, Cursor c) {
        Intent intent = new Intent(packageContext, CouponDetailActivity.class);
        intent.putExtra("couponUint", c.getString(c.getColumnIndex("unit")));//单位
        intent.putExtra("couponSpec", c.getString(c.getColumnIndex("spec")));//规格
        intent.putExtra("imagePathList", c.getString(c.getColumnIndex("image_path_list")));
        intent.putExtra("CouponId", c.getInt(c.getColumnIndex("coupon_id")));
        intent.putExtra("CouponName", c.getString(c.getColumnIndex("coupon_name")));
        intent.putExtra("DiscountPriceDisplay", c.getString(c.getColumnIndex("discount_price_display")));
        intent.putExtra("OriginalPriceDisplay", c.getString(c.getColumnIndex("original_price_display")));
        intent.putExtra("CouponExplain", c.getString(c.getColumnIndex("coupon_explain")));
        intent.putExtra("useDateFromStr", c.getString(c.getColumnIndex("use_date_from")));
        intent.putExtra("useDateToStr", c.getString(c.getColumnIndex("use_date_to")));
        intent.putExtra("ShopNames", c.getString(c.getColumnIndex("shopNames")));
        intent.putExtra("CouponUsed", c.getInt(c.getColumnIndex("useConditon")));
        intent.putExtra("useDateStr", c.getString(c.getColumnIndex("use_date_str")));
        intent.putExtra("imagePathDetail", c.getString(c.getColumnIndex("image_path_detail")));
        intent.putExtra("CouponType", c.getInt(c.getColumnIndex("couponType")));
        intent.putExtra("CouponTypeName", c.getString(c.getColumnIndex("couponTypeName")));
        intent.putExtra("coupon_hot_flg", c.getInt(c.getColumnIndex("hot_flg")));
        intent.putExtra("coupon_max_use_number", c.getInt(c.getColumnIndex("max_use_number")));
        intent.putExtra("coupon_remain_number", c.getInt(c.getColumnIndex("remain_number")));
        intent.putExtra("coupon_barcode", c.getString(c.getColumnIndex("barcode")));
        intent.putExtra("coupon_special_flg", c.getInt(c.getColumnIndex("special_flg")));
        return intent;
    }

    /**
     * Same extras plus EXTRA_USED, so onCreate opens the read-only used-coupon view with its
     * history.
     */
    public static Intent getStartUsedActivityIntent(Context context, Cursor cursor) {
        Intent intent = getStartActivityIntent(context, cursor);
        intent.putExtra(EXTRA_USED, true);
        return intent;
    }

}
