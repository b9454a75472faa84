/*
 * Wires a CategoryAdapter.ViewHolder to its row views. bind looks up the category_img and
 * category_name views in the source and throws if either is missing, then casts each into
 * imageView or nameView. unbind sets both fields back to null so the holder no longer references
 * those views.
 */
package cn.com.valneren.tlab.menu.coupon.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;

import com.android.volley.toolbox.NetworkImageView;

public class CategoryAdapter$ViewHolder$$ViewBinder<T extends CategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_img, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.category_img, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.category_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.category_name, "field 'nameView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
  }
}
