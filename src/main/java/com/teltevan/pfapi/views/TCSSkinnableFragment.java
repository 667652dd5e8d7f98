/*
 * Single method that receives the root View to apply a skin to.
 */
package com.teltevan.pfapi.views;

import android.view.View;

public interface TCSSkinnableFragment {
    void setSkin(View rootView);
}
