/*
 * A CursorLoader reads the cart joined with its coupons into ShopCartAdapter, and the adapter
 * reports its checked count back through onSelectChange, which together with the list size drives
 * the select-all box and the use button. The select-all box posts its state on EventBus instead of
 * changing items directly. Using coupons asks for confirmation, then either sends one Volley
 * request and marks the coupons used locally only when the server returns success, or, with no
 * network, queues an upload record and marks them used locally at once. Local changes go through
 * the providers, whose change notices make the loader read the list again.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APICouponUsing;
import cn.com.valneren.tlab.api.CouponUseModel;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.CouponHistoryProvider;
import cn.com.valneren.tlab.db.CouponProvider;
import cn.com.valneren.tlab.db.ShopCartProvider;
import cn.com.valneren.tlab.db.UsedCouponProvider;
import cn.com.valneren.tlab.menu.coupon.adapter.ShopCartAdapter;
import cn.com.valneren.tlab.menu.coupon.model.CouponSelectAllModel;
import cn.com.valneren.tlab.menu.coupon.model.ShopcartItemModel;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilDlg;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 购物车：列出加入购物车的优惠券，可以选择、设定使用张数、删除，并一次使用选中的优惠券。
 */
public class ShopCartActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        ShopCartAdapter.OnStatusChangeListener {

    /**
     * Identifies the cart loader in this activity's loader manager.
     */
    private static final int LOADER_ID_SHOP_CART = 4001;

