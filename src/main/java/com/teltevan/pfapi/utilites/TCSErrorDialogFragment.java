package com.teltevan.pfapi.utilites;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class TCSErrorDialogFragment extends DialogFragment {

    private Dialog mDialog;

    public TCSErrorDialogFragment() {
        super();
        mDialog = null;
    }

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns whatever was passed to setDialog, so set it before the fragment is shown. A
        // fragment that the system rebuilt (rotation, restored process) has none and shows nothing.
        if (mDialog == null) {
            setShowsDialog(false);
        }
        return mDialog;
    }
}
