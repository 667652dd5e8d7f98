/*
 * Holds one points row for a RecyclerView; the constructor calls ButterKnife.bind, which fills the
 * three fields through the generated binder.
 */
package com.soltatix.soltatix.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.soltatix.soltatix.R;

public class ProfileUserPointViewHolder extends RecyclerView.ViewHolder {

    /**
     * Not private, so the binder in this package can assign it.
     */
    @Bind(R.id.date) protected TextView date;
    @Bind(R.id.points) protected TextView points;
    @Bind(R.id.point_description) protected TextView point_description;

    public ProfileUserPointViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }
}
