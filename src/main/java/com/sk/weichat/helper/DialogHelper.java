/*
 * Keeps at most one progress dialog in a static field: showing one first dismisses any current
 * one, and dismissing clears the field, so a second dismiss call does nothing.
 */
package com.sk.weichat.helper;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sk.weichat.R;

public class DialogHelper {
    private static ProgressDialog mProgressDialog;

    public static void showDefaulteMessageProgressDialog(Activity activity) {
        dismissProgressDialog();
        mProgressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.please_wait));
    }

    public static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
