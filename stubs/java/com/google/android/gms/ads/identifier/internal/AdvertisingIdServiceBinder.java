// Stand-in for Play services' advertising-ID service (stubs/: Play services can't be had here).
package com.google.android.gms.ads.identifier.internal;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public class AdvertisingIdServiceBinder extends Binder {
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Each binder makes its own random ID, so separate binders report different IDs, unlike the
     * single advertising ID a device keeps.
     */
    private final String advertisingId = UUID.randomUUID().toString();
    private volatile boolean limitAdTracking;

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setLimitAdTracking(boolean limit) {
        limitAdTracking = limit;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1: // getId()
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeString(advertisingId);
                return true;
            case 2: // isLimitAdTrackingEnabled(boolean)
                data.enforceInterface(DESCRIPTOR);
                data.readInt();
                reply.writeNoException();
                reply.writeInt(limitAdTracking ? 1 : 0);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
