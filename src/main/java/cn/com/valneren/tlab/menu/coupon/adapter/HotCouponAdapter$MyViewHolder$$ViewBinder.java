/*
 * Wires a HotCouponAdapter.MyViewHolder to its item views. bind finds the icon, original-price and
 * discount-price views in the source, throws if any is missing, and casts each into its holder
 * field. unbind nulls all three fields.
 */
package cn.com.valneren.tlab.menu.coupon.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;

import com.android.volley.toolbox.NetworkImageView;

public class HotCouponAdapter$MyViewHolder$$ViewBinder<T extends HotCouponAdapter.MyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name goes into the error message raised when this view is absent or has the
    // wrong type.
    view = finder.findRequiredView(source, R.id.hotcoupon_icon, "field 'couponIconView'");
    target.couponIconView = finder.castView(view, R.id.hotcoupon_icon, "field 'couponIconView'");
    view = finder.findRequiredView(source, R.id.hotcoupon_origin, "field 'oriPriceView'");
    target.oriPriceView = finder.castView(view, R.id.hotcoupon_origin, "field 'oriPriceView'");
    view = finder.findRequiredView(source, R.id.hotcoupon_discount, "field 'discountPriceView'");
    target.discountPriceView = finder.castView(view, R.id.hotcoupon_discount, "field 'discountPriceView'");
  }

  @Override public void unbind(T target) {
    target.couponIconView = null;
    target.oriPriceView = null;
    target.discountPriceView = null;
  }
}
