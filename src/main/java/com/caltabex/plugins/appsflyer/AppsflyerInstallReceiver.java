package com.caltabex.plugins.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppsflyerInstallReceiver extends BroadcastReceiver {

    // Hands the install referrer broadcast on to AppsFlyer's own receiver.
    @Override
    public void onReceive(Context context, Intent intent) {
        new com.appsflyer.SingleInstallBroadcastReceiver().onReceive(context, intent);
    }
}
