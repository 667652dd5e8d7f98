/*
 * Fills LeaderboardViewHolder's rank, name and points TextViews. bind finds each view by id in the
 * row view, using findRequiredView, which fails when a view is absent. It then casts each view to
 * TextView.
 */
package com.soltatix.soltatix.leaderboard;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.soltatix.soltatix.R;

public class LeaderboardViewHolder$$ViewBinder<T extends LeaderboardViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userRank, "field 'userRank'");
    target.userRank = finder.castView(view, R.id.userRank, "field 'userRank'");
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = finder.castView(view, R.id.userName, "field 'userName'");
    view = finder.findRequiredView(source, R.id.totalPoints, "field 'totalPoints'");
    target.totalPoints = finder.castView(view, R.id.totalPoints, "field 'totalPoints'");
  }

  /**
   * Clears all three fields so the holder no longer references its row's views.
   */
  @Override public void unbind(T target) {
    target.userRank = null;
    target.userName = null;
    target.totalPoints = null;
  }
}
