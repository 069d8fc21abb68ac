package com.caltabex.plugins.kochava;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KochavaInstallReceiver extends BroadcastReceiver {

    // Hands the install referrer broadcast on to Kochava's own receiver.
    @Override
    public void onReceive(Context context, Intent intent) {
        // A new instance is made per broadcast, so no state carries over between calls.
        new com.kochava.base.ReferralReceiver().onReceive(context, intent);
    }
}
