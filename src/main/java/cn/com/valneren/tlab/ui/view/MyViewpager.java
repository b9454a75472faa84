/*
 * Combines a MyHorizontalScrollView that shows three items per screen with a row of dot
 * indicators, one dot per group of three items. init inflates the layout, binds the two views and
 * listens for first-item changes to select the matching dot. setAdapter hands the adapter to the
 * pager, starts auto play when there is more than one screen of items, and rebuilds the dots.
 */
package cn.com.valneren.tlab.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义ViewPager
 */
public class MyViewpager extends LinearLayout {

    private static final int DELAY_TIME = 2000;

    @Bind(R.id.viewpager)
    MyHorizontalScrollView viewpager;

    @Bind(R.id.viewpager_circle_layout)
    LinearLayout circleViewLayout;

    /**
     * Dots in page order; a dot's index equals its page number.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    public MyViewpager(Context context) {
        super(context);
        init();
    }

    public MyViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyViewpager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_my_viewpager, this);
        ButterKnife.bind(this, view);

        viewpager.setItemChangeListener(new MyHorizontalScrollView.OnItemChangeListener() {

            // Starts at 0, matching the dot that setAdapter selects first.
            private int lastPage;

            @Override
            public void onChange(int firstPos) {
                // Three items per page, matching the span passed in setAdapter; e.g. first
                // position 7 gives page 2.
                int page = firstPos / 3;
                if (lastPage != page) {
                    lastPage = page;
                    // Skips pages that have no dot, such as before setAdapter has built the dots.
                    if (page < imageViews.size()) {
                        for (ImageView imageView : imageViews) {
                            imageView.setSelected(false);
                        }
                        imageViews.get(page).setSelected(true);
                    }
                }
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        viewpager.setAdapter(adapter, 3);

        int count = adapter.getItemCount();
        if (count > 0) {
            // Auto play runs only when there is more than one screen of items, and it flips every
            // 5000 ms.
            if (count > 3) {
                viewpager.startAutoFlip(5000);
            }

            imageViews.clear();
            circleViewLayout.removeAllViews();

            // One dot per started page: 7 items give ceil(7/3) = 3 dots.
            int circleImageSize = (int) Math.ceil(Float.valueOf(count) / 3);
            int margin = (int) getMarginPixel(5);
            for (int i = 0; i < circleImageSize; i++) {
                ImageView img = new ImageView(getContext());
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                img.setLayoutParams(params);
                img.setBackgroundResource(R.drawable.circle);
                imageViews.add(img);
                circleViewLayout.addView(img);
            }
            // count > 0 guarantees at least one dot exists here.
            imageViews.get(0).setSelected(true);
        }
    }

    /**
     * 把尺寸转化为像素值
     */
    private float getMarginPixel(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // dp times density, e.g. 5 dp at density 2 gives 10 px.
        return metrics.density * dp;
    }
}
