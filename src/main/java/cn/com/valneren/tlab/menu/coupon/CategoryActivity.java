/*
 * Shows the subcategories of one coupon category type in a pull-to-refresh grid, read from the
 * local category table through a CursorLoader. Pulling down fetches the categories from the API,
 * writes them to the database, stores the newest update time and restarts the loader, so the grid
 * shows the new rows. At start, when the network is up, it also asks for the update count and
 * shows a notice if the count is above zero. Tapping a cell, searching or pressing the cart opens
 * the matching coupon, search or cart screen.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APICategory;
import cn.com.valneren.tlab.api.APINotifyCount;
import cn.com.valneren.tlab.common.BaseActivity;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.CategoryProvider;
import cn.com.valneren.tlab.menu.coupon.adapter.CategoryAdapter;
import cn.com.valneren.tlab.ui.view.SearchableView;
import cn.com.valneren.tlab.utils.CouponCategoryUtils;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;
import cn.com.valneren.tlab.utils.pref.PrefUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class CategoryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Extra keys shared by the static startActivity and the intent reads below.
     */
    private static final String EXTRA_TYPE = "extraType";
    private static final String EXTRA_NAME = "extraTypeName";
    /**
     * Its cursor is replaced only in onLoadFinished.
     */
    private CursorAdapter adapter;
    @Bind(R.id.category_list)
    PullToRefreshGridView categoryList;
    @Bind(R.id.category_name)
    TextView categoryNameView;
    private String categoryName;
    private int categoryType;
    @Bind(R.id.searchable_title)
    SearchableView searchableView;
    @Bind(android.R.id.empty)
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_category);
        // Binding must come before the set calls below, which all use the bound fields.
        ButterKnife.bind(this);
        ImageView button = (ImageView) findViewById(R.id.titlebar_button);
        setBackground(button, R.drawable.back_btn);

        //init view
        setCategoryName();
        setSearchView();
        // The grid adapter must exist before the loader starts, because onLoadFinished swaps its
        // cursor into it.
        setCategoryListview();

        //load update count
        if (UtilCheck.networkIsOK(this)) loadCategoryUpdateCount();

        //load data
        getLoaderManager().initLoader(-1, null, this);
    }

    private void loadCategoryUpdateCount() {
        UtilVolley utilVolley = new UtilVolley(getApplicationContext());
        utilVolley.requestNotifyCount(categoryType, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null response or a finishing activity is ignored, so no notice appears on a
                // closing screen.
                if (response != null && !isFinishing()) {
                    APINotifyCount apiNotifyCount = new APINotifyCount();
                    apiNotifyCount.parseJson(response);
                    // The notice appears only for a success status together with a count above 0.
                    if (apiNotifyCount.getStatus() == APIBase.STATUS_SUCCESS && apiNotifyCount.getCategoryCount() > 0) {
                        showUpdateNotify(getString(R.string.label_category_update));
                    }
                    UtilLog.d("loadCategoryUpdateCount:=========> " + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilLog.d("loadCategoryUpdateCount:=========> " + volleyError);
            }
        });
    }

    private void setCategoryListview() {
        adapter = new CategoryAdapter(this);
        categoryList.setAdapter(adapter);
        // The grid shows emptyView while the adapter has no rows.
        categoryList.setEmptyView(emptyView);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // Columns are looked up by name in the clicked row; the type and category name
                // passed on come from this activity's intent.
                int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
                String serialName = cursor.getString(cursor.getColumnIndex("category_name"));
                CategoryCouponActivity.startActivity(CategoryActivity.this, categoryId,
                        categoryType, getCategoryName(), serialName);
            }
        });
        categoryList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The update notice is hidden before the fetch that reloads those categories.
                hideUpdateNotify();
                loadDataFromApi();
            }

            // Pulling up does nothing.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });
    }

    /**
     * Fetches all categories; only a non-empty parsed list is written, and then the loader is
     * restarted with the same id -1 used in onCreate, replacing its query. An empty or failed
     * response leaves the current grid untouched.
     */
    private void loadDataFromApi() {
        UtilVolley volley = new UtilVolley(getApplicationContext());
        volley.requestCategory(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner stops first, also for null responses and a finishing activity.
                refreshComplete();
                if (response != null && !isFinishing()) {
                    APICategory apiCategory = new APICategory();
                    apiCategory.parseJson(response);
                    if (apiCategory.getInfos() != null && apiCategory.getInfos().size() > 0) {
                        //save to database
                        new CategoryProvider(getApplicationContext()).addList(apiCategory.getInfos());
                        //save update api max time
                        PrefUtil.setCategoryUpdate(getApplicationContext(),apiCategory.getMaxUpdate());
                        //load data
                        getLoaderManager().restartLoader(-1, null, CategoryActivity.this);
                    }
                }
                UtilLog.d("category:=========> " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilLog.e("hotCouponErrorListener: " + volleyError.getMessage());
                // An error only logs and stops the spinner; the grid keeps its rows.
                refreshComplete();
            }
        });
    }

    private void refreshComplete() {
        // Only ends a refresh in progress, so calling it when none runs does nothing.
        if (categoryList.isRefreshing()) {
            categoryList.onRefreshComplete();
        }
    }

    private void setSearchView() {
        searchableView.setOnSearchListener(new SearchableView.OnSearchListener() {
            @Override
            public void onSearch(String searchText) {
                // Blank input is ignored: "   " trims to length 0 and opens nothing.
                if (searchText != null && searchText.trim().length() != 0) {
                    CategoryCouponActivity.startActivityBySearch(CategoryActivity.this, searchText);
                }
            }
        });
        searchableView.setOnShopcartClickListener(new SearchableView.OnShopcartClickListener() {
            @Override
            public void onClick(View shopCartView) {
                Intent intent = new Intent(CategoryActivity.this, ShopCartActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setCategoryName() {
        // The type defaults to 1 when the intent has none.
        categoryType = getIntent().getIntExtra(EXTRA_TYPE, 1);
        categoryName = getCategoryName();
        categoryNameView.setText(categoryName);
        // The id that CouponCategoryUtils.retrieve returns for the type, with R.drawable.title_bg
        // as its second argument, is resolved as the color of the name text.
        categoryNameView.setTextColor(getResources().getColor(CouponCategoryUtils.retrieve(categoryType, R.drawable.title_bg)));
    }

    private String getCategoryName() {
        return getIntent().getStringExtra(EXTRA_NAME);
    }

    /**
     * Sets both extras this activity reads; any other way of starting it leaves the name null
     * unless the caller adds it.
     */
    public static final void startActivity(Context context, int type, String categoryName) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_NAME, categoryName);
        context.startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects rows whose parent_category_id matches the intent's type and whose publish_flg is
        // 0; the type is passed as a selection argument, not joined into the SQL.
        int parentCategory = getIntent().getIntExtra(EXTRA_TYPE, 0);
        String selection = "parent_category_id = ?  and " +
                "publish_flg = 0";
        // Sorted by display_order, then newest update_date_str first, then category_id as the last
        // tie-break.
        String order = "display_order asc," +
                "update_date_str desc ," +
                "category_id asc";
        return new CursorLoader(this, AeonDB.Category.URI_CATEGORY,
                null, selection, new String[]{String.valueOf(parentCategory)}, order);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // A load that follows a pull-down also stops the spinner here.
        if (categoryList.isRefreshing()) {
            categoryList.onRefreshComplete();
        }
        // A null or empty cursor is not swapped in, so the grid keeps the rows it already shows,
        // for example after a refresh that stored nothing for this parent.
        if (c == null || c.getCount() == 0) {
            return;
        }

        adapter.swapCursor(c);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
