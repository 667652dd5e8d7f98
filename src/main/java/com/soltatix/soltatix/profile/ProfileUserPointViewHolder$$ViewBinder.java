/*
 * Copies three TextViews from a row's view tree into a ProfileUserPointViewHolder, and clears them
 * again on unbind. The holder's constructor runs this through ButterKnife.bind, so each row layout
 * must contain the date, points and point_description ids.
 */
package com.soltatix.soltatix.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.soltatix.soltatix.R;

public class ProfileUserPointViewHolder$$ViewBinder<T extends ProfileUserPointViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails with the quoted field description if its id is absent, and castView gives
   * the view its field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.points, "field 'points'");
    target.points = finder.castView(view, R.id.points, "field 'points'");
    view = finder.findRequiredView(source, R.id.point_description, "field 'point_description'");
    target.point_description = finder.castView(view, R.id.point_description, "field 'point_description'");
  }

  /**
   * Nulling the fields drops the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.date = null;
    target.points = null;
    target.point_description = null;
  }
}
