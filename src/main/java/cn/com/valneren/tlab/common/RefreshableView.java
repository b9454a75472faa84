/*
 * A state machine drives the header: dispatchTouchEvent watches every touch, starts a pull only
 * when the list is scrolled to the top and a listener is set, and moves the state between NONE,
 * PULL, RELEASE and REFRESHING. Every state change goes through updateHeader, which sets the
 * header's text, progress bar, visibility and height. Refreshing begins either from a release past
 * the refresh distance or from refreshingListView, and ends only when the owner calls
 * finishRefreshing. The layout must contain a ListView with id list_view, which is looked up in
 * onFinishInflate.
 */
package cn.com.valneren.tlab.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.valneren.tlab.R;

/**
 * 下拉刷新控件。纵向LinearLayout，在布局中包住一个ListView（list_view），
 * 并在它上方加一个头部（进度条、提示文字、上次更新时间）。
 * 列表在顶部时向下拖动显示头部，拖够距离后松手即开始刷新并回调onRefresh，
 * 调用finishRefreshing()后头部收起。
 * setNoData(true)时，不刷新的时候头部也一直显示，作为列表的状态提示
 * （提示文字和进度条由setHintText、setHintProgressBarVisibility指定）。
 */
public class RefreshableView extends LinearLayout {

	/**
	 * 下拉刷新的回调
	 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

	/**
	 * NONE is idle, PULL is dragging short of the refresh distance, RELEASE is dragging past it,
	 * REFRESHING lasts until finishRefreshing.
	 */
	private static final int STATUS_NONE = 0;
	private static final int STATUS_PULL = 1;
	private static final int STATUS_RELEASE = 2;
	private static final int STATUS_REFRESHING = 3;

	private View mHeader;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mUpdateTimeTextView;
	private ListView mListView;

	private PullToRefreshListener mListener;
	private int mStatus = STATUS_NONE;
	private boolean mNoData = false;

	// 不刷新时头部显示的提示
	private int mHintResId = R.string.list_loading;
	private int mHintProgressBarVisibility = View.VISIBLE;

	/**
	 * True from the move that passes the touch slop until the next up or cancel; while true, moves
	 * are consumed here and never reach the list.
	 */
	private boolean mPulling = false;
	private float mDownY;
	private int mTouchSlop;
	/**
	 * Minimum header height that arms a refresh: 60 dp in pixels, e.g. 120 px at density 2. The
	 * header grows by half the finger's travel, so the finger must move 240 px there.
	 */
	private int mRefreshDistance;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflated without attaching so it gets this LinearLayout's params, then inserted at index
		// 0 above the inflated children.
		mHeader = LayoutInflater.from(context).inflate(R.layout.view_refresh_header, this, false);
		mProgressBar = (ProgressBar) mHeader.findViewById(R.id.refresh_progress);
		mHintTextView = (TextView) mHeader.findViewById(R.id.refresh_hint);
		mUpdateTimeTextView = (TextView) mHeader.findViewById(R.id.refresh_update_time);
		// 头部在布局中的子视图之前
		addView(mHeader, 0);

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		// Starts in NONE with mNoData false, so the header begins hidden.
		updateHeader(0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Stays null without a list_view child; isListViewOnTop then returns false and a pull can
		// never start.
		mListView = (ListView) findViewById(R.id.list_view);
	}

