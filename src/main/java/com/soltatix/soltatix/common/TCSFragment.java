package com.soltatix.soltatix.common;

import android.support.v4.app.Fragment;

import com.teltevan.pfapi.views.TCSSkin;

/**
 * Base of the app's fragments: each applies the selected skin to its own views.
 */
public abstract class TCSFragment extends Fragment {

    public abstract void customizeViews(TCSSkin skinTemplate);
}
