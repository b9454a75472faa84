/*
 * Shows the coupons stored by CouponProvider in a paged, pull-to-refresh list, filtered by use
 * condition (unused or used) and by a display window that must contain the current time. Rows are
 * sorted by display order. The two tab views call showNoUseCoupon, which rebuilds the selection,
 * recounts and swaps the adapter's cursor. Network refreshes go through UtilVolley. A successful
 * reply is parsed and written to the database by ResponseCouponListTask off the UI thread. Both
 * the success and error paths then recount local rows to decide on the no-data hint.
 * mUseCondition, mSelection and mSortOrderKey are shared by every query, and the paging fields
 * come from ListBaseFragment.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.api.APIBase;
import cn.com.valneren.tlab.api.APICouponList;
import cn.com.valneren.tlab.common.ListBaseFragment;
import cn.com.valneren.tlab.common.RefreshableView;
import cn.com.valneren.tlab.db.AeonDB;
import cn.com.valneren.tlab.db.CouponProvider;
import cn.com.valneren.tlab.db.UserProvider;
import cn.com.valneren.tlab.utils.UtilCheck;
import cn.com.valneren.tlab.utils.UtilLog;
import cn.com.valneren.tlab.utils.UtilVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Clicking a coupon opens CouponDetailActivity with request code 0, and onActivityResult requeries
 * on RESULT_OK. Clicking a type-1 coupon that is not used also marks it and reloads through
 * UpdateSQLTask.
 */
public class CouponListFragment extends ListBaseFragment {
	/**
	 * Values of the "useConditon" column. The click handler also tests COUPON_USED.
	 */
	public final static int COUPON_NOUSE = 0;
	public final static int COUPON_USED = 2;
	
	/**
	 * Holds COUPON_NOUSE or COUPON_USED and is always sent as the first selection argument, so
	 * switching tabs only needs this value changed and the query rerun.
	 */
	private int mUseCondition;
	private String mSelection;
	private String mSortOrderKey;
	
	/**
	 * Tag set on the pull-refresh request, so that a tab switch can cancel just that request.
	 */
	private static final String REQUEST_TAG = "CouponListFragmentRefresh";
	/**
	 * Reapplied after every background change, because setBackgroundResource replaces a view's
	 * padding with the drawable's padding.
	 */
	private static final int mPaddingLeft = 30;
	private static final int mPaddingRight = 30;
	private static final int mPaddingTop = 10;
	private static final int mPaddingBottom = 10;
	private UtilVolley mVolley;
	/**
	 * True from a pull refresh until either listener runs. The tab buttons cancel the request only
	 * while it is set.
	 */
	private boolean mIsRefresh = false;
	// 优惠券列表
	private Cursor mCouponCursor;
	// 从详细画面返回后的Cursor
    private Cursor mResultCursor;
	// 设为已读后更新的Cursor
	private Cursor mGiftCursor;
	/**
	 * Cursor left in the adapter by the last UpdateSQLTask, closed when the next one finishes.
	 */
	private Cursor mGiftOldCursor;
	
    private TextView mCouponNoUseTextView;
    private TextView mCouponUsedTextView;
    
    /**
     * The URI passed to the base class is the one every query here reads.
     */
    public CouponListFragment(){
    	// 监听DB变化数据
    	super(AeonDB.Coupon.COUPON_URI);
    }
    
	@Override
	public void showFragment(){
		// Calls through to the base only after onCreateView has inflated mView, so a call made
		// before the view exists does nothing.
		if(mView != null) {
			super.showFragment();
		}
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.menu_coupon_list, container, false);
		// 设置标题栏
		super.setTitleBar(R.string.titlebar_coupon_list_title);
		// 显示推送角标
		super.showNotify();
		
		mConnErrorRL = (RelativeLayout)mView.findViewById(R.id.conn_error_rl);
		mBodyRL = (RelativeLayout)mView.findViewById(R.id.body_rl);
		mCouponNoUseTextView = (TextView) mView.findViewById(R.id.coupon1);
		mCouponUsedTextView = (TextView) mView.findViewById(R.id.coupon2);
		
		// 设置优惠券没有使用
		mUseCondition = COUPON_NOUSE;
		mCouponNoUseTextView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
		mCouponUsedTextView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

