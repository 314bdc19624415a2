/*
 * The button runs one chain of checks: the length, then the match, then one request. Only a reply
 * with result code 1 writes the flag, shows success and closes the screen. Any failure keeps the
 * screen open with the typed text.
 */
package com.sk.weichat.ui.me.redpacket;

import android.os.Bundle;
import android.widget.EditText;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okio.ByteString;

/**
 * Sets the pay password: typed twice, sent to the server as its MD5, then flagged as set in the
 * preferences under "isPayPasswordSet" + userId.
 */
public class ChangePayPasswordActivity extends BaseActivity {
    private EditText passwordEdit;
    private EditText passwordAgainEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_password);
        passwordEdit = findViewById(R.id.et_pay_password);
        passwordAgainEdit = findViewById(R.id.et_pay_password_again);
        findViewById(R.id.btn_sure).setOnClickListener(v -> setPayPassword());
    }

    private void setPayPassword() {
        String password = passwordEdit.getText().toString();
        // The length must equal PayPasswordVerifyDialog.PASSWORD_LENGTH, 6, so a password set here
        // can be typed into the verify dialog, which reacts at exactly that many characters.
        if (password.length() != PayPasswordVerifyDialog.PASSWORD_LENGTH) {
            ToastUtil.showToast(this, getString(R.string.pay_password_length));
            return;
        }
        // Compared exactly, with no trimming, so a trailing space in one field makes the two
        // differ.
        if (!password.equals(passwordAgainEdit.getText().toString())) {
            ToastUtil.showToast(this, getString(R.string.pay_password_mismatch));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The hex of the MD5 of the UTF-8 bytes, always 32 lowercase hex characters whatever the
        // password.
        params.put("payPassword", ByteString.encodeUtf8(password).md5().hex());
        HttpUtils.get().url(coreManager.getConfig().SET_PAY_PASSWORD)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        if (result.getResultCode() == 1) {
                            // Keyed by user id, so each account on the device has its own flag;
                            // for user 42 the key is isPayPasswordSet42.
                            PreferenceUtils.putBoolean(mContext, "isPayPasswordSet" + coreManager.getSelf().getUserId(), true);
                            ToastUtil.showToast(mContext, getString(R.string.success));
                            finish();
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }
}
