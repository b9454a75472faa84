/*
 * Fills the four view fields of CategoryActivity by id from the given source. findRequiredView
 * raises an error naming the field when a view is missing, and castView converts each view to its
 * field's type. unbind sets all four fields back to null so the views can be released.
 */
package cn.com.valneren.tlab.menu.coupon;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;

public class CategoryActivity$$ViewBinder<T extends cn.com.valneren.tlab.menu.coupon.CategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_list, "field 'categoryList'");
    target.categoryList = finder.castView(view, R.id.category_list, "field 'categoryList'");
    view = finder.findRequiredView(source, R.id.category_name, "field 'categoryNameView'");
    target.categoryNameView = finder.castView(view, R.id.category_name, "field 'categoryNameView'");
    view = finder.findRequiredView(source, R.id.searchable_title, "field 'searchableView'");
    target.searchableView = finder.castView(view, R.id.searchable_title, "field 'searchableView'");
    // The empty view uses the framework id android.R.id.empty, not an app id.
    view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.emptyView = finder.castView(view, android.R.id.empty, "field 'emptyView'");
  }

  @Override public void unbind(T target) {
    target.categoryList = null;
    target.categoryNameView = null;
    target.searchableView = null;
    target.emptyView = null;
  }
}
