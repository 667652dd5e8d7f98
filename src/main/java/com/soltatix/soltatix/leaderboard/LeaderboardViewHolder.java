package com.soltatix.soltatix.leaderboard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soltatix.soltatix.R;

/**
 * The type Leaderboard view holder.
 * Holds the Views for a leaderboard row within the RecyclerView
 */
public class LeaderboardViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.userName)
    protected TextView userName;
    @Bind(R.id.totalPoints)
    protected TextView totalPoints;
    @Bind(R.id.userRank)
    protected TextView userRank;

    /**
     * Instantiates a new Leaderboard view holder.
     *
     * @param itemView the item view
     */
    public LeaderboardViewHolder(View itemView) {
        super(itemView);
        // Binds the three text views from itemView, so the row layout must contain the userName,
        // totalPoints and userRank ids.
        ButterKnife.bind(this, itemView);

    }

}
