/*
 * Shows the unused coupons whose display window covers the current time in a pull-to-refresh grid,
 * paged from the local coupon provider through a CursorLoader. Pull-down asks the server for the
 * coupon list through UtilVolley. A successful reply is parsed and saved on a background
 * AsyncTask, whose onPostExecute resets the page and restarts the loader so the grid reloads from
 * the database. Pull-up advances pageModel and restarts the same loader with the limit pageModel
 * then reports. onLoadFinished swaps the cursor and enables pull-up only when that limit was
 * filled.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APICouponList;
import cn.com.valneren.tlab.common.BaseFragment;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.CouponProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;
import cn.com.valneren.tlab.utils.model.PageModel;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * GridView of Coupon
 */
public class CouponGridFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Value of the useConditon column for a coupon not yet used; onCreateLoader selects only rows
     * with this value.
     */
    public static final int COUPON_NOUSE = 0;
    /**
     * useConditon value for a used coupon; clicking a type 1 coupon that has this value skips the
     * provider update.
     */
    public static final int COUPON_USED = 2;

    /**
     * One loader id serves every query here, so each restartLoader call replaces the previous
     * coupon query.
     */
    private static final int LOADER_ID_COUPON = 1001;
    private static final int PAGE_SIZE = 15;
    private PullToRefreshGridView gridView;
    private CursorAdapter adapter;
    /**
     * Shared by onCreateLoader, which turns getOffset into the SQL limit, and onLoadFinished,
     * which compares the row count with it; reset and nextPage change it before a restart.
     */
    private PageModel pageModel = new PageModel(PAGE_SIZE);
    /**
     * Holds the most recent parse task so onDestroy can cancel it; each successful reply
     * overwrites it.
     */
    private ResponseCouponListTask backTask;

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CouponListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CouponListFragment");
    }

    @Override
    public void onDestroy() {
        // Only a task in the RUNNING state is cancelled, with interruption allowed, so a parse in
        // progress stops when the fragment is destroyed.
        if (backTask != null && backTask.getStatus() == AsyncTask.Status.RUNNING) {
            backTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is stored in mView, a BaseFragment field, and returned unattached to
        // the container.
        mView = inflater.inflate(R.layout.fragment_coupon_grid, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.setTitleBar(R.string.titlebar_coupon_list_title);
        super.showNotify();
        gridView = (PullToRefreshGridView) view.findViewById(R.id.grid_view);
        // While the cursor is null or empty, the android.R.id.empty view is shown in place of the
        // grid.
        gridView.setEmptyView(view.findViewById(android.R.id.empty));
        // The adapter starts with no cursor; onLoadFinished supplies one through swapCursor.
        adapter = new CouponCursorAdapter(getActivity(), null);
        gridView.setAdapter(adapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Only the network request starts here; the grid is refilled later, when the
                // success listener's task restarts the loader, and either listener ends the
                // refresh animation.
                new UtilVolley(getActivity().getApplicationContext())
                        .requestCouponList(couponListSuccessListener(), couponListErrorListener());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Paging is local: the next page only raises the limit of the database query and
                // makes no server call.
                pageModel.nextPage();
                getLoaderManager().restartLoader(LOADER_ID_COUPON, null, CouponGridFragment.this);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row view that is a TextView opens nothing, and its position is never read as a
                // cursor.
                if (view instanceof TextView) {
                    return;
                }
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                int nType = c.getInt(c.getColumnIndex("type"));
                int useCondition = c.getInt(c.getColumnIndex("useConditon"));
                // A type 1 coupon not in the used state is updated in the provider by its id
                // before the detail screen opens, and the loader is restarted so the grid shows
                // the change.
                if (nType == 1 && useCondition != COUPON_USED) {
                    CouponProvider couponProvider = new CouponProvider(getActivity());
                    int couponId = c.getInt(c.getColumnIndex("coupon_id"));
                    couponProvider.updateCouponType(couponId);
                    getLoaderManager().restartLoader(LOADER_ID_COUPON, null, CouponGridFragment.this);
                }

                // Every detail field is copied from the clicked row's cursor position, so the
                // detail screen gets its data through the intent; request code 0 is used for the
                // result.
                Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
                intent.putExtra("CouponId",c.getInt(c.getColumnIndex("coupon_id")));
                intent.putExtra("CouponName",c.getString(c.getColumnIndex("coupon_name")));
                intent.putExtra("DiscountPriceDisplay",c.getString(c.getColumnIndex("discount_price_display")));
                intent.putExtra("OriginalPriceDisplay",c.getString(c.getColumnIndex("original_price_display")));
                intent.putExtra("CouponExplain",c.getString(c.getColumnIndex("coupon_explain")));
                intent.putExtra("useDateFromStr",c.getString(c.getColumnIndex("use_date_from")));
                intent.putExtra("useDateToStr",c.getString(c.getColumnIndex("use_date_to")));
                intent.putExtra("ShopNames",c.getString(c.getColumnIndex("shopNames")));
                intent.putExtra("CouponUsed",c.getInt(c.getColumnIndex("useConditon")));
                intent.putExtra("useDateStr",c.getString(c.getColumnIndex("use_date_str")));
                intent.putExtra("imagePathDetail",c.getString(c.getColumnIndex("image_path_detail")));
                intent.putExtra("CouponType",c.getInt(c.getColumnIndex("couponType")));
                intent.putExtra("CouponTypeName",c.getString(c.getColumnIndex("couponTypeName")));
                startActivityForResult(intent,0);
            }
        });
        // Runs after the adapter and listeners are set, because initData restarts the loader and
        // may put the grid into the refreshing state.
        initData();

        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a share dialog with fixed title, text, links, image and coordinates and
                // shows it in silent mode for the current activity.
                OnekeyShare onekeyShare = new OnekeyShare();

                // title标题，微信、QQ和QQ空间等平台使用
                onekeyShare.setAddress("12345678901");
                onekeyShare.setTitle("ShareSDK title");
                // titleUrl QQ和QQ空间跳转链接
                onekeyShare.setTitleUrl("http://sharesdk.cn");
                // text是分享文本，所有平台都需要这个字段
                onekeyShare.setText("ShareSDK text");
                // url在微信、微博，Facebook等平台中使用
                onekeyShare.setUrl("http://sharesdk.cn");
                onekeyShare.setImageUrl("http://img0.bdstatic.com/img/image/shouye/mingxing1117.jpg");
                // comment是我对这条分享的评论，仅在人人网使用
                onekeyShare.setComment("comment");
                // site是分享此内容的网站名称，仅在QQ空间使用
                onekeyShare.setSite("site");
                // siteUrl是分享此内容的网站地址，仅在QQ空间使用
                onekeyShare.setSiteUrl("http://sharesdk.cn");
                onekeyShare.setLatitude(23.122620f);
                onekeyShare.setLongitude(113.372340f);
                // 是否直接分享
                onekeyShare.setSilent(true);
                // 启动分享GUI
                onekeyShare.show(getActivity());
            }
        });
    }

    public void loadListViewData(View v) {

    }

    @Override
    public void initData() {
        // Resetting first makes the restarted query start again from the first page, however far
        // the user had pulled up.
        pageModel.reset();
        getLoaderManager().restartLoader(LOADER_ID_COUPON, null, this);
        // Without a network, only the local rows are shown and no refresh header appears.
        if (UtilCheck.networkIsOK(getActivity())) {
            showRefreshStatus();
        }
    }

    /**
     * 显示下拉刷新效果
     */
    private void showRefreshStatus() {
        // postDelayed runs setRefreshing on the UI thread no sooner than 100 ms later.
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.setRefreshing();
            }
        }, 100);
    }

    public void couponLeftBtnClick(View v) {

    }

    public void couponRightBtnClick(View v) {

    }

    public void ConnectCheckClick(View v) {

    }


    /**
     * 调用服务端API获取折扣券的响应处理
     *
     * @return 成功接收到服务端的响应数据
     */
    private Response.Listener<String> couponListSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment is gone starts no task: the task needs
                // the activity.
                if (getActivity() == null) {
                    return;
                }
                backTask = new ResponseCouponListTask();
                // Parsing and the database writes run off the main thread, on a newly created
                // cached thread pool; the raw reply string is the task's only parameter.
                backTask.executeOnExecutor(Executors.newCachedThreadPool(), response);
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
                // Ends the pull-down animation started by the failed request, so the grid can be
                // pulled again.
                if (gridView.isRefreshing()) {
                    gridView.onRefreshComplete();
                }
                UtilLog.e("couponListErrorListener: " + error.getMessage());
                // No toast once the fragment is detached: it has no activity then.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.network_error_msg), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * 创建未使用且在显示期间内的折扣券的Loader
     *
     * @param id  Loader ID
     * @param arg 参数
     * @return Cursor
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
        // The three placeholders are the unused state and the current time twice, so a coupon
        // shows only while display_date_from <= now <= display_date_to; the yyyyMMddHHmmss strings
        // compare in time order.
        String selection = "useConditon =? and display_date_from <=? and display_date_to >= ? ";
        String order = "displayOrder asc ";
        // The limit is appended to the sort order string, which CursorLoader passes on as its
        // sortOrder argument; each reload fetches every row from the first up to getOffset, not
        // only the new page.
        String limit = " limit " + pageModel.getOffset();
        // The current time is formatted in the device's default time zone, in the same digit
        // layout as the stored display dates.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String strTimeNow = dateFormat.format(new Date());
        return new CursorLoader(getActivity(), AeonDB.Coupon.COUPON_URI, null, selection,
                new String[]{String.valueOf(COUPON_NOUSE), strTimeNow, strTimeNow}, order + limit);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Ends whichever pull animation, down or up, led to this load.
        if (gridView.isRefreshing()) {
            gridView.onRefreshComplete();
        }
        // swapCursor does not close the previous cursor; the loader that produced it keeps
        // managing it.
        adapter.swapCursor(data);
        // A count that fills the whole limit may have more rows, so pull-up stays enabled. With
        // 15 rows at a limit of 15 the mode is BOTH; with 22 rows at 30, an empty cursor or a null
        // one only pull-down is allowed.
        if (data != null && data.getCount() == pageModel.getOffset()) {
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * 响应折扣券服务端API
     */
    class ResponseCouponListTask extends AsyncTask<String, Integer, APICouponList> {
        @Override
        protected APICouponList doInBackground(String... params) {
            // A null reply skips parsing and returns null, which onPostExecute handles by only
            // ending the refresh.
            if (params[0] != null) {
                APICouponList apiCouponList = new APICouponList();
                apiCouponList.parseJson(params[0]);
                // The sync number and coupon rows are written only for a successful status with at
                // least one coupon; every parsed reply is still returned, so onPostExecute can
                // react to its status.
                if (apiCouponList.getStatus() == APIBase.STATUS_SUCCESS && apiCouponList.getCouponInfoList().size() > 0) {
                    // 更新用户参考的优惠券最终一次更新的SyncNo
                    new UserProvider(getActivity()).updateMaxCoupon(apiCouponList.getMaxUpdate());
                    // 保存优惠券列表到数据库
                    new CouponProvider(getActivity()).addCouponList(apiCouponList.getCouponInfoList());
                }
                return apiCouponList;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(APICouponList apiCouponList) {
            if (gridView.isRefreshing()) {
                gridView.onRefreshComplete();
            }
            if (apiCouponList != null) {
                // A relogin status sends the user to login with the server's messages and skips
                // the reload.
                if (apiCouponList.getStatus() == APIBase.STATUS_RELOGIN) {
                    moveToLogin(getActivity(), apiCouponList.getMessages());
                } else if (apiCouponList.getCouponInfoList().size() > 0) {
                    pageModel.reset();
                    getLoaderManager().restartLoader(LOADER_ID_COUPON, null, CouponGridFragment.this);
                }
            }
        }
    }
}
