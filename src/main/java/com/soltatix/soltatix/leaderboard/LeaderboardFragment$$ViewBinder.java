/*
 * Fills LeaderboardFragment's recycler view and progress container fields. bind finds each view by
 * id in the source, using findRequiredView, which fails when a view is absent. It then casts each
 * view to the field's type.
 */
package com.soltatix.soltatix.leaderboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.soltatix.soltatix.R;

public class LeaderboardFragment$$ViewBinder<T extends LeaderboardFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.leaderboard_recycler_view, "field 'leaderboardRecyclerView'");
    target.leaderboardRecyclerView = finder.castView(view, R.id.leaderboard_recycler_view, "field 'leaderboardRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress_container, "field 'progressContainer'");
    target.progressContainer = finder.castView(view, R.id.progress_container, "field 'progressContainer'");
  }

  /**
   * Clears both fields so the fragment no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.leaderboardRecyclerView = null;
    target.progressContainer = null;
  }
}