    private ShopCartAdapter mAdapter;
    private CheckBox mSelectAllCheckBox;
    private Button mUseButton;
    /**
     * 适配器最后通知的选中件数
     */
    private int mCheckedSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shop_cart);
        super.setTitleBar(R.string.titlebar_shop_cart_title, R.drawable.back_btn);

        ListView listView = (ListView) findViewById(R.id.shopcart_list);
        mSelectAllCheckBox = (CheckBox) findViewById(R.id.shopcart_select_all);
        mUseButton = (Button) findViewById(R.id.shopcart_use);

        // 适配器在构造时注册到EventBus，画面关闭时注销
        mAdapter = new ShopCartAdapter(this, true);
        mAdapter.setOnStatusChangeListener(this);
        listView.setAdapter(mAdapter);
        // Shown in place of the list whenever the adapter has no rows.
        listView.setEmptyView(findViewById(android.R.id.empty));

        // 全选／全不选
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the box's state after the click; the adapter, registered on the bus,
                // applies it to the rows.
                EventBus.getDefault().post(new CouponSelectAllModel(mSelectAllCheckBox.isChecked()));
            }
        });
        // Before any data arrives the count is 0, so the button reads 0 and is disabled and the
        // select-all box is disabled.
        updateBottomBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 从详情画面等返回时重新读取（剩余张数可能已变化）
        getSupportLoaderManager().restartLoader(LOADER_ID_SHOP_CART, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the adapter's registration; without it the bus would keep holding the adapter,
        // and through it this activity.
        EventBus.getDefault().unregister(mAdapter);
        super.onDestroy();
    }

    /**
     * Selection is passed to SQLite as is, so "1 = 1" gives the WHERE clause a valid expression
     * for the group by to follow.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // projection为null时，ShopCartContentProvider返回购物车和优惠券的连接结果。
        // 同一优惠券在优惠券表中可能有多行，按coupon_id归为一行。
        return new CursorLoader(this, AeonDB.ShopCart.URI_SHOP_CART, null,
                "1 = 1 group by ts.coupon_id", null, "ts.add_time desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // mCheckedSize is not reset here; the bar uses the new row count with the last count the
        // adapter reported.
        mAdapter.swapCursor(data);
        updateBottomBar();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onSelectChange(ShopcartItemModel shopcartItemModel) {
        // The adapter sends its current checked count, which is kept for later updateBottomBar
        // calls.
        mCheckedSize = shopcartItemModel.checkedSize;
        updateBottomBar();
    }

    @Override
    public void onRequestDelete(int id) {
        // 购物车表的变更通知加载器重新读取
        new ShopCartProvider(this).remove(id);
    }

    /**
     * 按列表件数和选中件数设定全选框和使用按钮
     */
    private void updateBottomBar() {
        // E.g. 3 rows with 3 checked ticks the box, 2 checked clears it; 0 rows disables and
        // clears it whatever mCheckedSize is.
        int count = mAdapter.getCount();
        mUseButton.setText(getString(R.string.format_shop_cart_use, mCheckedSize));
        mUseButton.setEnabled(mCheckedSize > 0);
        mSelectAllCheckBox.setEnabled(count > 0);
        mSelectAllCheckBox.setChecked(count > 0 && mCheckedSize == count);
    }

    // 点击使用按钮
    public void useShopCartClick(View v) {
        // Taken at click time and captured by the dialog and listeners, so the list sent to the
        // server is the same list later marked used.
        final List<CouponUseModel> coupons = mAdapter.getCheckedCouponStatus();
        // With nothing checked, no dialog opens.
        if (coupons.size() == 0) {
            return;
        }

        new AlertDialog.Builder(this)
                .setCustomTitle(UtilDlg.getTitle(this, R.string.coupon_use_title))
                .setView(UtilDlg.getContent(this, R.string.coupon_msg))
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //检查网络
                                if (UtilCheck.networkIsOK(ShopCartActivity.this)) {
                                    UtilVolley utilVolley = new UtilVolley(getApplicationContext());
                                    utilVolley.requestCouponUsing(coupons,
                                            couponUsingSuccessListener(coupons), couponUsingErrorListener());
                                    // Shown after the request is queued; each listener below
                                    // closes it first.
                                    progressDlgShow();
                                } else {
                                    //离线处理：记录到待上传的使用记录，由定期同步上传
                                    new UsedCouponProvider(ShopCartActivity.this).addUsedRecord(coupons);
                                    // Offline, the local tables change at once as on a server
                                    // success; the queued record is what reaches the server later.
                                    setCouponsUsed(coupons);
                                }
                            }
                        })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * 更新优惠券的剩余张数、追加使用历史、从购物车中删除（加载器随之重新读取列表）
     */
    private void setCouponsUsed(List<CouponUseModel> coupons) {
        // Remaining counts are updated first, then history added, then cart rows removed, each
        // through its own provider.
        new CouponProvider(this).updateCouponForUsed(coupons);
        new CouponHistoryProvider(this).addUsedRecord(coupons);
        new ShopCartProvider(this).remove(coupons);
        Toast.makeText(this, R.string.use_coupon_success, Toast.LENGTH_SHORT).show();
    }

    private Response.Listener<String> couponUsingSuccessListener(final List<CouponUseModel> coupons) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closed on every response, before the null check, so a null reply does not leave
                // the dialog open.
                progressDlgClose();

                if (response != null) {
                    APICouponUsing apiCouponUsing = new APICouponUsing();
                    int iStatus = apiCouponUsing.parseJson(response);
                    // Only success changes local data; any other status leaves the coupons in the
                    // cart.
                    if (iStatus == APIBase.STATUS_SUCCESS) {
                        setCouponsUsed(coupons);
                    } else if (iStatus == APIBase.STATUS_PARAMS_ERROR || iStatus == APIBase.STATUS_SYSTEM_ERROR) {
                        // 弹出OK提示框
                        if (!isFinishing()) {
                            new AlertDialog.Builder(ShopCartActivity.this)
                                    .setCustomTitle(UtilDlg.getTitle(ShopCartActivity.this, R.string.error_msg_title))
                                    .setView(UtilDlg.getContent(ShopCartActivity.this, apiCouponUsing.getMessages()))
                                    .setPositiveButton(R.string.btn_ok, null)
                                    .show();
                        }
                    } else if (iStatus == APIBase.STATUS_RELOGIN) {
                        // The server's message is passed on to the login move.
                        moveToLogin(ShopCartActivity.this, apiCouponUsing.getMessages());
                    }
                }
            }
        };
    }

    private Response.ErrorListener couponUsingErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDlgClose();

                // The network error is logged, and the cart and coupon tables stay unchanged.
                UtilLog.e("couponUsingErrorListener: " + error.getMessage());
                // 弹出OK提示框
                if (!isFinishing()) {
                    new AlertDialog.Builder(ShopCartActivity.this)
                            .setCustomTitle(UtilDlg.getTitle(ShopCartActivity.this, R.string.error_msg_title))
                            .setView(UtilDlg.getContent(ShopCartActivity.this, R.string.use_coupon_fail))
                            .setPositiveButton(R.string.btn_ok, null)
                            .show();
                }
            }
        };
    }
}
