/*
 * Shows one hot coupon page: the coupon image, the discounted price and the original price struck
 * through, all read from the fragment's arguments, which must be set before the view is created.
 * The image URL is built from application settings and loaded through a shared request queue and
 * an on-disk-backed coupon image cache. Tapping the page opens the coupon detail screen with the
 * same arguments bundle as its extras.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.ui.main.AeonApplication;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * 热点优惠券
 */
public class HotCouponFragment extends Fragment {
	/**
	 * Subfolder name handed to CouponLruImageCache.instance for storing coupon images.
	 */
	public final static String COUPONS_SUB_PATH = "Coupons/Images/";

	@Bind(R.id.hotcoupon_icon)
	NetworkImageView couponIconView;
	@Bind(R.id.hotcoupon_origin)
	TextView oriPriceView; // 原价
	@Bind(R.id.hotcoupon_discount)
	TextView discountPriceView; // 优惠价

	public HotCouponFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hot_coupon, container,
				false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// hotcoupon图片
		String imagePath = getArguments().getString("imagePathList");
		// A missing or blank path leaves the image view without a URL.
		if (imagePath != null && imagePath.trim().length() > 0) {
			AeonApplication mApp = (AeonApplication) getActivity()
					.getApplication();
			// Every "api/" in the HTTP root is removed before the image path is appended, so the
			// API root becomes the site root.
			String mImageURL = mApp.getHTTPRootURL().replace("api/", "")
					+ mApp.getImagePath();

			CouponLruImageCache lruImageCache = CouponLruImageCache
					.instance(getActivity(), COUPONS_SUB_PATH);
			// A new ImageLoader per page, but it shares the application's request queue and the
			// cached image store.
			ImageLoader mImageLoader = new ImageLoader(mApp.getReqQueue(),
					lruImageCache);
			couponIconView.setImageUrl(
					mImageURL
							+ imagePath.replace(".", mApp.getImageSuffix()),
					mImageLoader);
		}

		// 优惠价
		String strDiscountPriceDisplay = getArguments().getString(
				"DiscountPriceDisplay");
		// A missing price key leaves the view with its layout text.
		if (strDiscountPriceDisplay != null) {
			discountPriceView.setText(getString(R.string.coupon_discount_price)
					+ " ￥" + strDiscountPriceDisplay);
		}

		// 原价
		String strOriginalPriceDisplay = getArguments().getString(
				"OriginalPriceDisplay");
		if (strOriginalPriceDisplay != null) {
			oriPriceView.setText(getString(R.string.coupon_original_price)
					+ " ￥" + strOriginalPriceDisplay);
			// The strike-through flag is ORed in so the view's other paint flags are kept.
			oriPriceView.setPaintFlags(
					oriPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(),
						CouponDetailActivity.class);
				// The whole arguments bundle is forwarded, so the detail screen receives every
				// extra this page was created with.
				mIntent.putExtras(getArguments());
				getActivity()
				.startActivity(mIntent);
			}
		});
	}
}
