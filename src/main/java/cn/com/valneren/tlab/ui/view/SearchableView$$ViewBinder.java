/*
 * ButterKnife binder that sets SearchableView's input and clear-button fields and forwards clicks
 * on the clear button and the searchable_shopcart button to onClearBtnClick and onSearchBtnClick.
 * unbind sets the two fields to null.
 */
package cn.com.valneren.tlab.ui.view;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.valneren.tlab.R;

// Generated code from Butter Knife. Do not modify!
public class SearchableView$$ViewBinder<T extends SearchableView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchable_input, "field 'inputView'");
    target.inputView = finder.castView(view, R.id.searchable_input, "field 'inputView'");
    view = finder.findRequiredView(source, R.id.searchable_clear, "field 'clearInputView' and method 'onClearBtnClick'");
    // No cast is needed because the field's type is plain View.
    target.clearInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClearBtnClick(p0);
      }
    });
    // This view is bound only for its click handler, so no field holds it.
    view = finder.findRequiredView(source, R.id.searchable_shopcart, "method 'onSearchBtnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearchBtnClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.inputView = null;
    target.clearInputView = null;
  }
}