		// 创建CursorAdapter
		CouponCursorAdapter adapter = new CouponCursorAdapter(getActivity(), null);
		setAdapter(adapter);
		
		// 设置查询条件
		mSelection = AeonDB.Coupon.COLUMN_NAME_USE_CONDITON
				+ "=? and "
				+ AeonDB.Coupon.COLUMN_NAME_DISPLAY_DATE_FROM + "<=? and "
				+ AeonDB.Coupon.COLUMN_NAME_DISPLAY_DATE_TO + ">=?";
		mSortOrderKey = AeonDB.Coupon.COLUMN_NAME_DISPLAY_ORDER;
		String strTimeNow = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.CHINA).format(new Date());// 获取当前时间

		// 获取列表的数据个数
		mDataCount = new CouponProvider(getActivity()).getCount(mSelection, new String[] { String.valueOf(mUseCondition), strTimeNow, strTimeNow });
		
		// Stores the filter in the base class, so the LoadDataTask below loads the first page with
		// it.
		setSelection(mSelection, new String[] { String.valueOf(mUseCondition), strTimeNow, strTimeNow }, mSortOrderKey);
		
		// 设置ListView样式及监听
		setListView();
		// 加载列表第一页数据
        ListBaseFragment.LoadDataTask task = new ListBaseFragment.LoadDataTask();  
        task.executeOnExecutor(Executors.newCachedThreadPool());

		return mView;
	}

	@Override
	public void initData() {
		// Resets to the unused tab and requeries before any network work.
		showNoUseCoupon(true);
		String strTimeNow = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		String[] strSelectionArg = { String.valueOf(mUseCondition), strTimeNow, strTimeNow };
		// 计算本地数据数
		int nRet = new CouponProvider(getActivity()).getCount(mSelection, strSelectionArg);

		// When offline, local data is still shown. The error layout replaces the body only when
		// there are no local rows.
		if(!UtilCheck.networkIsOK(getActivity())){
			// 在网络断开的场合，无数据显示提示网络错误信息
			if (nRet == 0) {
				mConnErrorRL.setVisibility(RelativeLayout.VISIBLE);
				mBodyRL.setVisibility(RelativeLayout.GONE);
			}
			
		} else {
			boolean refresh = false;
			// On the first entry the pull-down animation is skipped and the request is sent
			// directly. Later entries try the animated refresh first.
			if (!mFirstEnter) {
				mRefreshableView.setNoData(false);
				// 自动下拉刷新
				refresh = mRefreshableView.refreshingListView();
			}else{
				mFirstEnter = false;
			}
			// 未能自动刷新的场合，直接请求优惠券列表
			if(!refresh){
				UtilVolley volley = new UtilVolley(getActivity().getApplicationContext());
				volley.requestCouponList(couponListSuccessListener(), couponListErrorListener());
			}
		}
	}

	/**
	 * @Title: ConnectCheckClick
	 * @Description: 在网络断开的场合，再次点击进行网络连接。
	 * @return void
	 */
	public void ConnectCheckClick(View v) {
		// 检测网络是否断开
		if (!UtilCheck.networkIsOK(getActivity())) {
			// 网络断开，显示网络断开提示信息
			Toast.makeText(getActivity(), R.string.connect_error_text,
					Toast.LENGTH_SHORT).show();
		} else {
			mConnErrorRL.setVisibility(RelativeLayout.GONE);
			mBodyRL.setVisibility(RelativeLayout.VISIBLE);
			// 重新请求优惠券列表
			UtilVolley volley = new UtilVolley(getActivity().getApplicationContext());
			volley.requestCouponList(couponListSuccessListener(), couponListErrorListener());
		}
	}

	/**
	 * @Title: loadListViewData
	 * @Description: 网络连接正常时重新刷新优惠券列表数据
	 * @return void
	 */
	public void loadListViewData(View v) {
		// Does nothing while offline. Otherwise it takes the same refresh-or-direct-request path
		// as initData.
		if (UtilCheck.networkIsOK(getActivity())) {
			boolean refresh = mRefreshableView.refreshingListView();
			if (!refresh) {
				UtilVolley volley = new UtilVolley(getActivity().getApplicationContext());
				volley.requestCouponList(couponListSuccessListener(), couponListErrorListener());
			}
		}
	}
	
    @Override
	public void onPause() {		
		super.onPause();
    	// Umeng page tracking: onPageEnd here pairs with onPageStart in onResume under the same
    	// page name.
    	MobclickAgent.onPageEnd("CouponListFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CouponListFragment");
	}
	
	@Override
	public void setListView() {
		super.setListView();
		
        mRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
            	// Pull refresh marks itself in flight and clears isOnBottomLoading, so paging can
            	// start again after new data arrives.
            	mIsRefresh = true;
            	isOnBottomLoading = false;
            	
            	UserProvider userProvider = new UserProvider(getActivity());
            	// Shows the last coupon update time stored for the user in the refresh header.
            	String updateTime = userProvider.getCouponUpdate();
            	mRefreshableView.setUpdatTime(updateTime);
            	
        		mVolley = new UtilVolley(getActivity().getApplicationContext());
        		mVolley.setRequestTag(REQUEST_TAG);
            	mVolley.requestCouponList(couponListSuccessListener(), couponListErrorListener());
            }
        });
        
        // 点击优惠券，跳转优惠券详细画面
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose view is a plain TextView are ignored, so only coupon rows open the
				// detail screen.
				if((view instanceof TextView)) {
					return;
				}
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				int couponType = cursor.getInt(cursor.getColumnIndex("type"));
				// The column name is spelled "useConditon" in the table and must stay that way
				// here.
				int useCondition = cursor.getInt(cursor.getColumnIndex("useConditon"));
				// 2为已使用的优惠卷，不设置为已读卷
				if(couponType == 1 && useCondition != COUPON_USED) {
					CouponProvider couponProvider = new CouponProvider(getActivity());
					couponProvider.updateCouponType(cursor.getInt(cursor.getColumnIndex("coupon_id")));
					
	                UpdateSQLTask task = new UpdateSQLTask();
	                task.executeOnExecutor(Executors.newCachedThreadPool());
				}
				
				Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
				// The extra keys must match what CouponDetailActivity reads. CouponUsed carries
				// the raw use condition value.
				intent.putExtra("CouponId", cursor.getInt(cursor.getColumnIndex("coupon_id")));
				intent.putExtra("CouponName", cursor.getString(cursor.getColumnIndex("coupon_name")));
				intent.putExtra("DiscountPriceDisplay", cursor.getString(cursor.getColumnIndex("discount_price_display")));
				intent.putExtra("OriginalPriceDisplay", cursor.getString(cursor.getColumnIndex("original_price_display")));
				intent.putExtra("CouponExplain", cursor.getString(cursor.getColumnIndex("coupon_explain")));
				intent.putExtra("useDateFromStr", cursor.getString(cursor.getColumnIndex("use_date_from")));
				intent.putExtra("useDateToStr", cursor.getString(cursor.getColumnIndex("use_date_to")));
				intent.putExtra("ShopNames", cursor.getString(cursor.getColumnIndex("shopNames")));
				intent.putExtra("CouponUsed", cursor.getInt(cursor.getColumnIndex("useConditon")));
				intent.putExtra("useDateStr", cursor.getString(cursor.getColumnIndex("use_date_str")));
				intent.putExtra("imagePathDetail", cursor.getString(cursor.getColumnIndex("image_path_detail")));
				intent.putExtra("CouponType", cursor.getInt(cursor.getColumnIndex("couponType")));
				intent.putExtra("CouponTypeName", cursor.getString(cursor.getColumnIndex("couponTypeName")));
				
				// Request code 0 is the one onActivityResult checks.
				startActivityForResult(intent, 0);
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			 public void onScrollStateChanged(AbsListView view, int scrollState) {
                 
             }
			 
			 // 获取当前显示Item位置的状况，方便ListView的刷新
             public void onScroll(AbsListView view, int firstVisibleItem,
                     int visibleItemCount, int totalItemCount) {
				 // Paging starts only after scrolling, when firstVisibleItem > 0 and the last
				 // visible row is the last item. For example, with mDataCount 25: at
				 // totalItemCount 20 a page is loaded and the footer shown, while at 25
				 // isOnBottomLoading is set and loading stops.
				 if(firstVisibleItem > 0){
					 if(totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount){
						 if(totalItemCount == mDataCount){
							 isOnBottomLoading = true;
						 }
						 
						 // isOnBottomLoading acts as a guard, so repeated scroll callbacks start
						 // only one LoadMoreAsyncTask at a time.
						 if(!isOnBottomLoading){
							 isOnBottomLoading = true;
							 mListView.addFooterView(footerLayout);
			                 LoadMoreAsyncTask lmat =  new LoadMoreAsyncTask();
			                 lmat.execute();
						 }
					 }
				 }
             }
		});
	}
	
	/**
	 * @Title: OnActivityResult
	 * @Description: 从CouponDetailActivity返回的场合，更新优惠券列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requeries only when the detail screen returns RESULT_OK for request code 0. Any other
		// result leaves the list as it is.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String strTimeNow = new SimpleDateFormat(
					"yyyyMMddHHmmss", Locale.CHINA).format(new Date());
			
			setSelection(mSelection,
					new String[] { String.valueOf(mUseCondition), strTimeNow, strTimeNow },
					mSortOrderKey);
			// Reloads every page loaded so far, not just the first. For example, mPageCount 2 with
			// mPerPageCount 10 gives mSortOrderKey + " limit 20 offset 0".
			String sortOrder = mSortOrderKey + " limit " + (mPageCount * mPerPageCount)
					+ " offset 0";
			
			if (mResultCursor != null) {
				// 关闭上次的Cursor
				mResultCursor.close();
				mResultCursor = null;
			}

			// 重新获取数据
			mResultCursor = getActivity().getContentResolver().query(
					AeonDB.Coupon.COUPON_URI, null, mSelection,
					mSelectionArgs, sortOrder);
			// swapCursor hands back the cursor the adapter held. Closing it releases the old
			// query.
			Cursor cursorOld = mAdapter.swapCursor(mResultCursor);

			if (cursorOld != null) {
				cursorOld.close();
			}
			
			if (mResultCursor.getCount() == 0) {
				mRefreshableView.setNoData(true);
				mRefreshableView.setHintText(R.string.listview_hint_no_data);
				mRefreshableView.setHintProgressBarVisibility(View.GONE);
			}
		}
	}
	
	public void couponLeftBtnClick(View v) {
		// Acts only when the used tab is showing. Pressing the tab already active does nothing.
		if(mUseCondition== COUPON_USED){
			if (mVolley != null && mIsRefresh) {
				mIsRefresh = false;
				// Cancels a pending pull refresh and stops its spinner, so a late reply does not
				// refresh into the newly chosen tab.
				mVolley.cancelRequest(REQUEST_TAG);
				mRefreshableView.finishRefreshing();
			}
			showNoUseCoupon(true);
		}
	}
	
	public void couponRightBtnClick(View v) {
		// Mirror of couponLeftBtnClick: switches to the used tab only from the unused tab.
		if(mUseCondition == COUPON_NOUSE){
			if (mVolley != null && mIsRefresh) {
				mIsRefresh = false;
				mVolley.cancelRequest(REQUEST_TAG);
				mRefreshableView.finishRefreshing();
			}
			showNoUseCoupon(false);
		}
	}
	
	/**
	 * 
	 * <p>Description: 显示已使用或未使用的优惠券</p>
	 * @param isShow
	 * @return void
	 */
	public void showNoUseCoupon(boolean isShow) {
		// true selects the unused tab, false the used tab. Each branch also swaps the two tabs'
		// colours and backgrounds.
		if(isShow) {
			mUseCondition = COUPON_NOUSE;
			mCouponNoUseTextView.setTextColor(getResources().getColor(R.drawable.white));
			mCouponNoUseTextView.setBackgroundResource(R.drawable.perinfo_leftbtn_selected);
			mCouponUsedTextView.setTextColor(getResources().getColor(R.drawable.title_bg));
			mCouponUsedTextView.setBackgroundResource(R.drawable.perinfo_rightbtn_normal);
		} else {
			mUseCondition = COUPON_USED;
			mCouponNoUseTextView.setTextColor(getResources().getColor(R.drawable.title_bg));
			mCouponNoUseTextView.setBackgroundResource(R.drawable.perinfo_leftbtn_normal);
			mCouponUsedTextView.setTextColor(getResources().getColor(R.drawable.white));
			mCouponUsedTextView.setBackgroundResource(R.drawable.perinfo_rightbtn_selected);
		}
		mCouponNoUseTextView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
		mCouponUsedTextView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
		
		String strTimeNow = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		String[] strSelectionArg = { String.valueOf(mUseCondition), strTimeNow, strTimeNow };
		setSelection(mSelection, strSelectionArg, mSortOrderKey);
		
		// Keeps the current page depth when switching tabs, using limit mPageCount * mPerPageCount
		// from offset 0.
		String sortOrder = mSortOrderKey + " limit " + (mPageCount * mPerPageCount) + " offset 0";
		if( mCouponCursor != null ) {
			// 关闭上次的Cursor
			mCouponCursor.close();
			mCouponCursor = null;
		}
		
		// Cleared so the new tab can page again, and recomputed with mDataCount for the new
		// filter.
		isOnBottomLoading = false;
		// 获取列表的数据个数
		mDataCount = new CouponProvider(getActivity()).getCount(mSelection, strSelectionArg);
		// 获取优惠券列表
		mCouponCursor = getActivity().getContentResolver().query(AeonDB.Coupon.COUPON_URI, null, mSelection, mSelectionArgs, sortOrder);
		// 设定当前活动状态的Cursor
		Cursor cursorOld = mAdapter.swapCursor(mCouponCursor);
		
		if (cursorOld != null) {
			cursorOld.close();
		}
		
		// 无数据不显示底部数据加载栏
		if (mCouponCursor.getCount() == 0) {
			// The no-data hint text is shown only after a network reply (success or error) has set
			// mLoaded. Before that, the list is only marked as empty.
			if (mLoaded) {
				mRefreshableView.setNoData(true);
				mRefreshableView.setHintText(R.string.listview_hint_no_data);
				mRefreshableView.setHintProgressBarVisibility(View.GONE);
			}
			mRefreshableView.setNoData(true);
			
		} else {
			mRefreshableView.setNoData(false);
		}
		
	}	
	
	/**
	 * 
	 * <p>Description: http获取优惠券列表调用成功</p>
	 * @return Listener<String>
	 */
	private Response.Listener<String> couponListSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	// State is reset and the spinner stopped before the activity check, so even a
            	// detached fragment ends its refresh.
            	mIsRefresh = false;
            	mLoaded = true;
            	mRefreshableView.finishRefreshing();
            	// A reply that arrives after the user has left starts no task: it needs the activity.
            	if (getActivity() == null) {
            		return;
            	}
            	
            	ResponseCouponListTask task = new ResponseCouponListTask();
            	// Parsing and database writes run on a separate executor thread, and the raw JSON
            	// string is the only parameter.
            	task.executeOnExecutor(Executors.newCachedThreadPool(), response);
            }
		};
	}
	
	/**
	 * 
	 * <p>Description: http获取优惠券列表调用失败</p>
	 * @return ErrorListener
	 */
	private Response.ErrorListener couponListErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.e("couponListErrorListener: " + error.getMessage());
				
				mIsRefresh = false;
				// An error still counts as loaded, so the no-data hint may appear from local data
				// alone.
				mLoaded = true;
				mRefreshableView.finishRefreshing();
				// Nothing to count once the user has left: the detached fragment has no activity.
				if (getActivity() == null) {
					return;
				}
				
		   		 // 从数据库查找优惠券条数
		   		 String strTimeNow = new SimpleDateFormat(
		   				"yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		   		String[] strSelectionArg = { String.valueOf(mUseCondition), strTimeNow, strTimeNow };

			   	 // 查询是否有优惠券数据
			   	int nRet = new CouponProvider(getActivity()).getCount(mSelection, strSelectionArg);
			   	
			   	// 无数据的场合，显示无数据提示信息
				if (nRet == 0) {
					mRefreshableView.setNoData(true);
					mRefreshableView.setHintText(R.string.listview_hint_no_data);
					mRefreshableView.setHintProgressBarVisibility(View.GONE);
				}
			}
		};
	}
	
    /**
     * 
    * @ClassName: ResponseCouponListTask 
    * @Description: 获取优惠券列表数据解析，并存入数据库
    *
     */
    class ResponseCouponListTask extends AsyncTask<String, Integer, APICouponList> {

        @Override
        protected APICouponList doInBackground(String... params) {    	   	
            APICouponList apiCouponList = null;
            
            // A null response yields null, which onPostExecute treats as not needing a relogin.
            if(params[0] != null) {
            	apiCouponList = new APICouponList();
            	apiCouponList.parseJson(params[0]);
            	// The database is written only on success with at least one coupon. An empty
            	// success list leaves the stored data and update time untouched.
            	if (apiCouponList.getStatus() == APIBase.STATUS_SUCCESS && apiCouponList.getCouponInfoList().size() > 0) {	
            		// Resets paging to the first page once fresh data is stored.
            		mPageCount = 1;
                	//更新用户的优惠券最大更新时间
                	UserProvider userProvider = new UserProvider(getActivity());
                	// Saves the newest update time from the reply, which onRefresh later shows in
                	// the refresh header.
                	userProvider.updateMaxCoupon(apiCouponList.getMaxUpdate());
                	//插入优惠券信息
                	CouponProvider couponProvider = new CouponProvider(getActivity());
                	couponProvider.addCouponList(apiCouponList.getCouponInfoList());
            	}
            }

         	return apiCouponList;
        }

       @Override
       protected void onPostExecute(APICouponList apiCouponList) {
    	   // The user can leave while the task runs; the detached fragment then has no activity.
    	   if (getActivity() == null) {
    		   return;
    	   }
    	   // A relogin status sends the user to login with the server's messages. The no-data
    	   // check below still runs afterwards.
    	   if (apiCouponList != null && apiCouponList.getStatus() == APIBase.STATUS_RELOGIN) {
           		// Token错误，需要登录
           		moveToLogin(getActivity(), apiCouponList.getMessages());
           	}
    	   
    	   // 从数据库查找优惠券条数
    	   String strTimeNow = new SimpleDateFormat(
		   				"yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		   	String[] strSelectionArg = { String.valueOf(mUseCondition), strTimeNow, strTimeNow };
		   	// 查询是否有优惠券数据
		   	int nRet = new CouponProvider(getActivity()).getCount(mSelection, strSelectionArg);
			   	
		   	// 无数据的场合，显示无数据提示信息
		   	if (nRet == 0) {
		   		mRefreshableView.setNoData(true);
		   		mRefreshableView.setHintText(R.string.listview_hint_no_data);
		   		mRefreshableView.setHintProgressBarVisibility(View.GONE);
		   	}
       }
    }
    
    /**
     * 
    * @ClassName: UpdateSQLTask 
    * @Description: 将优惠券改为已读后更新列表数据
    *
     */
    class UpdateSQLTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// 延迟500ms执行更新
			try {
				// The requery starts 500 ms after the click. An interrupt only cuts the wait
				// short.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			String strTimeNow = new SimpleDateFormat(
					"yyyyMMddHHmmss", Locale.CHINA).format(new Date());
			
			// Runs on the background thread but rebuilds the selection from the current tab, so a
			// tab switch during the wait is reflected.
			setSelection(mSelection, 
					new String[] { String.valueOf(mUseCondition), strTimeNow, strTimeNow },
					mSortOrderKey);

			// Keeps the depth of all loaded pages, as in onActivityResult.
			String sortOrder = mSortOrderKey + " limit " + (mPageCount * mPerPageCount) + " offset 0";
			mGiftCursor = getActivity().getContentResolver().query(AeonDB.Coupon.COUPON_URI, null, mSelection, mSelectionArgs, sortOrder);

			return null;
		}
    	
		@Override
        protected void onPostExecute(Void result) {
			// 设定当前活动状态的Cursor
			Cursor cursorOld = mAdapter.swapCursor(mGiftCursor);

			if (mGiftOldCursor != null) {
				// 关闭上次的Cursor
				mGiftOldCursor.close();
				mGiftOldCursor = null;
			}
			
			if (cursorOld != null) {
				cursorOld.close();
			}
			
			// Remembered so that the next UpdateSQLTask closes it.
			mGiftOldCursor = mGiftCursor;
			super.onPostExecute(result);
        }
    }
    
}
