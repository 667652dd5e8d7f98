/*
 * Declares a single callback that passes a TCSAppAction to its implementer.
 */
package com.soltatix.soltatix.home;

import com.teltevan.pfapi.TCSAppAction;

public interface MenuItemClickListener {

    void itemClickedWithAction(TCSAppAction action);
}
