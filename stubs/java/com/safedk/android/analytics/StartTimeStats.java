// Stand-in for the SafeDK runtime's start-time statistics (stubs/: the real runtime can't be had here).
package com.safedk.android.analytics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class StartTimeStats {
    private static final StartTimeStats instance = new StartTimeStats();

    private final Map<String, String> sdkOfKey = new HashMap<>();
    private final Map<String, Long> startedAt = new HashMap<>();
    private final Map<String, Long> durations = new HashMap<>();

    public static StartTimeStats getInstance() {
        return instance;
    }

    public synchronized void startMeasure(String sdkPackage, String key) {
        sdkOfKey.put(key, sdkPackage);
        startedAt.put(key, SystemClock.elapsedRealtime());
    }

    /** A stop under a key that was never started is ignored. */
    public synchronized void stopMeasure(String key) {
        Long start = startedAt.remove(key);
        if (start != null) {
            durations.put(key, SystemClock.elapsedRealtime() - start);
        }
    }

    /** The SDK of a measure started and stopped under this key, or null. */
    public synchronized String getMeasuredSDK(String key) {
        return durations.containsKey(key) ? sdkOfKey.get(key) : null;
    }

    public synchronized void clear() {
        sdkOfKey.clear();
        startedAt.clear();
        durations.clear();
    }
}
