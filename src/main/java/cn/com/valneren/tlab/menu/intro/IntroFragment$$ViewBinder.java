/*
 * Connects IntroFragment's layout to its code: bind finds the version label and both share buttons
 * in the given source, stores the label in the fragment and routes each button's click to the
 * matching fragment method through a debouncing listener; unbind clears only the label field.
 */
package cn.com.valneren.tlab.menu.intro;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.valneren.tlab.R;

public class IntroFragment$$ViewBinder<T extends cn.com.valneren.tlab.menu.intro.IntroFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup, so a layout without this id fails here during binding instead of leaving
    // a null field.
    view = finder.findRequiredView(source, R.id.versionnum, "field 'mVersionNum'");
    target.mVersionNum = finder.castView(view, R.id.versionnum, "field 'mVersionNum'");
    view = finder.findRequiredView(source, R.id.share_friends, "method 'onShareFriendsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareFriendsClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.share_moment, "method 'onShareMomentClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareMomentClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.mVersionNum = null;
  }
}
