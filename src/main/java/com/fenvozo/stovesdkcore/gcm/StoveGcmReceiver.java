/*
 * Handles incoming push broadcasts: after the base GCM receiver has processed the intent, it reads
 * the extras, URL-decodes the fields, posts a system notification for some push types, and reports
 * the push to StoveNotifier listeners. Tapping the notification sends a PUSH broadcast to
 * EventReceiver carrying the push id, pid and re-encoded link. On API levels below Lollipop, an
 * ImageDownloadTask fetches the pushed image and posts the notification again under the same tag
 * and id. Wrapper methods log and time each call when DexBridge reports the
 * com.google.android.gms.gcm SDK as enabled; when it is disabled, onReceive only runs the base
 * receiver.
 */
package com.fenvozo.stovesdkcore.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmReceiver;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.GoogleCloudMessagingNotificationsBridge;
import com.safedk.android.internal.partials.GoogleCloudMessagingThreadBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.ReceivePushModel;
import com.fenvozo.stovesdkcore.receiver.EventReceiver;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;

public class StoveGcmReceiver extends GcmReceiver {
    // Only assigned when the GCM SDK is enabled in SafeDK
    private static String TAG;

    /**
     * Bundle keys of the push payload, except NOTI_TYPE_STOVE, NOTI_TYPE_GAME and
     * NOTI_TYPE_MESSENGER, which are values of the type field read under key P. Key and value
     * strings overlap: P and M each serve as both a key and a type value, which is why
     * handleMessage compares the type against NOTI_MESSAGE.
     */
    public static final String NOTI_TYPE = "P";
    public static final String NOTI_TYPE_STOVE = "P";
    public static final String NOTI_TYPE_GAME = "G";
    public static final String NOTI_TYPE_MESSENGER = "M";
    public static final String NOTI_MESSAGE = "M";
    public static final String NOTI_MARKETGAMEID = "MG";
    public static final String NOTI_TIME = "TM";
    public static final String NOTI_BACKGROUND = "B";
    public static final String NOTI_IMAGE_URL = "I";
    public static final String NOTI_LINK_URL = "L";
    public static final String NOTI_PUSH_ID = "id";
    public static final String NOTI_EXTRAS = "E";
    public static final String NOTI_TITLE = "T";
    public static final String NOTI_PID = "PID";

