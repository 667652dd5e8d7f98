/*
 * Implementers supply a Context and receive each TCSAppAction passed to them.
 */
package com.teltevan.pfapi.utilites;

import android.content.Context;

import com.teltevan.pfapi.TCSAppAction;

public interface TCSAppActionDelegate {
    public Context getContextForMessage();
    public void didReceiveAppAction(TCSAppAction action);
}
