/*
 * Cancel has no listener and only closes the dialog; OK passes the dialog, cast from
 * DialogInterface, together with the shown text, so one callback can serve several texts.
 */
package com.sk.weichat.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUitl {
    /**
     * Asks to confirm the given text; OK hands the dialog and the text to the callback.
     */
    public static void showSimpleDialog(Context context, final String text, final SimpleCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An AlertDialog closes by itself after a button click, so the callback
                        // does not need to dismiss it.
                        callback.onConfirmClick((Dialog) dialog, text);
                    }
                })
                .show();
    }

    public interface SimpleCallback {
        void onConfirmClick(Dialog dialog, String text);
    }
}
