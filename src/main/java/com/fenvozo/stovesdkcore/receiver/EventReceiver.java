/*
 * Acts only on broadcasts whose event_type extra is "PUSH". It resolves the app's launcher intent,
 * copies push_id and pid across, URL-decodes link_url, and starts the activity.
 * FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context has no task of its own.
 */
package com.fenvozo.stovesdkcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.net.URLDecoder;

/**
 * Receives the tap on a push notification and opens the app with the push's extras.
 */
public class EventReceiver extends BroadcastReceiver {
    private static final String TAG = EventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant keeps a missing event_type, which reads as null, from
        // throwing.
        if (!"PUSH".equals(intent.getStringExtra("event_type"))) {
            return;
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            StoveLogger.e(TAG, "no launch intent for " + context.getPackageName());
            return;
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("push_id", intent.getStringExtra("push_id"));
        launchIntent.putExtra("pid", intent.getStringExtra("pid"));
        String linkUrl = intent.getStringExtra("link_url");
        if (linkUrl != null) {
            // URLDecoder.decode throws on a malformed escape such as "%zz". The link is then left
            // out, but the app still opens with the other extras.
            try {
                // StoveGcmReceiver sends the link URL-encoded.
                launchIntent.putExtra("link_url", URLDecoder.decode(linkUrl, "UTF-8"));
            } catch (Exception e) {
                StoveLogger.e(TAG, "bad link_url: " + linkUrl);
            }
        }
        context.startActivity(launchIntent);
    }
}
