// Stand-in for the SafeDK runtime's notification bridge (stubs/: the real runtime can't be had here).
package com.safedk.android.internal.partials;

import android.app.Notification;
import android.app.NotificationManager;

public class GoogleCloudMessagingNotificationsBridge {
    public static void notificationManagerNotify(NotificationManager manager, String tag, int id,
            Notification notification) {
        manager.notify(tag, id, notification);
    }
}
