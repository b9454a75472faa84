/*
 * Fills CustomFragment's four view lists from its hot coupon layout, with three views per list.
 * Each list holds the views for ids 1, 2 and 3 in that order, so index i in every list refers to
 * the same coupon slot. onViewCreated relies on this when it pairs icon, prices and layout by one
 * index. Every id is required, and a missing one makes the lookup fail. unbind sets all four lists
 * back to null.
 */
package cn.com.valneren.tlab.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;

import com.android.volley.toolbox.NetworkImageView;

public class CustomViewpager$CustomFragment$$ViewBinder<T extends CustomViewpager.CustomFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each view that is found is cast straight to the list's element type, so an id bound to a
    // different view class fails here with a ClassCastException.
    target.imageViews = ButterKnife.Finder.listOf(
      (NetworkImageView) finder.findRequiredView(source, R.id.hotcoupon_icon1, "field 'imageViews'"),
      (NetworkImageView) finder.findRequiredView(source, R.id.hotcoupon_icon2, "field 'imageViews'"),
      (NetworkImageView) finder.findRequiredView(source, R.id.hotcoupon_icon3, "field 'imageViews'")
    );
    target.originView = ButterKnife.Finder.listOf(
      (TextView) finder.findRequiredView(source, R.id.hotcoupon_origin1, "field 'originView'"),
      (TextView) finder.findRequiredView(source, R.id.hotcoupon_origin2, "field 'originView'"),
      (TextView) finder.findRequiredView(source, R.id.hotcoupon_origin3, "field 'originView'")
    );
    target.discountView = ButterKnife.Finder.listOf(
      (TextView) finder.findRequiredView(source, R.id.hotcoupon_discount1, "field 'discountView'"),
      (TextView) finder.findRequiredView(source, R.id.hotcoupon_discount2, "field 'discountView'"),
      (TextView) finder.findRequiredView(source, R.id.hotcoupon_discount3, "field 'discountView'")
    );
    target.hotCouponLayout = ButterKnife.Finder.listOf(
      (View) finder.findRequiredView(source, R.id.hotcoupon_layout1, "field 'hotCouponLayout'"),
      (View) finder.findRequiredView(source, R.id.hotcoupon_layout2, "field 'hotCouponLayout'"),
      (View) finder.findRequiredView(source, R.id.hotcoupon_layout3, "field 'hotCouponLayout'")
    );
  }

  @Override public void unbind(T target) {
    target.imageViews = null;
    target.originView = null;
    target.discountView = null;
    target.hotCouponLayout = null;
  }
}
