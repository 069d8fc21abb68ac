/*
 * Connects an Android activity to a native library. It keeps the current activity in a static
 * field, loads the native libraries named in the activity's manifest metadata, and forwards pause,
 * resume, trim-memory and activity-result events to native methods, but only while started is set.
 * setActivity must run before loadNativeModules and before the helpers that use the activity.
 * runOnUiThread(id) posts native work to the UI thread; with no activity it queues the work in
 * m_lostActions under m_mainActivityMutex, and onResume replays it. Private helpers report network
 * status, the Wi-Fi MAC address, the Android ID and the billing version as plain values.
 */
package com.linecorp.trident.android;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

/**
 * Simple native Android Java interface to Trident C++ library.
 */
public class TridentNative {
  private static final String TAG = TridentNative.class.getSimpleName();
  private static final String TRIDENT_LIB_KEY = "android.app.trident_lib";
  private static final String TRIDENT_DEPS_RES_ID_KEY = "android.app.trident_deps_resource_id";
  private static final String TRIDENT_MODULES_RES_ID_KEY =
      "android.app.trident_modules_resource_id";
  /**
   * Null until setActivity; several methods use it without a null check.
   */
  private static Activity m_activity;
  private static boolean m_started;
  
  private enum NetworkStatus {
    OFFLINE,
    ONLINE_WIFI,
    ONLINE_CELLULAR,
    ONLINE_OTHER
  }
  
  public static Activity activity() {
    return m_activity;
  }
  
  public static void setActivity(final Activity activity) {
    // Replacing the activity leaves queued lost actions in place; they wait for the next onResume.
    m_activity = activity;
    // Make sure the files directory exists.
    final String filesPath = activity.getFilesDir().getAbsolutePath();
    final File filesDir = new File(filesPath);
    if (!filesDir.exists()) {
      filesDir.mkdir();
    }
  }
  
  public static Context getApplicationContext() {
    return (m_activity != null) ? m_activity.getApplicationContext() : null;
  }
  
  /**
   * Load all native libs used as Trident modules.
   * <p>
   * First, this interface loads the main lib specified in {@code AndroidManifest.xml}, represented as
   * {@link #TRIDENT_LIB_KEY}. Then it loads all dependent libs specified in {@code AndroidManifest.xml},
   * represented as {@link #TRIDENT_DEPS_RES_ID_KEY}, by {@link System#loadLibrary(String)}. Last, it also loads
   * all libs specified in {@code AndroidManifest.xml}, represented as {@link #TRIDENT_MODULES_RES_ID_KEY}, by
   * {@link System#loadLibrary(String)}.
   *
   * @return true for no error.
   * @throws Exception The manifest to declare native modules can not be found.
   */
  public static boolean loadNativeModules() throws Exception {
    // A load that throws part-way leaves m_loaded false, so a retry starts again from the main
    // library and registers earlier modules a second time.
    if (m_loaded) {
      return true;
    } else if (m_activity == null) {
      return false;
    }
    
    final ActivityInfo actInfo = m_activity.getPackageManager()
        .getActivityInfo(m_activity.getComponentName(), PackageManager.GET_META_DATA);
    
    // With no TRIDENT_LIB_KEY entry, null reaches System.loadLibrary and it throws, so the main
    // library entry is required.
    System.loadLibrary(actInfo.metaData.containsKey(TRIDENT_LIB_KEY) ? actInfo.metaData
        .getString(TRIDENT_LIB_KEY) : null);
    
    // Dependencies load in array order and before any module, so each module finds them already in
    // the process.
    if (actInfo.metaData.containsKey(TRIDENT_DEPS_RES_ID_KEY)) {
      ArrayList<String> depList = new ArrayList<String>();
      depList.addAll(Arrays.asList(m_activity.getResources().getStringArray(
          actInfo.metaData.getInt(TRIDENT_DEPS_RES_ID_KEY))));
      
      for (String dep : depList) {
        Log.d(TAG, "loading trident dep lib: " + dep);
        System.loadLibrary(dep);
      }
    }
    
    ArrayList<String> modList = new ArrayList<String>();
    if (actInfo.metaData.containsKey(TRIDENT_MODULES_RES_ID_KEY)) {
      modList.addAll(Arrays.asList(m_activity.getResources().getStringArray(
          actInfo.metaData.getInt(TRIDENT_MODULES_RES_ID_KEY))));
    }
    
    for (String mod : modList) {
      Log.d(TAG, "loading trident plugin: " + mod);
      System.loadLibrary(mod);
      // Each module is registered with the native side by its library name, right after its
      // library loads.
      nativeRegisterPlugin(mod);
    }
    
    m_loaded = true;
    return true;
  }
  
