/*
 * ButterKnife binder that finds the pager and dot-row views in the inflated layout, casts them
 * into MyViewpager's fields, and clears both fields in unbind.
 */
package cn.com.valneren.tlab.ui.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.valneren.tlab.R;

// Generated code from Butter Knife. Do not modify!
public class MyViewpager$$ViewBinder<T extends MyViewpager> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookup: a layout without this id makes binding fail, and the description string
    // names the field.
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
