/*
 * Runs the coupon home screen: three category tiles, a search bar with a cart button, and a pager
 * of hot coupons. onViewCreated fills the tiles from the local category table, hooks up search and
 * cart, then calls initData and loadHotCoupon. Both of those send network requests whose callbacks
 * write the results into local providers, record the response's max update value in preferences
 * and then refresh the screen: categories by re-running loadCategoryData, hot coupons by
 * restarting the LOADER_HOTCOUPON cursor loader. Each finished load turns the cursor rows into
 * coupon-detail Intents for the pager, and onResume restarts the same loader.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APICategory;
import cn.com.valneren.tlab.api.APICouponList;
import cn.com.valneren.tlab.api.CategoryInfo;
import cn.com.valneren.tlab.common.BaseFragment;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.CategoryProvider;
import cn.com.valneren.tlab.db.CouponProvider;
import cn.com.valneren.tlab.ui.view.CouponCategoryView;
import cn.com.valneren.tlab.ui.view.CustomViewpager;
import cn.com.valneren.tlab.ui.view.SearchableView;
import cn.com.valneren.tlab.utils.CouponCategoryUtils;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;
import cn.com.valneren.tlab.utils.pref.PrefUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 优惠券主界面打开
 */
public class CouponMainFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	public static final int COUPON_NOUSE = 0;

	@Bind(R.id.hot_coupon_viewpager)
	CustomViewpager hotCouponPager;

	@Bind(R.id.category_food)
	CouponCategoryView categoryFoodView;// 美食
	@Bind(R.id.category_family)
	CouponCategoryView categoryFamilyView; // 亲子
	@Bind(R.id.category_fashion)
	CouponCategoryView categoryFashionView;// 时尚

	@Bind(R.id.searchable_title)
	SearchableView searchableView; // 搜索

	/**
	 * The only loader id this fragment uses; onLoadFinished acts only on results carrying it.
	 */
	private static final int LOADER_HOTCOUPON = 2002;
	

	public CouponMainFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mView is kept in a BaseFragment field so onViewCreated can look up the title bar button
		// from it later.
		mView = inflater.inflate(R.layout.fragment_coupon_main, container,
				false);
		// Fills the @Bind fields and wires the @OnClick handler, so no tile or pager field may be
		// touched before this call.
		ButterKnife.bind(this, mView);
		return mView;
	}
 

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ImageView button = (ImageView) mView.findViewById(R.id.titlebar_button);
		setBackground(button, R.drawable.titlebar_menu);

		// The tiles are filled before initData, whose category callback calls loadCategoryData
		// again and expects the tiles to already exist.
		setupCouponCategory();

		searchableView.setOnSearchListener(new SearchableView.OnSearchListener() {
			@Override
			public void onSearch(String searchText) {
				// Null, empty or whitespace-only text is ignored; any other text is passed on
				// untrimmed, so " tea " reaches the search screen as " tea ".
				if(searchText == null || searchText.trim().length() == 0)
					return ;
				CategoryCouponActivity.startActivityBySearch(getActivity(), searchText);			
			}
		});
		
		searchableView.setOnShopcartClickListener(new SearchableView.OnShopcartClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ShopCartActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		// initData shows cached hot coupons and requests categories; loadHotCoupon then fetches
		// fresh hot coupons when the network is up.
		initData();
		loadHotCoupon();
	}

	/**
	 * 自动从服务器下载优惠券列表，添加到数据库
	 */
	private void loadCoupon() {
		// With no network it returns without a request, leaving whatever the database already
		// holds on screen.
		if (UtilCheck.networkIsOK(getActivity()) == false) {
			return;
		}

		UtilVolley mUtilvolley = new UtilVolley(getActivity()
				.getApplicationContext());
		mUtilvolley.requestCouponList(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				APICouponList mAPICouponList = new APICouponList();
				mAPICouponList.parseJson(response);

				// A failed status or an empty list stops here, as does a fragment already detached
				// from its activity, which would otherwise fail on getActivity below.
				if (mAPICouponList.getStatus() != APIBase.STATUS_SUCCESS || mAPICouponList.getCouponInfoList().size()<=0 
						|| getActivity()==null) {
					return;
				}
				new CouponProvider(getActivity().getApplicationContext())
						.addCouponList(mAPICouponList.getCouponInfoList());
				
				PrefUtil.setHotCouponUpdate(getActivity(), mAPICouponList.getMaxUpdate());
				// Restarting re-runs the hot coupon query so the rows just written appear in the
				// pager.
				getLoaderManager().restartLoader(LOADER_HOTCOUPON,null,CouponMainFragment.this);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.e("hotCouponErrorListener: " + error.getMessage());
			}
		});

	}

	
	/**
	 * 从服务器下载热点优惠券列表，添加到数据库
	 */
	private void loadHotCoupon() {
		if (UtilCheck.networkIsOK(getActivity()) == false) {
			return;
		}
		
		UtilVolley mUtilvolley = new UtilVolley(getActivity()
				.getApplicationContext());
		
		// The parsing and storage below mirror loadCoupon; only the request differs, and it also
		// receives the activity.
		mUtilvolley.requestHotCouponList(getActivity(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				APICouponList mAPICouponList = new APICouponList();
				mAPICouponList.parseJson(response);

				if (mAPICouponList.getStatus() != APIBase.STATUS_SUCCESS || mAPICouponList.getCouponInfoList().size()<=0 
						|| getActivity()==null) {
					return;
				}
				new CouponProvider(getActivity().getApplicationContext())
						.addCouponList(mAPICouponList.getCouponInfoList());
				
				// The highest update value from this response is stored as the hot coupon update
				// marker.
				PrefUtil.setHotCouponUpdate(getActivity(), mAPICouponList.getMaxUpdate());
				getLoaderManager().restartLoader(LOADER_HOTCOUPON,null,CouponMainFragment.this);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.e("hotCouponErrorListener: " + error.getMessage());
			}
		});
	}
		
	@Override
	public void initData() {
		// Restarting first shows the hot coupons already in the database straight away, before any
		// network reply arrives.
		getLoaderManager().restartLoader(LOADER_HOTCOUPON,null,CouponMainFragment.this);
		
		// Unlike the coupon loads, this request is sent without checking the network first; a
		// failure only reaches the error log.
		UtilVolley mUtilvolley = new UtilVolley(getActivity().getApplicationContext());
		
		mUtilvolley.requestCategory(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A null response or a detached fragment skips storage, but the response is still
				// logged below.
				if(response != null && getActivity()!=null) {
					APICategory mAPICategory = new APICategory();
					mAPICategory.parseJson(response);
					
					// A null or empty category list leaves the table, the preference and the tiles
					// unchanged.
					if(mAPICategory.getInfos()!=null && mAPICategory.getInfos().size()>0) {
						new CategoryProvider(getActivity()).addList(mAPICategory.getInfos());
						PrefUtil.setCategoryUpdate(getActivity(), mAPICategory.getMaxUpdate());
						// Re-applies type ids to the tiles from the table just updated.
						loadCategoryData();
					}
				}
				UtilLog.d("category:=========> " + response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.e("hotCouponErrorListener: " + error.getMessage());
			}
		});
	}

	/**
	 * 设置优惠券类别显示: 美食、亲子、时尚
	 */
	private void setupCouponCategory() {
		// 美食活动
		CouponCategoryView.CouponCategoryItem mCatFood = new CouponCategoryView.CouponCategoryItem(
				getString(R.string.category_food),
				R.color.color_category_food,
				getString(R.string.category_desc_food),
				getResources().getDrawable(R.drawable.couponclass1));
		categoryFoodView.setContent(mCatFood);

		// 亲子活动
		CouponCategoryView.CouponCategoryItem mCatFamily = new CouponCategoryView.CouponCategoryItem(
				getString(R.string.category_family),
				R.color.color_category_family,
				getString(R.string.category_desc_family),
				getResources().getDrawable(R.drawable.couponclass2));
		categoryFamilyView.setContent(mCatFamily);

		// 时尚活动
		CouponCategoryView.CouponCategoryItem mCatFashion = new CouponCategoryView.CouponCategoryItem(
				getString(R.string.category_fashion),
				R.color.color_category_fashion,
				getString(R.string.category_desc_fashion),
				getResources().getDrawable(R.drawable.couponclass3));
		categoryFashionView.setContent(mCatFashion);

		// Assigns type ids from whatever the local category table holds at startup.
		loadCategoryData();
	}
	
	/**
	 * 加载并设置分类数据
	 */
	private void loadCategoryData(){
		// 获取数据库TypeId
		List<CategoryInfo> datas = new CategoryProvider(getActivity())
		.getCategory(0);

		CouponCategoryUtils.store(categoryFamilyView, categoryFashionView,
				categoryFoodView);

		// Only exactly three rows are mapped by position (row 0 to food, 1 to family, 2 to
		// fashion); two or four rows, for example, fall back to the fixed ids 1, 2 and 3.
		if (datas.size() != 3) {
			categoryFoodView.setTypeId(1);
			categoryFamilyView.setTypeId(2);
			categoryFashionView.setTypeId(3);
			// store info
			CouponCategoryUtils.store(categoryFamilyView, categoryFashionView,
					categoryFoodView);
		} else {
			categoryFoodView.setTypeId(datas.get(0).getId());
			categoryFamilyView.setTypeId(datas.get(1).getId());
			categoryFashionView.setTypeId(datas.get(2).getId());
			// store info
			CouponCategoryUtils.store(categoryFamilyView, categoryFashionView,
					categoryFoodView);
		}
	}

	@OnClick({ R.id.category_food, R.id.category_family, R.id.category_fashion })
	public void onCategoryItemClicked(CouponCategoryView v) {
		// The type id was assigned by loadCategoryData and the name comes from the tile's content,
		// so the category screen gets both from the tapped tile.
		int categoryType = v.getTypeId();
		String categoryName = v.getCategoryName();
		CategoryActivity.startActivity(getActivity(), categoryType, categoryName);
	}

	private void setupHotCoupon(List<Intent> datas) {
		// Each reload replaces the pager's adapter with one built from the fresh list of Intents.
		hotCouponPager.setAdapter(getFragmentManager(), getActivity(),
				new CustomViewpager.CustomAdapter(datas, 3));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page period begun in onResume under the same page name.
		MobclickAgent.onPageEnd("CouponMainFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CouponMainFragment");
		
		// Re-querying on every resume checks the display window against the current time, so
		// coupons whose window opened or closed while the screen was paused are added or removed.
		getLoaderManager().restartLoader(LOADER_HOTCOUPON,null,CouponMainFragment.this);
	}

	// 查询人气热点
	private static final String LOCATOR_POPULARITY = "remain_number >0 and display_date_from <=? and display_date_to >= ? and remain_number>0 and hot_flg=1 ";

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selection = LOCATOR_POPULARITY;
		// The grouping is appended to the selection text so it follows the WHERE condition,
		// keeping one row per coupon_id.
		selection += " group by coupon_id";
		String order = "displayOrder asc ";
		// The time is a fixed-width fourteen-digit string, and the window columns are compared
		// with it as text.
		String strTimeNow = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA).format(new Date());
		return new CursorLoader(getActivity(), AeonDB.Coupon.COUPON_URI, null,
				selection, new String[] { strTimeNow, strTimeNow }, order);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOADER_HOTCOUPON) {
			// A null cursor yields an empty list, which still resets the pager to an empty
			// adapter.
			List<Intent> dataList = new ArrayList<Intent>(data != null ? data.getCount() : 0);
			if (data != null && data.getCount() > 0) {

				// The loaded cursor starts before its first row, so moveToNext visits every row;
				// the loader owns the cursor, so it is not closed here.
				while (data.moveToNext()) {
					// Each Intent is built from the cursor's current row, so the pager holds
					// Intents rather than the cursor itself.
					Intent intent = CouponDetailActivity.getStartActivityIntent(getActivity(), data);
					
					dataList.add(intent);
				}
			}

			setupHotCoupon(dataList);
		}
	}

	/**
	 * Nothing is released here because no reference to the cursor is kept after onLoadFinished.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
