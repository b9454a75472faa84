/*
 * Binds the coupon main screen's views into the fragment's fields and wires its category taps.
 * bind looks up each required view by id in the source, casts it into the matching target field,
 * and gives each of the three category tiles a debouncing click listener that hands the tapped
 * view, cast to CouponCategoryView, to the fragment's onCategoryItemClicked. unbind clears the
 * same five fields afterwards.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.valneren.tlab.R;
import cn.com.valneren.tlab.ui.view.CouponCategoryView;

public class CouponMainFragment$$ViewBinder<T extends cn.com.valneren.tlab.menu.coupon.CouponMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the field when the id is absent from the
    // layout, so every one of these ids must exist in the inflated view.
    view = finder.findRequiredView(source, R.id.hot_coupon_viewpager, "field 'hotCouponPager'");
    target.hotCouponPager = finder.castView(view, R.id.hot_coupon_viewpager, "field 'hotCouponPager'");
    view = finder.findRequiredView(source, R.id.category_food, "field 'categoryFoodView' and method 'onCategoryItemClicked'");
    target.categoryFoodView = finder.castView(view, R.id.category_food, "field 'categoryFoodView'");
    // ButterKnife's debouncing listener ignores further clicks until it has been re-enabled on the
    // main thread, so a rapid double tap on a tile opens the category only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam converts the clicked View to CouponCategoryView and reports the listener and
        // method parameter positions if that cast fails.
        target.onCategoryItemClicked(
          finder.<CouponCategoryView>castParam(p0, "doClick", 0, "onCategoryItemClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.category_family, "field 'categoryFamilyView' and method 'onCategoryItemClicked'");
    target.categoryFamilyView = finder.castView(view, R.id.category_family, "field 'categoryFamilyView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCategoryItemClicked(
          finder.<CouponCategoryView>castParam(p0, "doClick", 0, "onCategoryItemClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.category_fashion, "field 'categoryFashionView' and method 'onCategoryItemClicked'");
    target.categoryFashionView = finder.castView(view, R.id.category_fashion, "field 'categoryFashionView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCategoryItemClicked(
          finder.<CouponCategoryView>castParam(p0, "doClick", 0, "onCategoryItemClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.searchable_title, "field 'searchableView'");
    target.searchableView = finder.castView(view, R.id.searchable_title, "field 'searchableView'");
  }

  /**
   * Only the field references are cleared; the click listeners stay attached to the views
   * themselves.
   */
  @Override
  public void unbind(T target) {
    target.hotCouponPager = null;
    target.categoryFoodView = null;
    target.categoryFamilyView = null;
    target.categoryFashionView = null;
    target.searchableView = null;
  }
}
