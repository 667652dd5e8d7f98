/*
 * Declares a single callback that passes an AppPageEnum value to its implementer.
 */
package com.soltatix.soltatix.home;

import com.soltatix.soltatix.common.AppPageEnum;

public interface ChangeFragmentListener {

    void changeFragment(AppPageEnum appPage);
}
