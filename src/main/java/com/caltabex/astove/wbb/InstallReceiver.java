/*
 * Forwards each received context and intent unchanged to the inherited onReceive, adding no
 * handling of its own.
 */
package com.caltabex.astove.wbb;

import android.content.Context;
import android.content.Intent;

import com.caltabex.plugins.appsflyer.AppsflyerInstallReceiver;

public class InstallReceiver extends AppsflyerInstallReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
