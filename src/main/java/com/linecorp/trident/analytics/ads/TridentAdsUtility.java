/*
 * Reads the advertising identifier and whether ad tracking is enabled from the Google Play
 * services advertising-ID service, by writing and reading Parcels on a raw binder. Both getters
 * hold one shared lock, refuse the main thread, get the binder from getBinder and send one
 * transaction. getBinder binds once and waits up to 500 ms for onServiceConnected to store the
 * binder in a static field; later calls reuse it until onServiceDisconnected clears it. A null
 * binder, the main thread and caught exceptions all give "" or false.
 */
package com.linecorp.trident.analytics.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class TridentAdsUtility {
  private static final String TAG = TridentAdsUtility.class.getSimpleName();
  private static final String AD_INTERFACE_NAME =
      "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
  private static final String GOOGLE_GMS_PACKAGE = "com.google.android.gms";
  private static final String GOOGLE_GMS_INTENT =
      "com.google.android.gms.ads.identifier.service.START";
  
  /**
   * Volatile because the connection callbacks write it on the main thread while the getters read
   * it on a worker thread.
   */
  private static volatile IBinder binder;
  private static Object object = new Object();
  
  private static AdvertisingConnection connection = new AdvertisingConnection();
  
  public static String getASIdentifier(Context ctx) {
    synchronized (object) {
      // The bind callback arrives on the main looper, so waiting for it from that thread could
      // never succeed.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        Log.e(TAG, "Can't be triggered in main thread");
        return "";
      }
      try {
        IBinder binder = getBinder(ctx);
        if (binder == null) {
          return "";
        }
        
        Parcel dataInput = Parcel.obtain();
        Parcel dataOutput = Parcel.obtain();
        try {
          dataInput.writeInterfaceToken(AD_INTERFACE_NAME);
          getBinder(ctx).transact(1, dataInput, dataOutput, 0);
          // Rethrows an exception the service wrote into the reply; the catch below turns it into
          // "".
          dataOutput.readException();
          return dataOutput.readString();
        } finally {
          dataOutput.recycle();
          dataInput.recycle();
        }
      } catch (Exception e) {
        Log.e(TAG, "" + e);
        e.printStackTrace();
        return "";
      }
    }
  }
  
  public static boolean getASIdentifierEnabled(Context ctx) {
    synchronized (object) {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        Log.e(TAG, "Can't be triggered in main thread");
        return false;
      }
      try {
        IBinder binder = getBinder(ctx);
        if (binder == null) {
          return false;
        }
        
        Parcel dataInput = Parcel.obtain();
        Parcel dataOutput = Parcel.obtain();
        try {
          dataInput.writeInterfaceToken(AD_INTERFACE_NAME);
          dataInput.writeInt(1);
          getBinder(ctx).transact(2, dataInput, dataOutput, 0);
          dataOutput.readException();
          // The service reports whether tracking is limited; enabled is the opposite.
          return 0 == dataOutput.readInt();
        } finally {
          dataOutput.recycle();
          dataInput.recycle();
        }
      } catch (Exception e) {
        Log.e(TAG, "" + e);
        e.printStackTrace();
        return false;
      }
    }
  }
  
  /**
   * Runs under the caller's lock. If the service connects after 200 ms, tryAcquire returns true
   * and the freshly stored binder comes back. If bindService fails or no callback arrives within
   * 500 ms, the result is null.
   */
  private static IBinder getBinder(Context ctx) {
    if (binder != null) {
      return binder;
    }
    
    Intent intent = new Intent(GOOGLE_GMS_INTENT);
    intent.setPackage(GOOGLE_GMS_PACKAGE);
    try {
      if (ctx.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
        if (connection.getSemaphore() != null
            && connection.getSemaphore().tryAcquire(500, TimeUnit.MILLISECONDS)) {
          return binder;
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "" + e);
      e.printStackTrace();
      return null;
    }
    return null;
  }
  
  private static final class AdvertisingConnection implements ServiceConnection {
    /**
     * It starts with zero permits, so tryAcquire blocks until onServiceConnected releases one.
     */
    private static Semaphore semaphore = new Semaphore(0);
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      binder = service;
      semaphore.release();
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
      // With the field cleared, the next getBinder call binds again.
      binder = null;
    }
    
    public Semaphore getSemaphore() {
      return semaphore;
    }
  }
  
}
