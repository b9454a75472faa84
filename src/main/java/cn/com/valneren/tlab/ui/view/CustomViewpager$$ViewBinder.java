/*
 * Connects CustomViewpager's pager field and dot layout field to views in its inflated layout.
 * bind requires each id to be present and casts it to the field's type, and unbind sets both
 * fields back to null so the target drops the views.
 */
package cn.com.valneren.tlab.ui.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;

public class CustomViewpager$$ViewBinder<T extends CustomViewpager> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.viewpager_circle_layout, "field 'circleViewLayout'");
    target.circleViewLayout = finder.castView(view, R.id.viewpager_circle_layout, "field 'circleViewLayout'");
  }

  @Override public void unbind(T target) {
    target.viewpager = null;
    target.circleViewLayout = null;
  }
}
