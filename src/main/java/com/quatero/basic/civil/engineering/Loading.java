package com.quatero.basic.civil.engineering;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The dialog shown while an interstitial comes up.
 */
public class Loading {

    private ProgressDialog dialog;

    public void showDialog(Activity activity) {
        // Each call makes a new dialog and drops the reference to the earlier one, so dismiss()
        // can then close only the newest.
        dialog = new ProgressDialog(activity);
        dialog.setTitle("Loading...");
        dialog.setMessage("Please Wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // Does nothing when no dialog is showing, since the ad listener calls it on every load.
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
