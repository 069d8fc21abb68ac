package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's push settings, kept in its SharedPreferences.
 */
public class StoveShare {
    public static final String PREFS_NAME = "StoveShare";
    public static final String KEY_PUSH_EXPOSURE_TYPE = "push_exposure_type";
    public static final String KEY_PUSH_TOKEN = "push_token";

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "OVERLAP" makes every push replace the last one; null when never set.
     */
    public static String getPushExposureType(Context context) {
        return getPrefs(context).getString(KEY_PUSH_EXPOSURE_TYPE, null);
    }

    public static void setPushToken(Context context, String token) {
        getPrefs(context).edit().putString(KEY_PUSH_TOKEN, token).apply();
    }
}
