/*
 * Base for list screens that page rows from a content provider in growing windows. The subclass
 * sets mView, the adapter and the query, then setListView wires the views. LoadDataTask starts the
 * loader once after a short delay, and MyLoaderListener runs the first query with limit mPageCount
 * * mPerPageCount. LoadMoreAsyncTask raises the limit by one page off the main thread and hands
 * the new cursor to BaseHandler, which swaps it into the adapter on the handler's thread.
 * mDataCount starts at 0 and only a subclass can raise it; while it stays 0, every load-more
 * reports no more rows.
 */
package cn.com.valneren.tlab.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.valneren.tlab.R;

import java.lang.ref.WeakReference;

/**
 * 展示数据入门中的ListFragment
 * 
 */
public class ListBaseFragment extends BaseFragment {
	/**
	 * Set through setAdapter before setListView; the loader and handler swap cursors into it.
	 */
	protected CursorAdapter mAdapter;
	/**
	 * Optional; the loader hides the error layout and shows the body only when they are set.
	 */
	protected RelativeLayout mConnErrorRL;
	protected RelativeLayout mBodyRL;
	protected RefreshableView mRefreshableView;
	protected ListView mListView;
	// 是否正在加载数据
	protected boolean isOnBottomLoading = false;
	protected boolean mLoaded = false;
	protected boolean mFirstEnter = true;

	protected MyLoaderListener mLoader = new MyLoaderListener();
	/**
	 * Message codes passed from LoadMoreAsyncTask to BaseHandler.
	 */
	private static final int LOADMORE_SUCCESS = 1001;
	private static final int LOADMORE_NOMORE = 1002;

	/**
	 * Built with the fragment, so its messages run on the thread that created the fragment.
	 */
	protected BaseHandler mHandler = new BaseHandler(this);

	static class BaseHandler extends Handler {

		/**
		 * Weak, so a queued message does not keep the fragment alive.
		 */
		WeakReference<ListBaseFragment> mFragment;