	public void setOnRefreshListener(PullToRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * true：没有数据，不刷新时头部作为提示一直显示；false：不刷新时头部隐藏。
	 */
	public void setNoData(boolean noData) {
		mNoData = noData;
		// Applied at once only when idle; during a pull or refresh the next return to NONE picks
		// up the new value.
		if (mStatus == STATUS_NONE) {
			updateHeader(0);
		}
	}

	/**
	 * 开始刷新（显示头部并回调onRefresh）。已在刷新时不重复回调。
	 *
	 * @return 刷新正在进行时返回true；没有设定监听器时返回false，由调用方自己请求数据
	 */
	public boolean refreshingListView() {
		if (mStatus == STATUS_REFRESHING) {
			return true;
		}
		if (mListener == null) {
			return false;
		}
		startRefreshing();
		return true;
	}

	/**
	 * 刷新结束，收起头部（没有数据时保留状态提示）。
	 */
	public void finishRefreshing() {
		if (mStatus == STATUS_REFRESHING) {
			mStatus = STATUS_NONE;
			updateHeader(0);
		}
	}

	public void setUpdatTime(String updateTime) {
		if (updateTime == null || updateTime.length() == 0) {
			mUpdateTimeTextView.setVisibility(View.GONE);
		} else {
			mUpdateTimeTextView.setText(getContext().getString(R.string.format_refresh_update_time, updateTime));
			mUpdateTimeTextView.setVisibility(View.VISIBLE);
		}
	}

	public void setHintText(int resId) {
		mHintResId = resId;
		if (mStatus == STATUS_NONE) {
			updateHeader(0);
		}
	}

	public void setHintProgressBarVisibility(int visibility) {
		mHintProgressBarVisibility = visibility;
		if (mStatus == STATUS_NONE) {
			updateHeader(0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used, so the header growing and shifting this view's content does
			// not change the measured travel.
			mDownY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				// While the list cannot be pulled, the start point keeps following the finger, so
				// a pull measured later starts from where the list reached the top.
				if (mStatus == STATUS_REFRESHING || mListener == null || !isListViewOnTop()) {
					// 从列表回到顶部的位置开始计算下拉距离
					mDownY = ev.getRawY();
					break;
				}
				// Downward travel must pass the slop; e.g. slop 16, down at 500 and a move at 510
				// is still treated as a list scroll.
				if (ev.getRawY() - mDownY <= mTouchSlop) {
					break;
				}
				mPulling = true;
				// 取消列表自身的触摸处理（按下状态、点击）
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// A refresh started through refreshingListView during a pull keeps the header as it
			// is; moves are still consumed.
			if (mStatus != STATUS_REFRESHING) {
				// Half the finger's travel, clamped at 0 when the finger goes back above the
				// start; e.g. 300 px of travel gives a 150 px header.
				int distance = (int) ((ev.getRawY() - mDownY) / 2);
				if (distance < 0) {
					distance = 0;
				}
				mStatus = distance >= mRefreshDistance ? STATUS_RELEASE : STATUS_PULL;
				updateHeader(distance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// Only an up past the distance refreshes; a cancel, or an up while still in PULL,
				// collapses the header.
				if (mStatus == STATUS_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefreshing();
				} else if (mStatus != STATUS_REFRESHING) {
					mStatus = STATUS_NONE;
					updateHeader(0);
				}
				return true;
			}
			break;
		default:
			break;
		}
		// Down events and any moves that did not start a pull reach the list normally, so taps and
		// scrolls keep working.
		return super.dispatchTouchEvent(ev);
	}

	private void startRefreshing() {
		mStatus = STATUS_REFRESHING;
		updateHeader(0);
		// Both callers make sure a listener is set before getting here.
		mListener.onRefresh();
	}

	/**
	 * 列表为空，或第一行完整显示在顶部时为true。
	 */
	private boolean isListViewOnTop() {
		if (mListView == null) {
			return false;
		}
		// An empty list has no row to test and counts as being at the top.
		if (mListView.getChildCount() == 0) {
			return true;
		}
		// The first row must be adapter position 0 and its top must not be above the list's top
		// padding.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	/**
	 * 按当前状态设定头部的显示。pullDistance只在下拉中使用，为头部的高度。
	 */
	private void updateHeader(int pullDistance) {
		// REFRESHING and idle use WRAP_CONTENT; only the pull states size the header to the drag
		// distance.
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		switch (mStatus) {
		case STATUS_PULL:
		case STATUS_RELEASE:
			mHintTextView.setText(mStatus == STATUS_PULL ? R.string.refresh_pull_hint : R.string.refresh_release_hint);
			mProgressBar.setVisibility(View.GONE);
			mHeader.setVisibility(View.VISIBLE);
			height = pullDistance;
			break;
		case STATUS_REFRESHING:
			mHintTextView.setText(R.string.refresh_refreshing);
			mProgressBar.setVisibility(View.VISIBLE);
			mHeader.setVisibility(View.VISIBLE);
			break;
		default:
			mHintTextView.setText(mHintResId);
			mProgressBar.setVisibility(mHintProgressBarVisibility);
			mHeader.setVisibility(mNoData ? View.VISIBLE : View.GONE);
			break;
		}
		ViewGroup.LayoutParams params = mHeader.getLayoutParams();
		// Params are set only when the height changes, so identical moves do not request another
		// layout.
		if (params.height != height) {
			params.height = height;
			mHeader.setLayoutParams(params);
		}
	}
}
