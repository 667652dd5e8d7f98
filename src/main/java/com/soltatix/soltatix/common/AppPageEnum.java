package com.soltatix.soltatix.common;

import com.soltatix.soltatix.R;

/**
 * The pages the launcher switches between, each with the title of its menu item.
 */
public enum AppPageEnum {
    LEADERBOARD(R.string.page_leaderboard),
    EDIT_PROFILE(R.string.page_edit_profile),
    POINTS_HISTORY(R.string.page_points_history),
    VR_VIDEO(R.string.page_vr_video),
    AR(R.string.page_ar),
    LIVE_PLAYER(R.string.page_live_player);

    public final int titleId;

    AppPageEnum(int titleId) {
        this.titleId = titleId;
    }
}