		BaseHandler(ListBaseFragment fragment) {
			mFragment = new WeakReference<ListBaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ListBaseFragment theFragment = mFragment.get();
			switch (msg.what) {
			case LOADMORE_SUCCESS:
				if(theFragment.mCursor != null) {
					theFragment.mCursor.close();
					theFragment.mCursor = null;
				} 
				// The new query result becomes the stored cursor and goes into the adapter; the
				// cursor the adapter held before is closed.
				theFragment.mCursor = (Cursor)msg.obj;
				Cursor cursorOld = theFragment.mAdapter.swapCursor(theFragment.mCursor);
				if(cursorOld!=null){
					cursorOld.close();
				}				
				// Clears the loading flag and drops the footer now that the longer window is
				// shown.
				theFragment.isOnBottomLoading = false;
				theFragment.mListView.removeFooterView(theFragment.footerLayout);
				break;

			case LOADMORE_NOMORE:
				// Only the footer goes; isOnBottomLoading keeps its value.
				theFragment.mListView.removeFooterView(theFragment.footerLayout);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Total row count; paging stops once mPageCount * mPerPageCount reaches it.
	 */
	protected int mDataCount = 0;
	/**
	 * Limits grow in steps of this size, e.g. 15, 30, 45.
	 */
	protected static final int mPerPageCount = 15; // 每页的条数
	protected int mPageCount = 1; // 当前页数，默认为第一页
	protected Cursor mCursor;

	protected RelativeLayout footerLayout;
	protected Uri mUri;
	protected String mSelection;
	protected String[] mSelectionArgs;
	protected String mSortOrderKey;
	/**
	 * Used both as the once-only flag and as the lock object in LoadDataTask.
	 */
	protected Boolean mDataLoaded = false;
	
	public ListBaseFragment(Uri uri) {
		// Provider URI every query in this class runs against.
		mUri = uri;
	}
	
	/**
	 * 共通：重新显示Fragment的处理
	 */
	public void showFragment() {
		super.showFragment();
	}

	public void setAdapter(CursorAdapter adapter) {
		mAdapter = adapter;
	}

	public void setSelection(String selection, String[] selectionArgs,
			String sortOrderKey) {
		// sortOrderKey must be a bare sort clause, since limit and offset are appended to it as
		// text.
		mSelection = selection;
		mSelectionArgs = selectionArgs;
		mSortOrderKey = sortOrderKey;
	}

	public void setListView() {
		mRefreshableView = (RefreshableView) mView.findViewById(R.id.refreshable_view);
		// Needs mView and mAdapter set; starts in the no-data state until the first load finishes.
		mRefreshableView.setNoData(true);

		mListView = (ListView) mView.findViewById(R.id.list_view);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerLayout = (RelativeLayout) inflater.inflate(
				R.layout.drop_down_list_footer, mListView, false);

		// Adding the footer before setAdapter makes the list wrap its adapter for footers; it is
		// removed right after so it appears only while loading.
		mListView.addFooterView(footerLayout);
		mListView.setAdapter(mAdapter);
		mListView.removeFooterView(footerLayout);
	}

	@Override
	public void initData() {
	}

	/**
	 * 带分页的AsyncTask
	 */
	public class LoadMoreAsyncTask extends AsyncTask<Void, Void, Boolean> {

		public LoadMoreAsyncTask() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Loads more only while the window is short of the total, e.g. page 2 with 40 rows: 30
			// < 40, so page 3 queries limit 45 offset 0 and gets all 40.
			if (mPageCount * mPerPageCount < mDataCount) {
				mPageCount++;
				// The whole window from offset 0 is queried again, not just the next page, so the
				// new cursor replaces the old one.
				String sortOrder = mSortOrderKey + " limit " + mPageCount
						* mPerPageCount + " offset 0";
				Cursor cursor = getActivity().getContentResolver().query(
						mUri, null,
						mSelection, mSelectionArgs, sortOrder);
				Message msg = Message.obtain();
				msg.what = LOADMORE_SUCCESS;
				msg.obj = cursor;				
				// The cursor goes through the handler so the adapter is touched only on the
				// handler's thread.
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(LOADMORE_NOMORE);
			}
			return true;
		}
	}

	/**
	 * loader回调函数处理
	 */
	private class MyLoaderListener implements
			LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// First load uses the current window, limit 15 offset 0 while mPageCount is still 1.
			String sortOrder = mSortOrderKey + " limit" + " " + mPageCount
					* mPerPageCount + " offset 0";
			return new CursorLoader(getActivity(), mUri, null,
					mSelection, mSelectionArgs, sortOrder);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// A null cursor changes nothing; an empty one sets the no-data state and clears the
			// adapter.
			if (data != null) {
				if (data.getCount() == 0) {
					mRefreshableView.setNoData(true);					
					mAdapter.swapCursor(null); 
				} else {
					// swapCursor leaves the previous cursor open; cursors delivered here are
					// closed by the loader.
					mAdapter.swapCursor(data); 						
					if(mConnErrorRL!=null)
						mConnErrorRL.setVisibility(View.INVISIBLE);
					if(mBodyRL!=null)
						mBodyRL.setVisibility(View.VISIBLE);
					mRefreshableView.setNoData(false);
				}
			}			
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {	
			mAdapter.swapCursor(null); // 清空原cursor数据
		}

	}

	/**
	 * 异步读取数据给listview赋值
	 */
	public class LoadDataTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits 300 ms off the main thread; the load begins in onPostExecute.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A fragment that left its activity during the delay loads nothing.
			if (getActivity() == null)
				return;
			// 防止重复初始化
			synchronized (mDataLoaded) {
				// The loader starts and initData runs at most once per fragment, however many
				// LoadDataTask instances finish.
				if(!mDataLoaded) {
					mDataLoaded = true;
					// initLoader runs first, so the first query is already requested when the
					// subclass hook runs.
					getLoaderManager().initLoader(0, null, mLoader);
					initData();
				}
			}
			
			super.onPostExecute(result);
		}
	}
}
