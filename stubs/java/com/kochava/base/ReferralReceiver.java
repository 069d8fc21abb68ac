// Stand-in for Kochava's install-referrer receiver (stubs/: an attribution service, not rebuilt here).
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {
    private static String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
    }

    /** The referrer of the last broadcast received, or null. */
    public static String getReferrer() {
        return referrer;
    }
}
