/*
 * Nothing is cached: every call reads the default shared preferences again. A changed base URL or
 * token therefore takes effect on the next getConfig or getSelfStatus call, and each getConfig
 * call builds a new AppConfig.
 */
package com.sk.weichat.ui.base;

import android.content.Context;

import com.sk.weichat.AppConfig;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.UserStatus;
import com.sk.weichat.util.PreferenceUtils;

/**
 * The signed-in user, the session's access token and the server's URLs. Signing in leaves the user
 * and the token in the preferences under the keys below; the API base URL is a preference too,
 * defaulting to R.string.api_url.
 */
public class CoreManager {
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_NICK_NAME = "nickName";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    public static final String KEY_API_URL = "apiUrl";

    private final Context mContext;

    public CoreManager(Context context) {
        // The application context is kept, not the activity's, so a CoreManager can outlive the
        // screen that made it.
        mContext = context.getApplicationContext();
    }

    /**
     * Static so that code without a CoreManager can build the URLs from any Context.
     */
    public static AppConfig requireConfig(Context context) {
        return new AppConfig(PreferenceUtils.getString(context, KEY_API_URL, context.getString(R.string.api_url)));
    }

    public AppConfig getConfig() {
        return requireConfig(mContext);
    }

    public User getSelf() {
        // Either value is null when its key is unset, for example before sign-in.
        return new User(PreferenceUtils.getString(mContext, KEY_USER_ID, null), PreferenceUtils.getString(mContext, KEY_NICK_NAME, null));
    }

    public UserStatus getSelfStatus() {
        return new UserStatus(PreferenceUtils.getString(mContext, KEY_ACCESS_TOKEN, null));
    }
}
