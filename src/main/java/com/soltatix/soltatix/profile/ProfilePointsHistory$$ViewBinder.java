/*
 * Binds and releases the three view fields of ProfilePointsHistory for ButterKnife. Each id is
 * looked up with findRequiredView, so a missing view fails at bind time. unbind nulls exactly the
 * fields that bind sets, so the two methods must change together.
 */
package com.soltatix.soltatix.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.soltatix.soltatix.R;

public class ProfilePointsHistory$$ViewBinder<T extends ProfilePointsHistory> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_name, "field 'profile_name'");
    target.profile_name = finder.castView(view, R.id.profile_name, "field 'profile_name'");
    view = finder.findRequiredView(source, R.id.image_user, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_user, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.points_recycler_view, "field 'pointsRecyclerView'");
    target.pointsRecyclerView = finder.castView(view, R.id.points_recycler_view, "field 'pointsRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.profile_name = null;
    target.imageView = null;
    target.pointsRecyclerView = null;
  }
}
