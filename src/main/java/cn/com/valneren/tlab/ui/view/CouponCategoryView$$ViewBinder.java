/*
 * Connects CouponCategoryView's three fields to views in its inflated layout. bind looks up each
 * id in source, requires it to exist, casts it to the field's type and assigns it. unbind clears
 * the same three fields so the target no longer holds the views.
 */
package cn.com.valneren.tlab.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;

public class CouponCategoryView$$ViewBinder<T extends CouponCategoryView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is missing, findRequiredView fails, and the quoted field name appears in its
    // message.
    view = finder.findRequiredView(source, R.id.category_icon, "field 'categoryIconView'");
    target.categoryIconView = finder.castView(view, R.id.category_icon, "field 'categoryIconView'");
    view = finder.findRequiredView(source, R.id.category_desc, "field 'categoryDescView'");
    target.categoryDescView = finder.castView(view, R.id.category_desc, "field 'categoryDescView'");
    view = finder.findRequiredView(source, R.id.category_name, "field 'categoryNameView'");
    target.categoryNameView = finder.castView(view, R.id.category_name, "field 'categoryNameView'");
  }

  @Override public void unbind(T target) {
    target.categoryIconView = null;
    target.categoryDescView = null;
    target.categoryNameView = null;
  }
}
