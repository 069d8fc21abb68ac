package com.fenvozo.stovesdkcore.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class S {
    /**
     * Returns 0 when the app has no drawable of that name.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
