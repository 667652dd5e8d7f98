package com.soltatix.soltatix.common;

import android.app.Dialog;
import android.content.Context;

import com.teltevan.pfapi.views.TCSSkin;

/**
 * Base of the app's dialogs: each applies the selected skin to its own views.
 */
public abstract class TCSDialog extends Dialog {

    public TCSDialog(Context context) {
        super(context);
    }

    public abstract void customizeViews(TCSSkin skinTemplate);
}
