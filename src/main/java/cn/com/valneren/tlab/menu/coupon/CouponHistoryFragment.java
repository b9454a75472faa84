/*
 * Lists coupon usage history in a pull-to-refresh list, reading grouped rows from the local
 * history provider through two loaders: one pages the list, the other only counts matching rows.
 * initData starts ConnServerService at most once per cycle. The service's success or failure
 * broadcast re-enables that start and runs the count loader, and a count of zero makes the
 * fragment fetch the history from the server. Server replies are parsed and saved on an RxJava io
 * thread. When any usage record was inserted, the page is reset and the list loader restarted on
 * the main thread.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.ApiCouponHistory;
import cn.com.valneren.tlab.common.BaseFragment;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.CouponHistoryProvider;
import cn.com.valneren.tlab.db.CouponProvider;
import cn.com.valneren.tlab.service.ConnServerService;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;
import cn.com.valneren.tlab.utils.model.PageModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * coupon history
 */
public class CouponHistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int PAGE_SIZE = 15;
    /**
     * Both ids go through the same onCreateLoader and onLoadFinished, which branch on the id: 2017
     * builds the count query, any other id builds the paged list.
     */
    private static final int LOADER_USED_COUPON = 2016;
    private static final int LOADER_USED_COUPON_COUNT = 2017;
    private PullToRefreshListView listview;
    private CursorAdapter adapter;
    private PageModel pageModel = new PageModel(PAGE_SIZE);
    /**
     * Guards initData so the upload service is started at most once until the receiver gets its
     * success or failure broadcast and sets this back to true.
     */
    private boolean allowUpload = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The failure and success actions go to the same receiver, which handles both the same
        // way.
        IntentFilter usedFilter = new IntentFilter(ConnServerService.INTENT_USEDCOUPON_FAIL);
        usedFilter.addAction(ConnServerService.INTENT_USEDCOUPON_SUCC);
        getActivity().registerReceiver(usedCouponReceiver, usedFilter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // with the activity after the fragment is gone.
        getActivity().unregisterReceiver(usedCouponReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CouponHistoryFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CouponHistoryFragment");
        // Every resume re-queries the list with the current pageModel, which is not reset, so rows
        // changed elsewhere show on return while the number of loaded rows is kept.
        getLoaderManager().restartLoader(LOADER_USED_COUPON, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_coupon_history, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.setTitleBar(R.string.menu_title_coupon_history);
        super.showNotify();
        ImageView shopcartView = (ImageView) view.findViewById(R.id.titlebar_shopcart);
        // The title bar's cart icon is hidden by default in the layout used here and is made
        // visible only for this screen.
        shopcartView.setVisibility(View.VISIBLE);
        shopcartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopCartActivity.class);
                getActivity().startActivity(intent);
            }
        });

        listview = (PullToRefreshListView) view.findViewById(R.id.listview);
        listview.setEmptyView(view.findViewById(android.R.id.empty));
        adapter = new CouponCursorAdapter(getActivity(), null, true);
        listview.setAdapter(adapter);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The server request uses the application context, so it does not hold the
                // activity; the list is refreshed by the success listener once records are saved.
                new UtilVolley(getContext().getApplicationContext())
                        .requestCouponHistoryList(couponListSuccessListener(), couponListErrorListener());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging only raises the local query limit; no server request is made.
                pageModel.nextPage();
                getLoaderManager().restartLoader(LOADER_USED_COUPON, null, CouponHistoryFragment.this);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // The detail intent is built from the clicked row's cursor by
                // CouponDetailActivity's helper.
                Intent intent = CouponDetailActivity.getStartUsedActivityIntent(getActivity(), cursor);
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * 调用服务端API获取折扣券的响应处理
     *
     * @return 成功接收到服务端的响应数据
     */
    private Response.Listener<String> couponListSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                UtilLog.d("loadCouponList: " + response);
                // Parsing, saving the coupons and inserting the usage logs run on Schedulers.io;
                // only the subscriber callbacks below run on the main thread.
                Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        ApiCouponHistory apiCouponHistory = new ApiCouponHistory();
                        apiCouponHistory.parse(response);
                        // 保存优惠券列表到数据库
                        new CouponProvider(getContext()).addCouponList(apiCouponHistory.getCouponInfoList());
                        // The inserted record count is the single value emitted; onNext uses it to
                        // decide whether to reload.
                        int recordSize = new CouponHistoryProvider(getContext()).insertRecord(apiCouponHistory.getCouponUseLogs());
                        subscriber.onNext(recordSize);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Integer>() {
                            @Override
                            public void onCompleted() {
                                // onCompleted comes after onNext, so the refresh ends after any
                                // reload has been started.
                                if (listview.isRefreshing()) {
                                    listview.onRefreshComplete();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A parse or database failure ends the refresh and is only logged,
                                // with no toast shown.
                                if (listview.isRefreshing()) {
                                    listview.onRefreshComplete();
                                }
                                UtilLog.e("couponListErrorListener: " + e.getMessage());
                            }

                            @Override
                            public void onNext(Integer recordSize) {
                                // Reloads only when new usage records were inserted and the
                                // fragment is still attached; with zero inserted, the list and
                                // page stay as they are.
                                if (getActivity() != null && recordSize > 0) {
                                    pageModel.reset();
                                    getLoaderManager().restartLoader(LOADER_USED_COUPON, null, CouponHistoryFragment.this);
                                }
                            }
                        });
            }
        };
    }

    /**
     * 调用服务端API获取折扣券出现异常的处理
     *
     * @return 异常处理
     */
    private Response.ErrorListener couponListErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listview.isRefreshing()) {
                    listview.onRefreshComplete();
                }
                UtilLog.e("couponListErrorListener: " + error.getMessage());
                // The fragment can be detached before the failure arrives; it then has no context
                // for the toast.
                if (getActivity() != null) {
                    Toast.makeText(getContext().getApplicationContext(), getString(R.string.network_error_msg), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public void initData() {
        if (UtilCheck.networkIsOK(getContext()) && allowUpload) {
            // Cleared before the start, so repeated initData calls cannot launch the service again
            // until a broadcast arrives.
            allowUpload = false;
            Intent intent = new Intent(getActivity(), ConnServerService.class);
            // The service is started with EXTRA_CALLBACK set to true; its completion is seen
            // through the broadcasts usedCouponReceiver listens for.
            intent.putExtra(ConnServerService.EXTRA_CALLBACK, true);
            getContext().startService(intent);
        }
    }

    public void loadListViewData(View v) {

    }

    public void couponLeftBtnClick(View v) {

    }

    public void couponRightBtnClick(View v) {

    }

    public void ConnectCheckClick(View v) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader;
        // Both queries bind the current time twice, so only coupons whose display window covers
        // now are counted or listed; yyyyMMddHHmmss strings sort in time order.
        final String strTimeNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        // The 1=1 gives a fixed start to the clause text, and the list branch appends a group by
        // directly to this selection string.
        String selection = " 1=1 and u.display_date_from <=? and display_date_to >= ? ";
        if (id == LOADER_USED_COUPON_COUNT) {
            loader = new CursorLoader(getActivity(), AeonDB.CouponUsedHistory.HISTORY_URI,
                    new String[]{"count(1)"}, selection, new String[]{strTimeNow, strTimeNow}, null);
        } else {
            // Grouping by coupon_id gives one row per coupon, however many usage records it has.
            selection += " group by uc.coupon_id";
            // Most recently used first, with coupon_id breaking ties in used time.
            String orderby = " uc.coupon_used_time desc,uc.coupon_id asc";
            // The limit rides on the sort string and follows pageModel, so each load re-reads from
            // the first row up to getOffset.
            String limit = " limit " + pageModel.getOffset();
            loader = new CursorLoader(getActivity(), AeonDB.CouponUsedHistory.HISTORY_URI,
                    new String[]{" u.* "},
                    selection, new String[]{strTimeNow, strTimeNow}, orderby + limit);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_USED_COUPON_COUNT) {
            // 本地没有使用记录时，从服务端刷新
            if (data.moveToNext()) {
                int count = data.getInt(0);
                // An empty local history triggers the server fetch with the refresh header shown,
                // so the list is filled without the user pulling.
                if (count == 0) {
                    listview.setRefreshing();
                    // setRefreshing only shows the header and calls no refresh listener.
                    new UtilVolley(getContext().getApplicationContext())
                            .requestCouponHistoryList(couponListSuccessListener(), couponListErrorListener());
                }
            }
        } else {
            // Ends whichever pull animation led to this list load.
            if (listview.isRefreshing()) {
                listview.onRefreshComplete();
            }
            adapter.swapCursor(data);
            // Pull-up stays on only while the query filled its whole limit: 30 rows at a limit of
            // 30 keeps it on, while 15 rows at 30, or none at 15, turns it off.
            if (data != null && data.getCount() == pageModel.getOffset()) {
                listview.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * 上传服务广播接收器
     */
    private BroadcastReceiver usedCouponReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-enables initData for the next upload, then checks through the count loader
            // whether the local history is empty.
            allowUpload = true;
            getLoaderManager().restartLoader(LOADER_USED_COUPON_COUNT, null, CouponHistoryFragment.this);
        }
    };
}
