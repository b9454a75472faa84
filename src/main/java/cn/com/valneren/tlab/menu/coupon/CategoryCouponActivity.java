/*
 * Shows coupons stored in the local content provider, filtered either by a category id or by a
 * search text, and refreshes them from the server. onCreate reads the intent extras into the
 * header, list and listeners, and onResume restarts the loader that queries the provider with a
 * row limit taken from pageModel. Pulling down requests the coupon list through Volley, then
 * ResponseCouponListTask parses the reply and writes it to the database off the main thread before
 * it resets paging and requeries. Pulling up only raises the limit and requeries. searchText and
 * parentCategoryId are shared by the header code and onCreateLoader, so each must be set before
 * the loader restarts.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APICouponList;
import cn.com.valneren.tlab.api.APINotifyCount;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.CouponProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.ui.view.SearchableView;
import cn.com.valneren.tlab.utils.CouponCategoryUtils;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;
import cn.com.valneren.tlab.utils.model.PageModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

public class CategoryCouponActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Intent extra keys written by the two static start methods and read back in onCreate,
     * setSearchViewAndSerial, loadCouponUpdateCount and onCreateLoader.
     */
    private static final String EXTRA_CATEGORY = "extraType";
    private static final String EXTRA_TYPE_NAME = "extraTypeName";
    private static final String EXTRA_PARENT_CATEGORY = "extraParentType";
    private static final String EXTRA_SERIAL_NAME = "extraSerialName";
    private static final String EXTRA_SEARCH_TEXT = "extraSearchText";
    /**
     * Every restartLoader call uses this one id, so each restart replaces the same coupon query
     * instead of adding another.
     */
    private static final int LOADER_ID_COUPON = 3001;
    private static final int PAGE_SIZE = 15;

    @Bind(R.id.category_serial) TextView serialView;
    @Bind(R.id.category_name) TextView categoryNameView;
    @Bind(R.id.category_name_divider) TextView categoryNameDivider;
    @Bind(R.id.listview) PullToRefreshListView listView;
    @Bind(android.R.id.empty) TextView emptyView;
    @Bind(R.id.searchable_title) SearchableView searchableView;

    private CursorAdapter adapter;
    /**
     * getOffset() gives the SQL row limit in onCreateLoader and the full-page test in
     * onLoadFinished.
     */
    private PageModel pageModel = new PageModel(PAGE_SIZE);
    /**
     * Stays -1 when the extra is absent, for example on a search launch, and is set back to -1 by
     * a new search; setTipColor picks the header color from it.
     */
    private int parentCategoryId;
    /**
     * Non-null makes onCreateLoader match coupon names instead of filtering by category.
     */
    private String searchText;
    /**
     * Holds the most recent parse task so onDestroy can cancel it, and each successful server
     * response replaces it.
     */
    private ResponseCouponListTask backTask;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_category_coupon);
        // The bound fields are null until this runs, and setSearchViewAndSerial writes to them.
        ButterKnife.bind(this);
        // Read before setSearchViewAndSerial because setTipColor, called inside it, uses this
        // value.
        parentCategoryId = getIntent().getIntExtra(EXTRA_PARENT_CATEGORY, -1);
        setSearchViewAndSerial();

        final ImageView imgView = (ImageView) findViewById(R.id.titlebar_button);
        setBackground(imgView, R.drawable.back_btn);
        setCouponListView();
        // The update-count check runs only when the network is reachable, but the local loader
        // still starts in onResume either way.
        if (UtilCheck.networkIsOK(this)) {
            loadCouponUpdateCount();
        }
    }

    private void loadCouponUpdateCount() {
        UtilVolley utilVolley = new UtilVolley(getApplicationContext());
        // The default 0, which is also what a search launch gets, is turned into null so that no
        // category value is sent in the request.
        Integer iCategory = getIntent().getIntExtra(EXTRA_CATEGORY, 0);
        if (iCategory == 0) {
            iCategory = null;
        }
        utilVolley.requestNotifyCount(null, iCategory, new Response.Listener<String>() {
            @Override public void onResponse(String response) {
                // isFinishing keeps a late reply from showing the update notice on an activity
                // that is closing.
                if (response != null && !isFinishing()) {
                    APINotifyCount apiNotifyCount = new APINotifyCount();
                    apiNotifyCount.parseJson(response);
                    if (apiNotifyCount.getStatus() == APIBase.STATUS_SUCCESS && apiNotifyCount.getCouponCount() > 0) {
                        showUpdateNotify(getString(R.string.label_coupon_update));
                    }
                    UtilLog.d("loadCouponUpdateCount:=========> " + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                UtilLog.d("loadCouponUpdateCount:=========> " + error);
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // restartLoader drops any earlier result and runs onCreateLoader again, so each return to
        // the screen, including from the detail screen, requeries with the current search text and
        // limit.
        getSupportLoaderManager().restartLoader(LOADER_ID_COUPON, null, this);
    }

    private void setSearchViewAndSerial() {
        searchText = getIntent().getStringExtra(EXTRA_SEARCH_TEXT);
        // A search launch shows the search label and the quoted text, while a category launch
        // shows the name and serial from the extras. The empty-list hint differs between the two.
        if (searchText != null) {
            searchableView.setSearchText(searchText);
            categoryNameDivider.setText(" : ");
            categoryNameView.setText(R.string.label_category_search);
            serialView.setText(getString(R.string.format_category_search_text, searchText));
            emptyView.setText(R.string.label_empty_data);
        } else {
            categoryNameView.setText(getIntent().getStringExtra(EXTRA_TYPE_NAME));
            serialView.setText(getIntent().getStringExtra(EXTRA_SERIAL_NAME));
            emptyView.setText(R.string.listview_hint_no_data);
        }
        setTipColor();

        searchableView.setOnSearchListener(new SearchableView.OnSearchListener() {
            @Override
            public void onSearch(String searchText) {
                // Blank or whitespace-only text is ignored. Otherwise the header switches to
                // search mode, and parentCategoryId goes back to -1 so the color is recomputed.
                // searchText is stored before the restart because onCreateLoader reads it.
                if (searchText != null && searchText.trim().length() != 0) {
                    CategoryCouponActivity.this.searchableView.setSearchText(searchText);
                    CategoryCouponActivity.this.categoryNameDivider.setText(" : ");
                    CategoryCouponActivity.this.categoryNameView.setText(R.string.label_category_search);
                    CategoryCouponActivity.this.serialView.setText(getString(R.string.format_category_search_text, searchText));
                    CategoryCouponActivity.this.emptyView.setText(R.string.label_empty_data);
                    CategoryCouponActivity.this.parentCategoryId = -1;
                    CategoryCouponActivity.this.setTipColor();
                    CategoryCouponActivity.this.searchText = searchText;
                    getSupportLoaderManager().restartLoader(LOADER_ID_COUPON, null, CategoryCouponActivity.this);
                }
            }
        });

        searchableView.setOnShopcartClickListener(new SearchableView.OnShopcartClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryCouponActivity.this, ShopCartActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setTipColor() {
        // CouponCategoryUtils.retrieve gets parentCategoryId and R.drawable.title_bg, and the
        // resource it returns is resolved with getColor and applied to all three header views.
        int color = getResources().getColor(CouponCategoryUtils.retrieve(parentCategoryId, R.drawable.title_bg));
        categoryNameView.setTextColor(color);
        categoryNameDivider.setTextColor(color);
        serialView.setTextColor(color);
    }

    private void setCouponListView() {
        // The adapter starts with no cursor, and onLoadFinished swaps the query result in later.
        adapter = new CouponCursorAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // An automatic refresh starts only when the network is up and the database has no coupon
        // inside its display window.
        if (UtilCheck.networkIsOK(this) && !hasData()) {
            showRefreshStatus();
        }

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The reply goes through couponListSuccessListener into ResponseCouponListTask,
                // which stores the coupons and requeries the list.
                hideUpdateNotify();
                final UtilVolley utilVolley = new UtilVolley(getApplicationContext());
                utilVolley.requestCouponList(couponListSuccessListener(), couponListErrorListener());
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up makes no network request. It advances pageModel and requeries the
                // local database with the new limit.
                pageModel.nextPage();
                getSupportLoaderManager().restartLoader(LOADER_ID_COUPON, null, CategoryCouponActivity.this);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on a view that is a TextView opens nothing.
                if (view instanceof TextView) return;

                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // Coupons of type 1 get their type updated before the detail is opened
                if (cursor.getInt(cursor.getColumnIndex("type")) == 1) {
                    // The row's coupon type is updated in the provider and the loader restarted,
                    // so the list shows the change.
                    new CouponProvider(getApplicationContext()).updateCouponType(cursor.getInt(cursor.getColumnIndex("coupon_id")));
                    getSupportLoaderManager().restartLoader(LOADER_ID_COUPON, null, CategoryCouponActivity.this);
                }

                Intent intent = CouponDetailActivity.getStartActivityIntent(CategoryCouponActivity.this, cursor);
                startActivityForResult(intent, 0);
            }
        });
    }

    private boolean hasData() {
        // This is the same display-window filter as onCreateLoader, without the category or search
        // condition, and it counts matching coupons. The times are fixed-width yyyyMMddHHmmss
        // digit strings, so comparing them as text also compares them in time order.
        String selection = AeonDB.Coupon.COLUMN_NAME_REMAIN_NUMBER + " >0 "
                + "and " + AeonDB.Coupon.COLUMN_NAME_DISPLAY_DATE_FROM + " <=? "
                + "and " + AeonDB.Coupon.COLUMN_NAME_DISPLAY_DATE_TO + " >= ? ";
        String strTimeNow = new SimpleDateFormat("yyyyMMddHHmmss"
                , Locale.CHINA).format(new Date());
        // Stays true when the query returns null, which then prevents the automatic refresh in
        // setCouponListView.
        boolean ret = true;
        Cursor cursor = this.getContentResolver().query(AeonDB.Coupon.COUPON_URI
                , new String[] { "count(1)" }
                , selection, new String[] { strTimeNow, strTimeNow }
                , null);
        if (cursor != null) {
            // A count(1) query returns one row, and moveToNext moves onto it.
            cursor.moveToNext();
            ret = cursor.getInt(0) > 0;
            cursor.close();
        }
        return ret;
    }

    private void showRefreshStatus() {
        // Posted through the list view, so the refresh runs on the main thread 100 ms later.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing();
                // setRefreshing only shows the header and calls no refresh listener.
                new UtilVolley(getApplicationContext()).requestCouponList(couponListSuccessListener(), couponListErrorListener());
            }
        }, 100);
    }

    /**
     * Category launch: no search text is set, so onCreateLoader filters by categoryId and the
     * header color comes from parentCategoryId.
     */
    public static final void startActivity(Context context, int categoryId, int parentCategoryId, String categoryName, String serialName) {
        Intent intent = new Intent(context, CategoryCouponActivity.class);
        intent.putExtra(EXTRA_TYPE_NAME, categoryName);
        intent.putExtra(EXTRA_CATEGORY, categoryId);
        intent.putExtra(EXTRA_SERIAL_NAME, serialName);
        intent.putExtra(EXTRA_PARENT_CATEGORY, parentCategoryId);
        context.startActivity(intent);
    }

    /**
     * Search launch: no category extras are set, so the category id reads as 0 and
     * parentCategoryId as -1.
     */
    public static void startActivityBySearch(Context context, String searchText) {
        Intent intent = new Intent(context, CategoryCouponActivity.class);
        intent.putExtra(EXTRA_SEARCH_TEXT, searchText);
        context.startActivity(intent);
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = AeonDB.Coupon.COLUMN_NAME_REMAIN_NUMBER + " > 0 "
                + "and " + AeonDB.Coupon.COLUMN_NAME_DISPLAY_DATE_FROM + " <=? "
                + "and " + AeonDB.Coupon.COLUMN_NAME_DISPLAY_DATE_TO + " >= ? ";
        // The search text is passed as a bound LIKE argument, while the category id, an int from
        // the intent, is joined straight into the SQL.
        if (searchText != null) {
            selection += " and " + AeonDB.Coupon.COLUMN_NAME_COUPON_NAME + " like ? ";
        } else {
            selection += " and " + AeonDB.Coupon.COLUMN_CATEGORY_ID + " = " + getIntent().getIntExtra(EXTRA_CATEGORY, 0);
        }
        // The grouping by coupon id is appended to the selection text itself, so it follows the
        // where conditions.
        selection += " group by " + AeonDB.Coupon.COLUMN_NAME_COUPON_ID;
        String sortOrder = AeonDB.Coupon.COLUMN_NAME_DISPLAY_ORDER + " asc ";
        // The limit rides on the sort order string. With an offset of 30 the last part reads " asc
        // limit 30".
        String limit = " limit " + pageModel.getOffset();
        String strTimeNow = new SimpleDateFormat("yyyyMMddHHmmss"
                , Locale.CHINA).format(new Date());
        // The arguments must match the placeholders in order: the time twice, then the LIKE
        // pattern, so a search for "tea" adds "%tea%".
        String[] selectionArgs = searchText != null
                ? new String[] { strTimeNow, strTimeNow, "%" + searchText + "%" }
                : new String[] { strTimeNow, strTimeNow };
        return new CursorLoader(this,
                AeonDB.Coupon.COUPON_URI,
                null,
                selection,
                selectionArgs,
                sortOrder + limit);
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The refresh header stops whether or not any rows came back.
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        // A null or empty result does not replace the adapter's cursor, so the earlier rows stay
        // shown.
        if (data != null && data.getCount() > 0) {
            adapter.swapCursor(data);
        }
        // A result that fills the whole limit means more rows may exist, so pull-up is enabled.
        // With a limit of 30, 30 rows gives BOTH and 22 gives pull-down only, as do zero rows.
        if (data != null && data.getCount() == pageModel.getOffset()) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override public void onDestroy() {
        // Only a running task is cancelled, with interruption allowed.
        if (backTask != null && backTask.getStatus() == AsyncTask.Status.RUNNING) {
            backTask.cancel(true);
        }
        super.onDestroy();
    }

    class ResponseCouponListTask extends AsyncTask<String, Integer, APICouponList> {
        @Override
        protected APICouponList doInBackground(String... params) {
            APICouponList response = null;
            // A null body gives a null result, and onPostExecute then does nothing beyond stopping
            // the refresh.
            if (params[0] != null) {
                response = new APICouponList();
                response.parseJson(params[0]);
                // The database is written only on success with at least one coupon. This runs on
                // the background thread, not the main thread.
                if (response.getStatus() == APIBase.STATUS_SUCCESS
                        && response.getCouponInfoList().size() > 0) {
                    new UserProvider(getApplicationContext()).updateMaxCoupon(response.getMaxUpdate());
                    new CouponProvider(getApplicationContext()).addCouponList(response.getCouponInfoList());
                }
            }
            return response;
        }

        @Override protected void onPostExecute(APICouponList response) {
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }

            if (response != null) {
                // A relogin status sends the user to login. Otherwise a non-empty list resets
                // paging and requeries, so the new rows show from the first page.
                if (response.getStatus() == APIBase.STATUS_RELOGIN) {
                    moveToLogin(CategoryCouponActivity.this, response.getMessages());
                } else if (response.getCouponInfoList().size() > 0) {
                    pageModel.reset();
                    getSupportLoaderManager().restartLoader(LOADER_ID_COUPON, null, CategoryCouponActivity.this);
                }
            }
        }
    }

    private Response.Listener<String> couponListSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UtilLog.d("loadCouponList: " + response);
                backTask = new ResponseCouponListTask();
                // Parsing and database writes run on a newly created cached thread pool, off the
                // main thread.
                backTask.executeOnExecutor(Executors.newCachedThreadPool(), response);
            }
        };
    }

    private Response.ErrorListener couponListErrorListener() {
        return new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                // On a network error the refresh header stops and a short toast reports the
                // failure, and the list keeps its current rows.
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                UtilLog.e("couponListErrorListener: " + error.getMessage());
                Toast.makeText(getApplicationContext()
                        , getString(R.string.network_error_msg)
                        , Toast.LENGTH_SHORT).show();
            }
        };
    }
}
