/*
 * Binds the hot coupon page's image view and its two price text views by id into the fragment's
 * fields, each lookup failing with the field's name if the id is missing. unbind clears the same
 * three fields.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;

public class HotCouponFragment$$ViewBinder<T extends cn.com.valneren.tlab.menu.coupon.HotCouponFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hotcoupon_icon, "field 'couponIconView'");
    target.couponIconView = finder.castView(view, R.id.hotcoupon_icon, "field 'couponIconView'");
    view = finder.findRequiredView(source, R.id.hotcoupon_origin, "field 'oriPriceView'");
    target.oriPriceView = finder.castView(view, R.id.hotcoupon_origin, "field 'oriPriceView'");
    view = finder.findRequiredView(source, R.id.hotcoupon_discount, "field 'discountPriceView'");
    target.discountPriceView = finder.castView(view, R.id.hotcoupon_discount, "field 'discountPriceView'");
  }

  /**
   * Clears the view fields so the fragment keeps no reference to views it no longer shows.
   */
  @Override
  public void unbind(T target) {
    target.couponIconView = null;
    target.oriPriceView = null;
    target.discountPriceView = null;
  }
}
