/*
 * Keeps at most one static, non-cancelable, indeterminate progress dialog: showDialog first
 * dismisses any earlier one and then shows a new one, and cancelDialog dismisses it and clears the
 * field, so extra calls do nothing.
 */
package com.pelvevex.libs.custom;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One modal progress dialog at a time. cancelDialog may be called from any thread.
 */
@SuppressWarnings("deprecation")
public class LoadingDialog {
    private static ProgressDialog mDialog;

    public static void showDialog(Activity activity) {
        cancelDialog();
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage("Loading...");
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public static void cancelDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