  public static void onTrimMemory(int level) {
    if (!started()) {
      return;
    }
    
    // Level 40 (TRIM_MEMORY_BACKGROUND) reaches the native side, but level 15
    // (TRIM_MEMORY_RUNNING_CRITICAL) is below UI_HIDDEN and is ignored.
    if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
      nativeOnActivityEnterBackground();
    }
  }
  
  public static void onPause() {
    if (!started()) {
      return;
    }
    
    nativeOnActivityPaused();
  }
  
  public static void onResume() {
    if (!started()) {
      return;
    }
    
    // Run UI actions lost during activity's switching.
    ArrayList<Runnable> actions;
    // Copying and clearing under the lock, then posting outside it, lets runAction keep adding
    // without waiting. Actions added after the copy wait for the next resume.
    synchronized (m_mainActivityMutex) {
      actions = new ArrayList<Runnable>(getLostActions());
      clearLostActions();
    }
    for (Runnable action : actions) {
      m_activity.runOnUiThread(action);
    }
    
    nativeOnActivityResume();
  }
  
  public static void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    if (!started()) {
      return;
    }
    
    nativeOnActivityResult(requestCode, resultCode, data);
  }
  
  public static void startIntent(final Intent intent, final int requestCode) {
    m_activity.startActivityForResult(intent, requestCode);
  }
  
  /**
   * Posts the start to the UI thread. The result returns through onActivityResult and reaches
   * native code only while started.
   */
  public static void startIntentOnUiThread(final Intent intent, final int requestCode) {
    m_activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        m_activity.startActivityForResult(intent, requestCode);
      }
    });
  }
  
  static boolean started() {
    return m_started;
  }
  
  /**
   * Until this is called with true, every lifecycle forward above returns without doing anything.
   */
  static void setStarted(boolean started) {
    m_started = started;
  }
  
  private static ClassLoader classLoader() {
    return m_activity.getClassLoader();
  }
  
  private static Resources getResources() {
    return m_activity.getResources();
  }
  
  private static AssetManager getAssets() {
    return m_activity.getAssets();
  }
  
  /**
   * Callers hold m_mainActivityMutex while using this list and clearLostActions.
   */
  private static ArrayList<Runnable> getLostActions() {
    return m_lostActions;
  }
  
  private static void clearLostActions() {
    m_lostActions.clear();
  }
  
  /**
   * Returns true when the action is posted at once and false when it is queued for onResume.
   */
  private static boolean runAction(final Runnable action) {
    if (m_activity == null) {
      synchronized (m_mainActivityMutex) {
        m_lostActions.add(action);
      }
    } else {
      m_activity.runOnUiThread(action);
    }
    
    return (m_activity != null);
  }
  
  /**
   * The id goes back to native code unchanged, and started is checked when the action runs, so a
   * replayed action does nothing once stopped.
   */
  private static void runOnUiThread(final long id) {
    runAction(new Runnable() {
      @Override
      public void run() {
        if (started()) {
          nativeOnAndroidUiThread(id);
        }
      }
    });
  }
  
  /**
   * A missing permission or no active network gives OFFLINE. Wi-Fi is checked first, so a network
   * with both Wi-Fi and cellular transports reports ONLINE_WIFI even in airplane mode.
   */
  private static NetworkStatus getNetworkStatus() {
    final boolean isAirPlaneModeOn =
        Settings.Global.getInt(activity().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    
    // Checking network availablity online or not.
    final ConnectivityManager connectivityManager =
        (ConnectivityManager) activity().getSystemService(Context.CONNECTIVITY_SERVICE);
    
    Network network = null;
    try {
      network = connectivityManager.getActiveNetwork();
    } catch (SecurityException e) {
      Log.e(TAG,
          "please check AndroidManifest.xml in "
              + "android.permission.ACCESS_NETWORK_STATE permission.");
    }
    
    // No available network, online or not.
    if (network == null) {
      return NetworkStatus.OFFLINE;
    } else {
      final NetworkCapabilities capability = connectivityManager.getNetworkCapabilities(network);
      // The network can go away after getActiveNetwork, which leaves no capabilities.
      if (capability == null) {
        return NetworkStatus.OFFLINE;
      }
      
      // Network type : wifi
      if (capability.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
        return NetworkStatus.ONLINE_WIFI;
      }
      // Network type : cellular
      else if (capability.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
        return isAirPlaneModeOn ? NetworkStatus.OFFLINE : NetworkStatus.ONLINE_CELLULAR;
      } else {
        return NetworkStatus.ONLINE_OTHER;
      }
    }
  }
  
  /**
   * Finds the interface named wlan0 and writes each byte as two uppercase hex digits followed by a
   * colon. For example, bytes 0x0A and 0xFF give "0A:FF:", which becomes "0A:FF" once the last
   * colon is trimmed. No wlan0, no address or an exception gives "".
   */
  private static String getWifiMacAddress() {
    try {
      for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        if (nif.getName().equalsIgnoreCase("wlan0")) {
          byte[] macBytes = nif.getHardwareAddress();
          if (macBytes == null) {
            return "";
          }
          StringBuilder macAddress = new StringBuilder();
          for (byte b : macBytes) {
            macAddress.append(String.format("%02X:", b));
          }
          
          // A zero-length address leaves the builder empty, and deleteCharAt would throw on it.
          if (macAddress.length() > 0) {
            macAddress.deleteCharAt(macAddress.length() - 1);
          }
          Log.d(TAG, "mac: " + macAddress.toString());
          return macAddress.toString();
        }
      }
    } catch (Exception e) {
      return "";
    }
    return "";
  }
  
  private static String getAndroidId() {
    // Needs setActivity first; otherwise getApplicationContext returns null and this line throws.
    return Secure.getString(getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
  }
  
  /**
   * Native methods need their library loaded first, otherwise the call throws
   * UnsatisfiedLinkError.
   */
  public static native void sendSDKLog(final int errorType, final String errorModule,
      final String fileName, final String filePath, final String time);
  
  private static String getBillingVersion() {
    // If billing.properties is absent the stream is null, load throws, and the catch returns
    // "unknown".
    try (InputStream inputStream =
        TridentNative.class.getClassLoader().getResourceAsStream("billing.properties")) {
      Properties buildProperties = new Properties();
      buildProperties.load(inputStream);
      return buildProperties.getProperty("version", "unknown");
    } catch (Exception e) {
      return "unknown";
    }
  }
  
  private static native void nativeRegisterPlugin(final String plugin);
  
  private static native void nativeOnActivityResume();
  
  private static native void nativeOnActivityPaused();
  
  private static native void nativeOnActivityEnterBackground();
  
  private static native void nativeOnActivityResult(final int requestCode, final int resultCode,
      final Intent data);
  
  private static native void nativeOnAndroidUiThread(final long id);
  
  private static ArrayList<Runnable> m_lostActions = new ArrayList<Runnable>();
  
  /**
   * Guards m_lostActions: runAction adds to it, and onResume copies and clears it.
   */
  public static Object m_mainActivityMutex = new Object();
  
  /**
   * Set only after every dependency and module has loaded and been registered.
   */
  private static boolean m_loaded = false;
}
