/*
 * Small working replacement for the SlidingMenu library's SlidingMenu: a view holding the content
 * and a menu (the "behind" view) on its left side, over the content and short of the right edge by
 * the behind offset. showMenu() makes the menu visible, showContent() hides it; each change of
 * state calls the opened or closed listener, posted to the main thread as at the end of a slide.
 * There is no dragging, shadow or fade: those setters are accepted and do nothing.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mContent;
    private final FrameLayout mBehind;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnOpenedListener mOnOpenedListener;
    private OnClosedListener mOnClosedListener;

    private final Runnable mOpened = new Runnable() {
        @Override
        public void run() {
            if (mOnOpenedListener != null)
                mOnOpenedListener.onOpened();
        }
    };

    private final Runnable mClosed = new Runnable() {
        @Override
        public void run() {
            if (mOnClosedListener != null)
                mOnClosedListener.onClosed();
        }
    };

    public SlidingMenu(Context context) {
        super(context);
        mContent = new FrameLayout(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.GONE);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts the view in the content, in place of the former one. */
    public void setContent(View view) {
        mContent.removeAllViews();
        mContent.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts the view in the menu, in place of the former one. */
    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Only LEFT is laid out. */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float fadeDegree) {
    }

    /** The width of content left uncovered at the right while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
        params.rightMargin = getResources().getDimensionPixelSize(resId);
        mBehind.setLayoutParams(params);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mBehind.getVisibility() == View.VISIBLE;
    }

    public void showMenu() {
        if (!isMenuShowing()) {
            mBehind.setVisibility(View.VISIBLE);
            mHandler.post(mOpened);
        }
    }

    public void showContent() {
        if (isMenuShowing()) {
            mBehind.setVisibility(View.GONE);
            mHandler.post(mClosed);
        }
    }
}
