// Stand-in for the SafeDK runtime's thread bridge (stubs/: the real runtime can't be had here).
package com.safedk.android.internal.partials;

import android.os.AsyncTask;

public class GoogleCloudMessagingThreadBridge {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static AsyncTask asyncTaskExecute(AsyncTask task, Object[] params) {
        return task.execute(params);
    }
}
