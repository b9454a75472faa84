/*
 * Shows a paged carousel of hot coupons with a row of dots under it. A caller builds a
 * CustomAdapter from Intents and a page size and passes it to setAdapter. setAdapter wraps it for
 * the LoopViewPager, adds one dot per page and turns on auto flipping for more than three pages.
 * For each page, CustomPagerAdapter copies that page's Intent extras into a CustomFragment's
 * arguments, and the fragment fills up to three coupon slots. A listener set in init moves the
 * selected dot and wraps the pager between its ends.
 */
package cn.com.valneren.tlab.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.menu.coupon.CouponDetailActivity;
import cn.com.valneren.tlab.menu.coupon.CouponLruImageCache;
import cn.com.valneren.tlab.ui.main.AeonApplication;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class CustomViewpager extends LinearLayout {
	private static final int DELAY_TIME = 2000;

	@Bind(R.id.viewpager)
	LoopViewPager viewpager;

	@Bind(R.id.viewpager_circle_layout)
	LinearLayout circleViewLayout;

	private List<ImageView> imageViews = new ArrayList<ImageView>();

	public CustomViewpager(Context context) {
		super(context);
		init();
	}

	public CustomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomViewpager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.view_custom_viewpager, this);
		ButterKnife.bind(this, root);
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Becomes true once the current gesture reaches settling, meaning the pager is moving
			// to a page; a drag that ends without settling leaves it false.
			private boolean isScrolled;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				for (ImageView view : imageViews) {
					view.setSelected(false);
				}
				// There is one dot per page from setAdapter, so position indexes imageViews directly.
				imageViews.get(position).setSelected(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					// idle
					case ViewPager.SCROLL_STATE_IDLE: {
						// A drag that ends at an edge without settling makes the pager jump,
						// without animation, to the opposite end. With 4 pages, such a drag on
						// page 3 lands on page 0, and on page 0 it lands on page 3. Auto flips
						// settle, so they skip both branches.
						if (viewpager.getCurrentItem() == viewpager.getAdapter().getCount() - 1 && !isScrolled) {
							viewpager.setCurrentItem(0, false);
						} else if (viewpager.getCurrentItem() == 0 && !isScrolled) {
							viewpager.setCurrentItem(viewpager.getAdapter().getCount() - 1, false);
						}
						break;
					}
					// dragging
					case ViewPager.SCROLL_STATE_DRAGGING: {
						isScrolled = false;
						break;
					}
					// settling
					case ViewPager.SCROLL_STATE_SETTLING:
						isScrolled = true;
						break;
					default:
						break;
				}
			}
		});
	}

	public void setAdapter(FragmentManager fm, Context context, CustomAdapter adapter) {
		CustomPagerAdapter pagerAdapter = new CustomPagerAdapter(fm, context, adapter);
		viewpager.setAdapter(pagerAdapter);
		int count = adapter.getPageCount();
		if (count > 0) {
			if (count > 3) {
				viewpager.setAutoFlip(5000);
			}

			// Clearing both the list and the layout first keeps imageViews in step with the shown
			// dots when setAdapter is called again.
			imageViews.clear();
			circleViewLayout.removeAllViews();
			// Converts 5 dp to pixels; at density 2.0 this gives a 10 px margin on every side of
			// each dot.
			int margin = (int) getMarginPixel(5);
			for (int i = 0; i < count; i++) {
				ImageView img = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(margin, margin, margin, margin);
				img.setLayoutParams(params);
				img.setBackgroundResource(R.drawable.circle);
				imageViews.add(img);
				circleViewLayout.addView(img);
			}
			imageViews.get(0).setSelected(true);
		}
	}

	private float getMarginPixel(int dp) {
		return getResources().getDisplayMetrics().density * dp;
	}

	/**
	 * Makes a new CustomFragment for each pager position. As a FragmentStatePagerAdapter, it may
	 * destroy off-screen pages and calls getItem again when they are needed.
	 */
	private static class CustomPagerAdapter extends FragmentStatePagerAdapter {
		private CustomAdapter adapter;
		private Context context;

		public CustomPagerAdapter(FragmentManager fm, Context context, CustomAdapter adapter) {
			super(fm);
			this.adapter = adapter;
			this.context = context;
		}

		@Override
		public Fragment getItem(int i) {
			// Instantiate a new fragment.
			Fragment fragment = Fragment.instantiate(context, CustomFragment.class.getName());
			// Pass this page's coupon extras as arguments
			Bundle bundle = new Bundle();
			// For several pages, getData returns pageSize Intents; for at most one page, it
			// returns the whole list. EXTRA_SIZE records how many extras Bundles were stored.
			List<Intent> data = adapter.getData(i);
			for (int j = 0; j < data.size(); j++) {
				bundle.putBundle(CustomFragment.EXTRA_PREFIX + j, data.get(j).getExtras());
			}
			bundle.putInt(CustomFragment.EXTRA_SIZE, data.size());
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// Reports one page when CustomAdapter has none, so the pager still shows one fragment;
			// getData then gives an empty list and all three slots become placeholders.
			return adapter.getPageCount() == 0 ? 1 : adapter.getPageCount();
		}
	}

	/**
	 * Shows up to three coupons. onCreate reads them from the arguments in the order getItem wrote
	 * them, and onViewCreated fills one slot per coupon.
	 */
	public static class CustomFragment extends Fragment {
		public final static String EXTRA_PREFIX = "extraData";
		public final static String EXTRA_SIZE = "extraSize";
		public final static String COUPONS_SUB_PATH = "Coupons/Images/";
		private List<Bundle> datas;

		@Bind({ R.id.hotcoupon_icon1, R.id.hotcoupon_icon2, R.id.hotcoupon_icon3 })
		List<NetworkImageView> imageViews;

		@Bind({ R.id.hotcoupon_origin1, R.id.hotcoupon_origin2, R.id.hotcoupon_origin3 })
		List<TextView> originView;

		@Bind({ R.id.hotcoupon_discount1, R.id.hotcoupon_discount2, R.id.hotcoupon_discount3 })
		List<TextView> discountView;

		@Bind({ R.id.hotcoupon_layout1, R.id.hotcoupon_layout2, R.id.hotcoupon_layout3 })
		List<View> hotCouponLayout;

		private int dataSize;

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Rebuilds the list from the keys EXTRA_PREFIX + 0 up to EXTRA_SIZE − 1; a missing
			// EXTRA_SIZE reads as 0 and gives an empty list.
			dataSize = getArguments().getInt(EXTRA_SIZE);
			datas = new ArrayList<Bundle>(dataSize);
			for (int i = 0; i < dataSize; i++) {
				datas.add(getArguments().getBundle(EXTRA_PREFIX + i));
			}
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_hotcoupon, container, false);
			ButterKnife.bind(this, view);
			return view;
		}

		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			// dataSize must not exceed three, the number of views in each bound list.
			for (int i = 0; i < dataSize; i++) {
				hotCouponLayout.get(i).setVisibility(View.VISIBLE);
				final Bundle data = datas.get(i);
				String imagePath = data.getString("imagePathList");
				NetworkImageView imageView = imageViews.get(i);
				imageView.setDefaultImageResId(R.drawable.coupon_default);
				// A blank or missing path keeps the default image. Otherwise the URL is the app's
				// HTTP root with "api/" removed, then the image path, then imagePath with every
				// "." replaced by the image suffix.
				if (imagePath != null && imagePath.trim().length() > 0) {
					AeonApplication app = (AeonApplication) getActivity().getApplicationContext();
					String imageURL = app.getHTTPRootURL().replace("api/", "") + app.getImagePath();
					CouponLruImageCache lruImageCache = CouponLruImageCache.instance(getActivity(), COUPONS_SUB_PATH);
					ImageLoader imageLoader = new ImageLoader(app.getReqQueue(), lruImageCache);
					imageView.setImageUrl(imageURL + imagePath.replace(".", app.getImageSuffix()), imageLoader);
				}

				TextView discountPriceView = discountView.get(i);
				String strDiscountPriceDisplay = data.getString("DiscountPriceDisplay");
				if (strDiscountPriceDisplay != null) {
					discountPriceView.setText(strDiscountPriceDisplay);
				}

				TextView originPriceView = originView.get(i);
				String strOriginalPriceDisplay = data.getString("OriginalPriceDisplay");
				if (strOriginalPriceDisplay != null) {
					originPriceView.setText(strOriginalPriceDisplay);
					// ORing in the strike-through flag crosses out the original price and keeps
					// the view's other paint flags.
					originPriceView.setPaintFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}

				// data is final and declared inside the loop, so each listener opens
				// CouponDetailActivity with its own slot's extras.
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
						intent.putExtras(data);
						getActivity().startActivity(intent);
					}
				});
			}
			// Slots from dataSize up to three stay visible with the used image. Their prices are
			// INVISIBLE, which hides them but keeps their space; with dataSize 1, slots 1 and 2
			// are filled this way.
			for (int i = dataSize; i < 3; i++) {
				hotCouponLayout.get(i).setVisibility(View.VISIBLE);
				NetworkImageView imageView = imageViews.get(i);
				imageView.setDefaultImageResId(R.drawable.hotcoupon_used);

				TextView discountPriceView = discountView.get(i);
				discountPriceView.setText("default");
				discountPriceView.setVisibility(View.INVISIBLE);

				TextView originPriceView = originView.get(i);
				originPriceView.setText("default");
				originPriceView.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Splits a list of Intents into pages of pageSize items; a null list counts as zero items.
	 */
	public static class CustomAdapter {
		private List<Intent> items;
		private int pageSize;
		private int count;

		public CustomAdapter(List<Intent> items, int pageSize) {
			this.items = items;
			this.pageSize = pageSize;
			if (items != null) {
				this.count = items.size();
			}
		}

		public int getPageCount() {
			// Rounds up: 7 items with pageSize 3 give ceil(7 / 3) = 3 pages, and 0 items give 0
			// pages.
			return (int) Math.ceil((float) count / (float) pageSize);
		}

		public int getCount() {
			return count;
		}

		public List<Intent> getData(int position) {
			List<Intent> result;
			// With at most one page, the whole list is returned, possibly shorter than pageSize; a
			// null list as an empty one.
			if (getPageCount() <= 1) {
				result = items != null ? items : new ArrayList<Intent>();
			} else {
				// Starts at the page's first item and wraps to the start of the list past its end,
				// so each page holds pageSize items. With 7 items and pageSize 3, page 2 returns
				// items 6, 0 and 1.
				position = position * pageSize;
				result = new ArrayList<Intent>(pageSize);
				for (int i = 0; i < pageSize; i++) {
					if (position >= count) {
						position = position % count;
					}
					result.add(items.get(position));
					position++;
				}
			}
			return result;
		}
	}

}
