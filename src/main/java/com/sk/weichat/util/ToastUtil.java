/*
 * Short toasts that do nothing for a null context, so callbacks that arrive after a fragment
 * detaches skip the message; showErrorNet is another name for showNetError.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.widget.Toast;

import com.sk.weichat.R;

public class ToastUtil {
    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showNetError(Context context) {
        if (context != null) {
            showToast(context, context.getString(R.string.net_exception));
        }
    }

    public static void showErrorNet(Context context) {
        showNetError(context);
    }
}
