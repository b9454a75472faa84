/*
 * Turns a button into a countdown. A click first runs the outside listener. Then, if a length in
 * milliseconds is set, the button is disabled while a java.util.Timer posts a tick to the Handler
 * every 1000 ms. Each tick shows the whole seconds left plus mTextAfter and subtracts 1000. Once
 * the remainder drops below zero, the tick restores mTextBefore and stops the timer. onDestroy
 * saves the remainder and the wall-clock time, and a later onCreate on the same object uses them
 * to resume.
 */
package cn.com.valneren.tlab.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimeButton extends Button implements View.OnClickListener {
	/**
	 * Countdown length in milliseconds; zero means a click starts no countdown, and the end of
	 * each countdown sets it back to zero.
	 */
	private long mCountDown = 0;
	private String mTextBefore = "发送短信验证码";
	private String mTextAfter = "秒后重试";
	private Timer mTimer;
	private TimerTask mTimerTask;
	private long mTime;
	private OnClickListener mOnclickListener;
	private final String TIME = "time";
	private final String CTIME = "ctime";
	Map<String, Long> mTimeMap = new HashMap<String, Long>();

	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		public void handleMessage(Message msg) {
			// With a length of 3000, the click and the immediate first tick both show 3, then 2
			// and 1 follow. The fourth tick writes 0, sees -1000 and at once restores mTextBefore,
			// so 0 never stays on screen.
			TimeButton.this.setText(mTime / 1000 + mTextAfter);
			mTime -= 1000;
			if (mTime < 0) {
				TimeButton.this.setEnabled(true);
				TimeButton.this.setText(mTextBefore);
				mCountDown = 0;
				clearTimer();
			}
		};
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public TimeButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	/**
	 * 初始化Timer
	 */
	private void initTimer() {
		mTime = mCountDown;
		// A fresh Timer and TimerTask are made each time, because java.util.Timer refuses to
		// schedule a task that was already scheduled or cancelled.
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				han.sendEmptyMessage(1);
			}
		};
	}

	/**
	 * 清除Timer的方法
	 */
	private void clearTimer() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
		// a tick the timer thread already posted would otherwise show the countdown again
		han.removeMessages(1);
	}

	/**
	 * 强制停止
	 */
	public void stopTimer() {
		this.setEnabled(true);
		TimeButton.this.setText(mTextBefore);
		mCountDown = 0;
		// Below zero, as at the countdown's end, so onDestroy saves no time for onCreate to resume.
		mTime = -1;
		clearTimer();
	}

	public void setOnClickListener(OnClickListener onclickListener) {
		// The constructors pass this to the superclass so that clicks reach onClick; any other
		// listener is kept and run from onClick before the countdown starts.
		if (onclickListener instanceof TimeButton) {
			super.setOnClickListener(onclickListener);
		} else {
			this.mOnclickListener = onclickListener;
		}

	}

	@Override
	public void onClick(View v) {
		if (mOnclickListener != null) {
			mOnclickListener.onClick(v);
		}
		if (mCountDown != 0) {
			initTimer();
			this.setText(mTime / 1000 + mTextAfter);
			this.setEnabled(false);
			mTimer.schedule(mTimerTask, 0, 1000);
		}
	}

	public void onDestroy() {
		if (mTimeMap == null) {
			mTimeMap = new HashMap<String, Long>();
		}
		mTimeMap.put(TIME, mTime);
		mTimeMap.put(CTIME, System.currentTimeMillis());
		clearTimer();
	}

	public void onCreate(Bundle bundle) {
		if (mTimeMap != null && mTimeMap.size() > 0) {
			// Example: with 30000 saved and recreation 10000 ms later, 10000 - 30000 = -20000, so
			// the countdown resumes at 20000. After 40000 ms the result is positive and nothing
			// resumes.
			long time = System.currentTimeMillis() - mTimeMap.get(CTIME) - mTimeMap.get(TIME);
			mTimeMap.clear();
			if (time <= 0) {
				initTimer();
				mTime = Math.abs(time);
				mTimer.schedule(mTimerTask, 0, 1000);
				this.setText(mTime / 1000 + mTextAfter);
				this.setEnabled(false);
			}
		}
	}

	public TimeButton setTextBefore(String text) {
		mTextBefore = text;
		this.setText(mTextBefore);
		return this;
	}

	public TimeButton setTextAfter(String text) {
		mTextAfter = text;
		return this;
	}

	public TimeButton setCountDown(long time) {
		mCountDown = time;
		return this;
	}
}
