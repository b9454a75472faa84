/*
 * A ViewPager that can advance itself on a timer and keeps its parent from taking its swipes.
 * setAutoFlip stores the delay and schedules autoFlipTask on the view's Handler. Each run moves
 * one page forward, wrapping from the last page to the first. It skips the move while a finger is
 * moving on the pager, but still reschedules itself. Detaching from the window removes the pending
 * task, which stops the loop.
 */
package cn.com.valneren.tlab.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class LoopViewPager extends ViewPager {

	private boolean isTouch;
	private Handler handler = new Handler();
	private int delayMillions;

	private Runnable autoFlipTask = new Runnable() {

		@Override
		public void run() {
			// Removing pending copies before reposting leaves only one copy of this task queued
			// after each run.
			handler.removeCallbacks(this);
			if (delayMillions > 0 && !isTouch) {
				int index = getCurrentItem();
				if (index == getAdapter().getCount() - 1) {
					index = 0;
				} else {
					index++;
				}
				setCurrentItem(index, true);
			}
			handler.postDelayed(autoFlipTask, delayMillions);
		}
	};

	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(autoFlipTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// On touch down the parent is told not to intercept, so an enclosing scroll
				// container does not take the swipe; touch up gives interception back to the
				// parent.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				isTouch = false;
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				isTouch = true;
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setAutoFlip(int delayMillions) {
		this.delayMillions = delayMillions;
		handler.postDelayed(autoFlipTask, delayMillions);
	}
}
