/*
 * Lists shops from the local shop content provider and refreshes them from the server around the
 * device's location. onCreateView installs a DoorCursorAdapter, counts the stored shops for paging
 * and starts LoadDataTask. initData, the retry and reload handlers and pull-to-refresh each
 * request a location. MyHandler receives that location and turns it into a Volley shop-list
 * request, whose reply ResponseShopListTask parses and stores off the main thread before resyncing
 * mDataCount. Scrolling to the end runs LoadMoreAsyncTask until the row count reaches mDataCount,
 * and tapping a row opens DoorDetailActivity with that row's columns as extras.
 */
package cn.com.valneren.tlab.menu.doorlist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APIShopList;
import cn.com.valneren.tlab.common.ListBaseFragment;
import cn.com.valneren.tlab.common.RefreshableView;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.ShopProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilLocation;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilNetwork;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

/**
 * 门店列表
 */
public class DoorListFragment extends ListBaseFragment {

    private RelativeLayout mConnErrorRL;
    private RelativeLayout mBodyRL;

    /**
     * Created in onCreateView and passed to every location request as the callback target.
     */
    protected MyHandler mHandler;
    private double mLatitude;
    private double mLongitude;

    /**
     * Hands the shop content URI to the base class constructor.
     */
    public DoorListFragment(){
        super(AeonDB.Shop.SHOP_URI);
    }

    @Override
    public void showFragment() {

        // mView is null until onCreateView runs, so a show request made before then is ignored.
        if(mView != null)
            super.showFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.menu_door_list, container, false);
        super.setTitleBar(R.string.titlebar_door_list_title);
        super.showNotify();

        mConnErrorRL = (RelativeLayout) mView.findViewById(R.id.conn_error_rl);
        mBodyRL = (RelativeLayout) mView.findViewById(R.id.body_rl);

        mHandler = new MyHandler(this);
        // The adapter starts with a null cursor, so the list is empty until a cursor is supplied.
        setAdapter(new DoorCursorAdapter(getActivity().getApplicationContext(), null));
        setSelection(null, null, "_id");
        setListView();

        // 获取门店数量，用于分页
        ShopProvider shopDB = new ShopProvider(getActivity());
        // mDataCount bounds paging in the scroll listener: once the list holds this many rows, no
        // further pages load.
        mDataCount = shopDB.getCount();

        // 加载数据
        new LoadDataTask().executeOnExecutor(Executors.newCachedThreadPool());

