// Stand-in for Fabric (stubs/: the service can't be had here); keeps the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private final Context context;
    private final Object[] kits;

    private Fabric(Context context, Object[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        singleton = new Fabric(context, kits);
        return singleton;
    }

    /** The instance that the last with() call made, or null. */
    public static Fabric getInstance() {
        return singleton;
    }

    public Context getContext() {
        return context;
    }

    public Object[] getKits() {
        return kits;
    }
}
