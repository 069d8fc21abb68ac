// Stand-in for Crashlytics (stubs/: the crash-reporting service can't be had here).
package com.crashlytics.android;

public class Crashlytics {
}
