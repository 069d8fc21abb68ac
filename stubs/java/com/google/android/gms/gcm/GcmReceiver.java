// Stand-in for Google Cloud Messaging's receiver (stubs/: Play services can't be had here).
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GcmReceiver extends BroadcastReceiver {
    /** Every push that reached this receiver, in order. */
    public static final List<Intent> received = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}