    static {
        Logger.d("GoogleCloudMessaging|SafeDK: Execution> Lcom/fenvozo/stovesdkcore/gcm/StoveGcmReceiver;-><clinit>()V");
        // The static initializer body, which sets TAG, runs only inside this check, and the timing
        // starts before it and stops after it.
        if (DexBridge.isSDKEnabled("com.google.android.gms.gcm")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.gms.gcm",
                    "Lcom/fenvozo/stovesdkcore/gcm/StoveGcmReceiver;-><clinit>()V");
            safedk_StoveGcmReceiver_clinit_5b80f45e1fd09463725a9135e26dc7aa();
            instance.stopMeasure("Lcom/fenvozo/stovesdkcore/gcm/StoveGcmReceiver;-><clinit>()V");
        }
    }

    /**
     * Receives the StartTimeStats only so the public constructor can log before this body runs;
     * the argument itself is unused here.
     */
    private StoveGcmReceiver(StartTimeStats startTimeStats) {
        Logger.d("GoogleCloudMessaging|SafeDK: Execution> Lcom/fenvozo/stovesdkcore/gcm/StoveGcmReceiver;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.google.android.gms.gcm|Lcom/fenvozo/stovesdkcore/gcm/StoveGcmReceiver;-><init>()V");
    }

    /**
     * The measure started in the private constructor is stopped here, so construction is timed
     * from start to finish.
     */
    public StoveGcmReceiver() {
        this(logConstruction());
        StartTimeStats.getInstance().stopMeasure("Lcom/fenvozo/stovesdkcore/gcm/StoveGcmReceiver;-><init>()V");
    }

    private static StartTimeStats logConstruction() {
        Logger.d("GoogleCloudMessaging|SafeDK: Execution> Lcom/fenvozo/stovesdkcore/gcm/StoveGcmReceiver;-><init>()V");
        return StartTimeStats.getInstance();
    }

    /**
     * Sets TAG to "StoveGcmReceiver"; the static block calls it only when the gcm SDK is enabled.
     */
    static void safedk_StoveGcmReceiver_clinit_5b80f45e1fd09463725a9135e26dc7aa() {
        TAG = StoveGcmReceiver.class.getSimpleName();
    }

    /**
     * When the SDK is disabled, the base receiver still gets the intent, but no notification or
     * listener callback happens.
     */
    @Override
    public void onReceive(Context context,
                          Intent intent) {
        Logger.d("GoogleCloudMessaging|SafeDK: Execution> Lcom/fenvozo/stovesdkcore/gcm/StoveGcmReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.gcm")) {
            super.onReceive(context, intent);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.gms.gcm",
                "Lcom/fenvozo/stovesdkcore/gcm/StoveGcmReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        safedk_StoveGcmReceiver_onReceive_a55110f6b95a2ab52f7d3191068f7212(context, intent);
        instance.stopMeasure("Lcom/fenvozo/stovesdkcore/gcm/StoveGcmReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
    }

    /**
     * Runs the base receiver first and only then parses the push, so GCM's own handling of the
     * intent is not skipped.
     */
    public void safedk_StoveGcmReceiver_onReceive_a55110f6b95a2ab52f7d3191068f7212(Context context,
                                                                                   Intent intent) {
        safedk_GcmReceiver_onReceive_915d6fac425b58103d782d4e3ee35040(this, context, intent);

        // A null intent yields whatever placeholder DexBridge generates rather than null, so
        // handleMessage can still be reached in that case.
        Bundle extras = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(intent);
        if (extras != null) {
            handleMessage(context, extras);
        }
    }

    /**
     * Type is read from key P. A payload whose type is M, in any case, is ignored completely. A
     * missing type still goes through decoding and logging, but then matches neither branch below.
     */
    private void handleMessage(Context context, Bundle data) {
        String type = data.getString(NOTI_TYPE);
        if (StoveUtils.isNull(type) || !NOTI_MESSAGE.equalsIgnoreCase(type)) {
            String title = data.getString(NOTI_TITLE);
            String message = data.getString(NOTI_MESSAGE);
            String marketGameId = data.getString(NOTI_MARKETGAMEID);
            String time = data.getString(NOTI_TIME);
            String background = data.getString(NOTI_BACKGROUND);
            String imageUrl = data.getString(NOTI_IMAGE_URL);
            String linkUrl = data.getString(NOTI_LINK_URL);
            String pushId = data.getString(NOTI_PUSH_ID);
            String extras = data.getString(NOTI_EXTRAS);
            String pid = data.getString(NOTI_PID);

            // Only these nine fields are URL-decoded; extras and pid are logged and passed on
            // exactly as received.
            type = decodeURL(type);
            title = decodeURL(title);
            message = decodeURL(message);
            marketGameId = decodeURL(marketGameId);
            time = decodeURL(time);
            background = decodeURL(background);
            imageUrl = decodeURL(imageUrl);
            linkUrl = decodeURL(linkUrl);
            pushId = decodeURL(pushId);


            StoveLogger.i(TAG, "handleMessage type : " + type);
            StoveLogger.i(TAG, "handleMessage title : " + title);
            StoveLogger.i(TAG, "handleMessage message : " + message);
            StoveLogger.i(TAG, "handleMessage marketGameId : " + marketGameId);
            StoveLogger.i(TAG, "handleMessage time : " + time);
            StoveLogger.i(TAG, "handleMessage background : " + background);
            StoveLogger.i(TAG, "handleMessage imageUrl : " + imageUrl);
            StoveLogger.i(TAG, "handleMessage linkUrl : " + linkUrl);
            StoveLogger.i(TAG, "handleMessage pushId : " + pushId);
            StoveLogger.i(TAG, "handleMessage extras : " + extras);

            // A system notification is posted only when the type is P, in any case, and a market
            // game id is present. For example, type "p" with MG "123" is shown, while type "G" is
            // not.
            if (!StoveUtils.isNull(type)
                    && NOTI_TYPE_STOVE.equalsIgnoreCase(type)
                    && !StoveUtils.isNull(marketGameId)
                    && !NOTI_TYPE_GAME.equalsIgnoreCase(type)) {
                sendNoti(context, title, message, time, background, imageUrl, linkUrl, pushId, extras, pid);
            }

            // Listeners hear about both P and G pushes, whether or not a notification was posted
            // above.
            if (NOTI_TYPE_STOVE.equalsIgnoreCase(type)
                    || NOTI_TYPE_GAME.equalsIgnoreCase(type)) {
                StoveNotifier.notifyReceivePush(new ReceivePushModel(
                        title, message, linkUrl, extras));
            }
        }
    }

    /**
     * Returns null for a value StoveUtils treats as null, and also when decoding throws.
     * URLDecoder throws IllegalArgumentException on a broken escape such as "%2". For example,
     * "Hi%20there+all" decodes to "Hi there all".
     */
    private String decodeURL(String data) {
        String result = null;
        if (!StoveUtils.isNull(data)) {
            try {
                result = URLDecoder.decode(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void sendNoti(Context context,
                          String title,
                          String message,
                          String time,
                          String background,
                          String imageUrl,
                          String linkUrl,
                          String pushId,
                          String extras,
                          String pid) {
        // The notification time falls back to the time of arrival.
        long when = System.currentTimeMillis();

        try {
            // TM is read as epoch milliseconds. A null or non-numeric value makes parseLong throw
            // NumberFormatException, so the arrival time is kept.
            when = Long.parseLong(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The package name is the notification tag on every path, including the later repost from
        // ImageDownloadTask.
        String tag = context.getPackageName();
        int id;
        String pushExposureType = StoveShare.getPushExposureType(context);
        // With OVERLAP, every push uses the same id and so replaces the previous notification.
        if ("OVERLAP".equals(pushExposureType)) {
            id = tag.hashCode();
        } else {
            // Otherwise the id is the current second, 0 to 59. A push at 10:15:07 gets id 7 and
            // replaces any still-visible notification posted at second 7 of an earlier minute.
            id = Calendar.getInstance().get(Calendar.SECOND);
        }

        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            StoveLogger.i(TAG, "getLaunchIntentForPackage");
            StoveLogger.i(TAG, "getPackageName() : " + context.getPackageName());

            // Taps are delivered as a broadcast to EventReceiver inside this package, not as an
            // activity launch.
            Intent launchIntent = new Intent(context, EventReceiver.class);
            safedk_Intent_setPackage_e511a47ad0d911d0a94434c2a77087ae(launchIntent, context.getPackageName());
            if (!StoveUtils.isNull(pushId)) {
                safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(launchIntent, "push_id", pushId);
            }
            if (!TextUtils.isEmpty(pid)) {
                safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(launchIntent, "pid", pid);
            }
            if (!TextUtils.isEmpty(linkUrl)) {
                // The link was URL-decoded in handleMessage and is encoded again here. For
                // example, "a b&c" is stored as "a+b%26c".
                safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(launchIntent, "link_url",
                        URLEncoder.encode(linkUrl, "UTF-8"));
            }
            // Every notification tap carries event_type PUSH.
            safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(launchIntent, "event_type", "PUSH");
            // The notification id is the request code, so FLAG_UPDATE_CURRENT only refreshes the
            // PendingIntent of the notification this push replaces; older ones keep their extras.
            PendingIntent intent = PendingIntent.getBroadcast(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // 버전에 따라서 다르게 Notification이 생성된다.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created on every push; if a channel with this id already exists,
                // it keeps its importance.
                NotificationChannel channel = new NotificationChannel("StoveChannelID",
                        "Stove",
                        NotificationManager.IMPORTANCE_DEFAULT);
                Notification.Builder builder = new Notification.Builder(context, "StoveChannelID");

                // getIdentifier returns 0 when the app has no drawable named ic_small, so the
                // application icon is used instead.
                if (context.getResources().getIdentifier(
                        "ic_small", "drawable", context.getPackageName()) == 0) {
                    builder.setSmallIcon(context.getApplicationInfo().icon);
                } else {
                    builder.setSmallIcon(context.getResources().getIdentifier(
                            "ic_small", "drawable", context.getPackageName()));
                }

                // Falls back to the application's launcher icon, converted to a Bitmap, when no
                // ic_large drawable exists.
                if (context.getResources().getIdentifier(
                        "ic_large", "drawable", context.getPackageName()) == 0) {
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(
                            context.getApplicationInfo().loadIcon(context.getPackageManager())));
                } else {
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(context.getDrawable(
                            context.getResources().getIdentifier(
                                    "ic_large", "drawable", context.getPackageName()))));
                }

                builder.setColor(Color.parseColor("#1f334b"));
                builder.setAutoCancel(true); // 터치시 알림 제거
                builder.setTicker(title); // 알림창 메시지
                builder.setContentIntent(intent);
                builder.setWhen(when); // 알림 출력 시간
                builder.setContentTitle(title);
                builder.setContentText(message);
                // The channel must be registered before notifying on API 26 and later, or the
                // notification is not shown.
                manager.createNotificationChannel(channel);
                GoogleCloudMessagingNotificationsBridge.notificationManagerNotify(manager, tag, id, builder.build());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 롤리팝 이상 버전
                Notification.Builder builder = new Notification.Builder(context);
                if (context.getResources().getIdentifier(
                        "ic_small", "drawable", context.getPackageName()) == 0) {
                    builder.setSmallIcon(context.getApplicationInfo().icon);
                } else {
                    builder.setSmallIcon(context.getResources().getIdentifier(
                            "ic_small", "drawable", context.getPackageName()));
                }

                if (context.getResources().getIdentifier(
                        "ic_large", "drawable", context.getPackageName()) == 0) {
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(
                            context.getApplicationInfo().loadIcon(context.getPackageManager())));
                } else {
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(context.getDrawable(
                            context.getResources().getIdentifier(
                                    "ic_large", "drawable", context.getPackageName()))));
                }
                builder.setColor(Color.parseColor("#1f334b"));
                builder.setAutoCancel(true); // 터치시 알림 제거
                builder.setTicker(title); // 알림창 메시지
                builder.setContentIntent(intent);
                builder.setWhen(when); // 알림 출력 시간
                builder.setContentTitle(title);
                builder.setContentText(message);
                GoogleCloudMessagingNotificationsBridge.notificationManagerNotify(manager, tag, id, builder.build());
            } else {
                // 구형 버전
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                if (context.getResources().getIdentifier(
                        "ic_small", "drawable", context.getPackageName()) == 0) {
                    builder.setSmallIcon(context.getApplicationInfo().icon);
                } else {
                    builder.setSmallIcon(context.getResources().getIdentifier(
                            "ic_small", "drawable", context.getPackageName()));
                }

                if (context.getResources().getIdentifier(
                        "ic_large", "drawable", context.getPackageName()) == 0) {
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(
                            context.getApplicationInfo().loadIcon(context.getPackageManager())));
                } else {
                    // This pre-Lollipop branch resolves ic_large through S.getDrawableId, because
                    // Context.getDrawable needs API 21.
                    builder.setLargeIcon(StoveUtils.drawableToBitmap(context.getResources().getDrawable(
                            S.getDrawableId(context.getApplicationContext(), "ic_large"))));
                }

                builder.setAutoCancel(true); // 터치시 알림 제거
                builder.setTicker(title); // 알림창 메시지
                builder.setContentIntent(intent);
                builder.setWhen(when); // 알림 출력 시간
                builder.setContentTitle(title);
                builder.setContentText(message);

                // Only the compat branch handles the image URL: the image task later posts a
                // second time under the same tag and id, replacing this text-only notification.
                if (!StoveUtils.isNull(imageUrl)) {
                    ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
                    imageDownloadTask.setNotiInfo(context, title, message, background, id, builder);
                    GoogleCloudMessagingThreadBridge.asyncTaskExecute(imageDownloadTask, new String[]{imageUrl});
                }
                // This posts right away, even when an image download is still pending.
                GoogleCloudMessagingNotificationsBridge.notificationManagerNotify(manager, tag, id, builder.build());
            }

            StoveLogger.e(TAG, "notify");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the onReceive path only after the enabled check has passed; when the SDK is
     * disabled it returns without calling the base receiver.
     */
    public static void safedk_GcmReceiver_onReceive_915d6fac425b58103d782d4e3ee35040(GcmReceiver receiver,
                                                                                     Context context,
                                                                                     Intent intent) {
        Logger.d("GoogleCloudMessaging|SafeDK: Call> Lcom/google/android/gms/gcm/GcmReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.gcm")) {
            return;
        }
        // superOnReceive reaches GcmReceiver.onReceive, which a static method cannot call directly
        // through super.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.gms.gcm",
                "Lcom/google/android/gms/gcm/GcmReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        ((StoveGcmReceiver) receiver).superOnReceive(context, intent);
        instance.stopMeasure("Lcom/google/android/gms/gcm/GcmReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
    }

    /**
     * Substitutes a DexBridge placeholder for a null intent instead of throwing.
     */
    public static Bundle safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
        if (intent == null) {
            return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        }
        return intent.getExtras();
    }

    /**
     * Returns a placeholder Intent for a null intent; otherwise it returns the same intent, so
     * calls can be chained.
     */
    public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(Intent intent, String name,
                                                                                 String value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    /**
     * Sets the package on the intent in place. It has the same null handling as the putExtra
     * wrapper.
     */
    public static Intent safedk_Intent_setPackage_e511a47ad0d911d0a94434c2a77087ae(Intent intent,
                                                                                   String packageName) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setPackage(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setPackage(packageName);
    }

    /**
     * Exposes super.onReceive to the static wrapper above.
     */
    private void superOnReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    /**
     * Inner class, so it holds a reference to the receiver. setNotiInfo must run before execute,
     * or onPostExecute dereferences a null builder and context.
     */
    class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mBackground;
        private int mNotifyId;
        private NotificationCompat.Builder mBuilder;

        /**
         * Stores the builder that sendNoti already posted, so later changes to it are republished
         * under the same id.
         */
        public void setNotiInfo(Context context
                , String title
                , String msg
                , String background
                , int notifyId
                , NotificationCompat.Builder builder) {
            mContext = context;
            mTitle = title;
            mMessage = msg;
            mBackground = background;
            mNotifyId = notifyId;
            mBuilder = builder;
        }

        /**
         * Runs off the main thread; params[0] is the single image URL passed by sendNoti.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            return StoveUtils.urlToBitmap(params[0]);
        }

        /**
         * Runs on the main thread after the download. In both cases the notification is posted
         * again with the package tag and the stored id.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            // Without a bitmap, only the text is set again, so the repost matches the first post.
            if (null == result) {
                mBuilder.setContentTitle(mTitle);
                mBuilder.setContentText(mMessage);
            } else {
                // Builds the custom view from the app's notification_bar layout and looks up its
                // iv_img view by name.
                RemoteViews views = new RemoteViews(mContext.getPackageName(),
                        mContext.getResources().getIdentifier(
                                "notification_bar", "layout", mContext.getPackageName()));

                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException otherwise. Catching it here means a bad color still
                // leaves the image shown.
                if (!StoveUtils.isNull(mBackground)) {
                    try {
                        views.setInt(mContext.getResources().getIdentifier(
                                        "iv_img", "id", mContext.getPackageName()),
                                "setBackgroundColor",
                                Color.parseColor(mBackground));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The bitmap is set and the view made visible, so the layout can keep iv_img
                // hidden by default.
                views.setImageViewBitmap(
                        mContext.getResources().getIdentifier(
                                "iv_img", "id", mContext.getPackageName()), result);

                views.setViewVisibility(
                        mContext.getResources().getIdentifier(
                                "iv_img", "id", mContext.getPackageName()), View.VISIBLE);
                mBuilder.setContent(views);
            }

            // Uses NotificationManager.notify directly, not the timing bridge used in sendNoti.
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(mContext.getPackageName(), mNotifyId, mBuilder.build());
        }
    }
}
