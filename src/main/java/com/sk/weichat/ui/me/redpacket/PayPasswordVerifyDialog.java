/*
 * The caller sets action, money and the listener before show(), because onCreate reads them into
 * the views only once; money is shown through money_format. A TextWatcher on the field waits until
 * the text reaches full length, then closes the dialog and passes the text to the listener.
 */
package com.sk.weichat.ui.me.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;

/**
 * Shows what is paid and how much, and takes the pay password; once all its digits are typed the
 * dialog closes and hands the password on.
 */
public class PayPasswordVerifyDialog extends Dialog {
    /**
     * Shared with ChangePayPasswordActivity, which accepts only passwords of exactly this length,
     * so every password it sets can be typed here.
     */
    public static final int PASSWORD_LENGTH = 6;

    private String action;
    private String money;
    private OnInputFinishListener onInputFinishListener;

    public PayPasswordVerifyDialog(Context context) {
        super(context);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        onInputFinishListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_password);
        ((TextView) findViewById(R.id.tv_action)).setText(action);
        ((TextView) findViewById(R.id.tv_money)).setText(getContext().getString(R.string.money_format, money));
        ((EditText) findViewById(R.id.et_password)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The test is equality, not at least: at 5 characters nothing happens, and at 6
                // the dialog completes.
                if (s.length() == PASSWORD_LENGTH) {
                    // Dismissed before the listener runs, so whatever the listener opens appears
                    // over a dialog that is already closed.
                    dismiss();
                    onInputFinishListener.onInputFinish(s.toString());
                }
            }
        });
    }

    /**
     * Receives the plain typed text; any hashing is left to the caller.
     */
    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }
}