        return mView;
    }

    @Override
    public void initData() {

        ShopProvider shopDB = new ShopProvider(getActivity());
        // The stored count matters only when offline: with no network and zero stored rows, the
        // error layout replaces the list body.
        int sizeInt = shopDB.getCount();

        if (UtilNetwork.isConnect(getActivity())) {
            boolean refresh = false;
            // On the first entry the pull header is not triggered; the flag is cleared and a
            // location is requested directly.
            if (!mFirstEnter) {
                mRefreshableView.setNoData(false);
                // A true result skips the direct location request below, because onRefresh
                // requests a location itself when it fires.
                refresh = mRefreshableView.refreshingListView();
            }
            else
                mFirstEnter = false;

            if (!refresh) {
                UtilLocation location = new UtilLocation();
                location.requestLocation(getActivity(), mHandler);
            }
        }
        else {
            if (sizeInt == 0) {
                mConnErrorRL.setVisibility(View.VISIBLE);
                mBodyRL.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Retry handler for the connection-error layout. With a working network it restores the list
     * body and requests a location; otherwise it shows a short toast.
     */
    public void ConnectCheckClick(View v) {
        if (UtilCheck.networkIsOK(getActivity())) {
            mConnErrorRL.setVisibility(View.GONE);
            mBodyRL.setVisibility(View.VISIBLE);

            UtilLocation location = new UtilLocation();
            location.requestLocation(getActivity(), mHandler);
        }
        else {
            Toast.makeText(getActivity(), R.string.connect_error_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when offline.
     */
    public void loadListViewData(View v){
        if (UtilNetwork.isConnect(this.getActivity())) {
            boolean refresh = mRefreshableView.refreshingListView();

            if (!refresh) {
                UtilLocation location = new UtilLocation();
                location.requestLocation(getActivity(), mHandler);
            }
        }
    }

    @Override
    public void setListView() {
        super.setListView();

        mRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag lets bottom paging resume after a refresh. The header then
                // shows the last shop update time, which ResponseShopListTask stores.
                isOnBottomLoading = false;
                UserProvider userDb = new UserProvider(getActivity());
                String updateStr = userDb.getShopUpdate();
                mRefreshableView.setUpdatTime(updateStr);
                // requestLocation runs from this task's onPostExecute, on the main thread.
                new requestLocationWorkerTask().execute();
            }
        });

        // 列表项点击入口
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(view instanceof TextView)
                    return;

                // getItemAtPosition returns the adapter's cursor moved to that row. These column
                // names must match the ones DoorCursorAdapter reads and the extra keys
                // DoorDetailActivity looks up.
                Cursor cursor = (Cursor)((ListView)parent).getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), DoorDetailActivity.class);

                intent.putExtra("Name", cursor.getString(cursor.getColumnIndex("shop_name")));
                intent.putExtra("Address", cursor.getString(cursor.getColumnIndex("address")));
                intent.putExtra("BusinessTime", cursor.getString(cursor.getColumnIndex("business_time")));
                intent.putExtra("Tel", cursor.getString(cursor.getColumnIndex("tel")));
                intent.putExtra("groupBuyingTel", cursor.getString(cursor.getColumnIndex("groupBuyingTel")));
                intent.putExtra("Longitude", cursor.getString(cursor.getColumnIndex("longitude")));
                intent.putExtra("Latitude", cursor.getString(cursor.getColumnIndex("latitude")));

                startActivity(intent);
            }
        });

        // 绑定Listview的滚动事件
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item is visible and the list has scrolled away from the top,
                // for example first 12, visible 8 and total 20 give 12 + 8 == 20. firstVisibleItem
                // > 0 stops a short list that fits on screen from triggering a load.
                if (firstVisibleItem > 0 && totalItemCount > 0 && ((firstVisibleItem + visibleItemCount) == totalItemCount)) {
                    // When every stored row is already shown, the flag is latched true, so no page
                    // load starts until onRefresh clears it.
                    if(totalItemCount == mDataCount)
                        isOnBottomLoading = true;

                    if (!isOnBottomLoading) {
                        // The flag is set before the task starts, so repeated onScroll calls
                        // during a load add only one footer and start only one task.
                        isOnBottomLoading = true;
                        mListView.addFooterView(footerLayout);
                        new LoadMoreAsyncTask().execute();
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DoorListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DoorListFragment");
    }

    private Response.Listener<String> shopListSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers responses on the main thread, so the header can be finished here
                // while parsing and storing move to a background task.
                mRefreshableView.finishRefreshing();
                // Each call creates a new cached thread pool, so this task does not queue behind
                // AsyncTask's default serial executor.
                new ResponseShopListTask().executeOnExecutor(Executors.newCachedThreadPool(), response);
            }
        };
    }

    private Response.ErrorListener shopListErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilLog.e("shopListErrorListener: " + error.getMessage());
                mRefreshableView.finishRefreshing();
                // Without an attached activity there is no context for the provider, so only the
                // log line and the header reset happen.
                if (getActivity() == null)
                    return;
                ShopProvider shopDB = new ShopProvider(getActivity());
                int sizeInt = shopDB.getCount();
                // An empty table shows the no-data hint and hides the hint's progress bar.
                if (sizeInt == 0) {
                    mRefreshableView.setNoData(true);
                    mRefreshableView.setHintText(R.string.listview_hint_no_data);
                    mRefreshableView.setHintProgressBarVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Parses the JSON reply and writes the shops on a worker thread. On the main thread it then
     * handles a relogin status and resyncs mDataCount.
     */
    class ResponseShopListTask extends AsyncTask<String, Integer, APIShopList> {
        //可变长的输入参数，与AsyncTask.exucute()对应
        @Override
        protected APIShopList doInBackground(String... params) {

            APIShopList apiShopList = null;
            // A null response, or a fragment already detached, yields null, and onPostExecute skips
            // the status check.
            Context context = getActivity();
            if(params[0] != null && context != null) {
                apiShopList = new APIShopList();
                int status = apiShopList.parseJson(params[0]);

                if (status == APIBase.STATUS_SUCCESS) {
                    // Only a successful, non-empty list resets mPageCount to 1 and writes the
                    // shops and the newest update time; an empty or failed reply leaves the stored
                    // data as it is.
                    if(apiShopList.getShopInfoList().size() > 0) {
                        mPageCount = 1;
                        ShopProvider shopDB = new ShopProvider(context);
                        shopDB.addShopList(apiShopList.getShopInfoList());

                        UserProvider userDb = new UserProvider(context);
                        userDb.updateShopUpdate(apiShopList.getMaxShopUpdate());
                    }
                }
            }

            return apiShopList;
        }

        @Override
        protected void onPostExecute(APIShopList apiShopList) {
            // Nothing to show once the fragment has been detached.
            if (getActivity() == null)
                return;

            // A relogin status sends the user to the login screen, yet the count update below
            // still runs.
            if(apiShopList != null && apiShopList.getStatus() == APIBase.STATUS_RELOGIN) {
                moveToLogin(getActivity(), apiShopList.getMessages());
            }

            int sizeInt = new ShopProvider(getActivity()).getCount();
            // mDataCount is resynced from the table after every parsed reply, so the scroll limit
            // follows the new row count.
            mDataCount = sizeInt;
            if (sizeInt == 0) {
                mRefreshableView.setNoData(true);
                mRefreshableView.setHintText(R.string.listview_hint_no_data);
                mRefreshableView.setHintProgressBarVisibility(View.GONE);
            }
        }
    }

    /**
     * Static, with a weak reference, so a pending location message does not keep a destroyed
     * fragment reachable.
     */
    static class MyHandler extends Handler {
        WeakReference<DoorListFragment> mFragment;

        MyHandler(DoorListFragment fragment) {
            mFragment = new WeakReference<DoorListFragment>(fragment);
        }

        public void handleMessage(Message msg) {
            DoorListFragment theFragment = mFragment.get();
            // A fragment already collected or detached asks for no shop list.
            if (theFragment == null || theFragment.getActivity() == null)
                return;
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case UtilLocation.MSG_TYPE_LOCATION:
                    // The location bundle carries Latitude and Longitude doubles, and a missing
                    // key reads as 0.0. The coordinates are saved on the fragment and passed to
                    // the shop-list request, whose listeners come from the same fragment.
                    theFragment.mLatitude = bundle.getDouble("Latitude");
                    theFragment.mLongitude = bundle.getDouble("Longitude");

                    UtilVolley volley = new UtilVolley(theFragment.getActivity().getApplicationContext());
                    volley.requestShopList(theFragment.shopListSuccessListener(),
                            theFragment.shopListErrorListener(),
                            theFragment.mLatitude,
                            theFragment.mLongitude);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Does no background work; requestLocation runs in onPostExecute on the main thread.
     */
    public class requestLocationWorkerTask extends AsyncTask<String, Void, Void> {

        /**
         * Returning null at once means onPostExecute follows soon after on the main thread, so the
         * location request is deferred rather than made inside onRefresh itself.
         */
        protected Void doInBackground(String... params) {
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            UtilLocation location = new UtilLocation();
            location.requestLocation(getActivity(), mHandler);
        }
    }
}
