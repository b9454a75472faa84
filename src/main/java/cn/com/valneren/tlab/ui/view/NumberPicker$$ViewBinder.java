/*
 * ButterKnife binder that sets NumberPicker's number text field and forwards taps on the minus and
 * plus buttons to onMinusClick and onAddClick. unbind clears only the text field and leaves the
 * click listeners on the views.
 */
package cn.com.valneren.tlab.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.valneren.tlab.R;

// Generated code from Butter Knife. Do not modify!
public class NumberPicker$$ViewBinder<T extends NumberPicker> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.number_container, "field 'numberContainerView'");
    target.numberContainerView = finder.castView(view, R.id.number_container, "field 'numberContainerView'");
    // Required lookup; if the view is missing, the description string names the method this view
    // serves.
    view = finder.findRequiredView(source, R.id.number_minus, "method 'onMinusClick'");
    // Debounced listener, so a click that arrives right after another is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMinusClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.number_add, "method 'onAddClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.numberContainerView = null;
  }
}
