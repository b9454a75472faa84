/*
 * Connects six view fields of CategoryCouponActivity to views in a layout and later clears them.
 * bind takes each view id from the source through the Finder as a required view, casts it to the
 * field's type and stores it on the target. unbind sets the same six fields to null so the target
 * stops holding those views. bind has to run before the activity reads any of these fields.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;

public class CategoryCouponActivity$$ViewBinder<T extends CategoryCouponActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_serial, "field 'serialView'");
    target.serialView = finder.castView(view, R.id.category_serial, "field 'serialView'");
    view = finder.findRequiredView(source, R.id.category_name, "field 'categoryNameView'");
    target.categoryNameView = finder.castView(view, R.id.category_name, "field 'categoryNameView'");
    view = finder.findRequiredView(source, R.id.category_name_divider, "field 'categoryNameDivider'");
    target.categoryNameDivider = finder.castView(view, R.id.category_name_divider, "field 'categoryNameDivider'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    // This is the platform id android.R.id.empty, not the app's own R, so the layout must use that
    // id for the empty-list view.
    view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.emptyView = finder.castView(view, android.R.id.empty, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.searchable_title, "field 'searchableView'");
    target.searchableView = finder.castView(view, R.id.searchable_title, "field 'searchableView'");
  }

  /**
   * It touches only the target's fields and does no view lookup.
   */
  @Override public void unbind(T target) {
    target.serialView = null;
    target.categoryNameView = null;
    target.categoryNameDivider = null;
    target.listView = null;
    target.emptyView = null;
    target.searchableView = null;
  }
}
