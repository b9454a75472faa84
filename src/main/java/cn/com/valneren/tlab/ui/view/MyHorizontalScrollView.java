/*
 * Shows adapter items as a row of equal-width children inside a LinearLayout and scrolls them
 * endlessly by moving a child from one end of the row to the other. setAdapter binds the first few
 * items. Finger drags (onTouchEvent) and timed auto play (the runnable, via loadNext) then call
 * loadNextImg or loadPreImg. Those methods move a child across, rebind its holder to the next or
 * previous adapter position with wrap-around, and reset the scroll offset. mCurrentIndex and
 * mFristIndex track the positions at the two ends, and each shift reports mFristIndex to the
 * OnItemChangeListener.
 */
package cn.com.valneren.tlab.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import java.util.HashMap;
import java.util.Map;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private static final String TAG = "MyHorizontalScrollView";
    /**
     * Extra children beyond one screen's span, so content is already laid out past the visible
     * edge; with span 3, up to 5 children exist.
     */
    private static final int OFFSET = 2;
    /**
     * Static, so one Handler is shared by every instance; each instance removes and posts only its
     * own runnable.
     */
    private static Handler handler = new Handler();
    private LinearLayout mContainer;
    private int mCountOneScreen;
    private int mChildWidth;
    /**
     * Adapter position bound to the last child; the next recycled view is bound to the position
     * after it.
     */
    private int mCurrentIndex;
    /**
     * Adapter position shown by the first child; it is reported to the listener, and auto play
     * uses it to find the page end.
     */
    private int mFristIndex;
    private RecyclerView.Adapter mAdapter;
    private int span;
    private OnItemChangeListener itemChangeListener;
    private boolean isFingureTouch;
    private OverScroller smoothScroller;
    /**
     * -1 means auto play is off; any other value is the delay in milliseconds between flips.
     */
    private int delayMills = -1;
    private Runnable autoFlipRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending copy of this runnable, so only the one reposted below stays
            // queued even if startAutoFlip was called more than once.
            handler.removeCallbacks(this);
            if (delayMills != -1) {
                if (!isFingureTouch) {
                    // End of the current page. Example: span 3 and mFristIndex 4 give (4/3+1)*3 =
                    // 6, so the loop calls loadNext twice; from a page start such as 3, it calls
                    // loadNext three times and reaches 6.
                    int pageIndex = (mFristIndex / span + 1) * span;
                    for (int i = mFristIndex; i < pageIndex; i++) {
                        loadNext();
                    }
                }
                handler.postDelayed(this, delayMills);
            }
        }
    };
    /**
     * Maps each child view to the holder that created it, so a view moved to the other end is
     * rebound instead of being inflated again.
     */
    private Map<View, RecyclerView.ViewHolder> mViewPos = new HashMap<>();

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        smoothScroller = new OverScroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mContainer = (LinearLayout) getChildAt(0);
    }

    @Override
    public void computeScroll() {
        if (smoothScroller.computeScrollOffset()) {
            scrollTo(smoothScroller.getCurrX(), smoothScroller.getCurrY());
            invalidate();
        }
        super.computeScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoFlipRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (delayMills != -1) {
            handler.removeCallbacks(autoFlipRunnable);
            handler.postDelayed(autoFlipRunnable, delayMills);
        }
    }

    @TargetApi(14)
    private void loadNext() {
        // Starts from offset 0 and animates one child width forward, then loadNextImg recycles the
        // first child.
        setScrollX(0);
        smoothScrollBy(mChildWidth, 0);
        loadNextImg();
    }

    private void loadNextImg() {
        if (mAdapter.getItemCount() > span) {
            // Reset to 0 before the first child is removed, so the child that sat one width in now
            // starts at the left edge without a visible jump.
            scrollTo(0, 0);
            View oldView = mContainer.getChildAt(0);
            mContainer.removeViewAt(0);
            RecyclerView.ViewHolder holder = mViewPos.get(oldView);
            // 将数据重新绑定
            mCurrentIndex++;
            if (mCurrentIndex == mAdapter.getItemCount()) {
                // 如果到了据尾则从据头再来
                mCurrentIndex = 0;
            }
            if (holder == null) {
                holder = mAdapter.createViewHolder(mContainer, 1);
            }
            mAdapter.onBindViewHolder(holder, mCurrentIndex);
            View view = holder.itemView;
            mContainer.addView(view);
            mViewPos.put(view, holder);
            mFristIndex++;
            // The first index wraps on its own, when it passes the end itself.
            if (mFristIndex == mAdapter.getItemCount()) {
                mFristIndex = 0;
            }
            onItemChange(mFristIndex);
        }
    }

    // 如果已经向左滚动到头了
    protected void loadPreImg() {
        if (mAdapter.getItemCount() > span) {
            // Takes the last child, which is the one furthest out of view when the user drags
            // toward the start.
            int oldViewPos = mContainer.getChildCount() - 1;
            View oldView = mContainer.getChildAt(oldViewPos);
            RecyclerView.ViewHolder holder = mViewPos.get(oldView);
            mContainer.removeViewAt(oldViewPos); // 移除

            if (holder == null) {
                holder = mAdapter.createViewHolder(mContainer, 1);
            }

            mCurrentIndex--;
            mFristIndex--;
            // Each index wraps to the last adapter position when it drops below 0.
            if (mCurrentIndex == -1) {
                mCurrentIndex = mAdapter.getItemCount() - 1;
            }
            if (mFristIndex == -1) {
                mFristIndex = mAdapter.getItemCount() - 1;
            }
            // The new front view shows the item before the old first one.
            mAdapter.onBindViewHolder(holder, mFristIndex);
            View view = holder.itemView;
            mViewPos.put(view, holder);
            mContainer.addView(view, 0);
            // Shifts by one child width so the old first child stays where it was on screen after
            // the new one is inserted in front of it. This also lifts scrollX off 0, so the next
            // move does not prepend again at once.
            scrollTo(mChildWidth, 0);
            onItemChange(mFristIndex);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter, int span) {
        mAdapter = adapter;
        this.span = span;
        // Children = min(item count, span + OFFSET): with span 3, 10 items build 5 children and 2
        // items build 2.
        if(adapter.getItemCount() < span + OFFSET) {
            mCountOneScreen = adapter.getItemCount();
        } else {
            mCountOneScreen = span + OFFSET;
        }
        initFirstScreenChildren(mCountOneScreen);
    }

    /*
     * 因为要实现循环滚动，所以在初始化第一个屏幕的时候要向mContainer中添加一些子view，这些子view的宽度之和要大于屏幕宽度
     */
    public void initFirstScreenChildren(int countOneScreen) {
        mContainer = (LinearLayout) getChildAt(0);
        mContainer.removeAllViews();
        mViewPos.clear();
        // Each child is one span-th of the screen width, e.g. 1080 px / 3 = 360 px; the scroll
        // thresholds in onTouchEvent use this value.
        mChildWidth = getContext().getResources().getDisplayMetrics().widthPixels / span;
        for (int i = 0; i < countOneScreen; i++) {
            RecyclerView.ViewHolder holder = mAdapter.createViewHolder(mContainer, 1);
            mAdapter.onBindViewHolder(holder, i);
            View view = holder.itemView;
            mContainer.addView(view);
            mViewPos.put(view, holder);
            mCurrentIndex = i;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isFingureTouch = true;
                requestDisallowInterceptTouchEvent(true);// 请求不允许parentview拦截
                break;
            case MotionEvent.ACTION_UP:
                isFingureTouch = false;
                requestDisallowInterceptTouchEvent(false);// parentview处理ontouchevent
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int scrollx = getScrollX();
                // Once a full child width has been scrolled, the first child moves to the end; at
                // offset 0, the last child moves to the front. Both keep scrollX within
                // 0..mChildWidth when there are more items than span.
                if (scrollx >= mChildWidth) {
                    loadNextImg();  // 实现无限轮播
                }
                if (scrollx == 0) {
                    loadPreImg(); // 实现无限逆序轮播
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onItemChange(int pos) {
        if (itemChangeListener != null) {
            itemChangeListener.onChange(pos);
        }
    }

    public void startAutoFlip(int delayMills) {
        this.delayMills = delayMills;
        handler.postDelayed(autoFlipRunnable, delayMills);
    }

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    public interface OnItemChangeListener {
        void onChange(int firstPos);
    }

    public void setItemChangeListener(OnItemChangeListener itemChangeListener) {
        this.itemChangeListener = itemChangeListener;
    }
}
