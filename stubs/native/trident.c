/*
 * Stand-in for the Trident native library, the game's main native library (the real one can't be
 * had here). Its JNI functions hand what they receive to the Java recorder
 * com.linecorp.trident.stub.NativeRecorder; it writes nothing to stdout.
 */
#include <jni.h>
#include <stdarg.h>

/* Boxes a primitive with its wrapper's valueOf. */
static jobject box(JNIEnv *env, const char *wrapper, const char *sig, ...) {
    va_list ap;
    va_start(ap, sig);
    jclass cls = (*env)->FindClass(env, wrapper);
    jmethodID valueOf = (*env)->GetStaticMethodID(env, cls, "valueOf", sig);
    jobject boxed = (*env)->CallStaticObjectMethodV(env, cls, valueOf, ap);
    va_end(ap);
    return boxed;
}

#define BOX_INT(v) box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", (jint) (v))
#define BOX_LONG(v) box(env, "java/lang/Long", "(J)Ljava/lang/Long;", (jlong) (v))
#define BOX_DOUBLE(v) box(env, "java/lang/Double", "(D)Ljava/lang/Double;", (jdouble) (v))

/* Hands NativeRecorder.record(method, new Object[]{args...}) the call. */
static void record(JNIEnv *env, const char *method, int argc, ...) {
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jobjectArray args = (*env)->NewObjectArray(env, argc, objectClass, NULL);
    va_list ap;
    va_start(ap, argc);
    for (int i = 0; i < argc; i++) {
        (*env)->SetObjectArrayElement(env, args, i, va_arg(ap, jobject));
    }
    va_end(ap);
    jclass recorder = (*env)->FindClass(env, "com/linecorp/trident/stub/NativeRecorder");
    jmethodID recordId = (*env)->GetStaticMethodID(env, recorder, "record",
            "(Ljava/lang/String;[Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, recorder, recordId, (*env)->NewStringUTF(env, method), args);
}

/* A copy of the first length bytes, as the caller may reuse its buffer. */
static jbyteArray copyBytes(JNIEnv *env, jbyteArray bytes, jint length) {
    if (bytes == NULL) {
        return NULL;
    }
    jbyteArray copy = (*env)->NewByteArray(env, length);
    jbyte *elements = (*env)->GetByteArrayElements(env, bytes, NULL);
    (*env)->SetByteArrayRegion(env, copy, 0, length, elements);
    (*env)->ReleaseByteArrayElements(env, bytes, elements, JNI_ABORT);
    return copy;
}

/* Trident starts once its main library is loaded: only native code calls setStarted. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    jclass tridentNative = (*env)->FindClass(env, "com/linecorp/trident/android/TridentNative");
    jmethodID setStarted = (*env)->GetStaticMethodID(env, tridentNative, "setStarted", "(Z)V");
    (*env)->CallStaticVoidMethod(env, tridentNative, setStarted, JNI_TRUE);
    return JNI_VERSION_1_6;
}

/* com.linecorp.trident.android.TridentNative */

JNIEXPORT void JNICALL Java_com_linecorp_trident_android_TridentNative_sendSDKLog(JNIEnv *env,
        jclass cls, jint errorType, jstring errorModule, jstring fileName, jstring filePath,
        jstring time) {
    record(env, "sendSDKLog", 5, BOX_INT(errorType), errorModule, fileName, filePath, time);
}

JNIEXPORT void JNICALL Java_com_linecorp_trident_android_TridentNative_nativeRegisterPlugin(
        JNIEnv *env, jclass cls, jstring plugin) {
    record(env, "nativeRegisterPlugin", 1, plugin);
}

JNIEXPORT void JNICALL Java_com_linecorp_trident_android_TridentNative_nativeOnActivityResume(
        JNIEnv *env, jclass cls) {
    record(env, "nativeOnActivityResume", 0);
}

JNIEXPORT void JNICALL Java_com_linecorp_trident_android_TridentNative_nativeOnActivityPaused(
        JNIEnv *env, jclass cls) {
    record(env, "nativeOnActivityPaused", 0);
}

JNIEXPORT void JNICALL
Java_com_linecorp_trident_android_TridentNative_nativeOnActivityEnterBackground(JNIEnv *env,
        jclass cls) {
    record(env, "nativeOnActivityEnterBackground", 0);
}

JNIEXPORT void JNICALL Java_com_linecorp_trident_android_TridentNative_nativeOnActivityResult(
        JNIEnv *env, jclass cls, jint requestCode, jint resultCode, jobject data) {
    record(env, "nativeOnActivityResult", 3, BOX_INT(requestCode), BOX_INT(resultCode), data);
}

JNIEXPORT void JNICALL Java_com_linecorp_trident_android_TridentNative_nativeOnAndroidUiThread(
        JNIEnv *env, jclass cls, jlong id) {
    record(env, "nativeOnAndroidUiThread", 1, BOX_LONG(id));
}

/* com.linecorp.trident.interop.network.TridentHttpUrlConnectionAsyncTask */

JNIEXPORT void JNICALL
Java_com_linecorp_trident_interop_network_TridentHttpUrlConnectionAsyncTask_nativeResponseCall(
        JNIEnv *env, jclass cls, jlong ctx, jint requestId, jlong responseCode, jstring headers) {
    record(env, "nativeResponseCall", 4, BOX_LONG(ctx), BOX_INT(requestId), BOX_LONG(responseCode),
            headers);
}

JNIEXPORT void JNICALL
Java_com_linecorp_trident_interop_network_TridentHttpUrlConnectionAsyncTask_nativeStreamCall(
        JNIEnv *env, jclass cls, jlong ctx, jint requestId, jbyteArray body, jint bodyLen) {
    record(env, "nativeStreamCall", 4, BOX_LONG(ctx), BOX_INT(requestId),
            copyBytes(env, body, bodyLen), BOX_INT(bodyLen));
}

JNIEXPORT void JNICALL
Java_com_linecorp_trident_interop_network_TridentHttpUrlConnectionAsyncTask_nativeCall(
        JNIEnv *env, jclass cls, jlong ctx, jint requestId, jlong responseCode, jstring headers,
        jstring responseMessage, jbyteArray body) {
    record(env, "nativeCall", 6, BOX_LONG(ctx), BOX_INT(requestId), BOX_LONG(responseCode), headers,
            responseMessage,
            body == NULL ? NULL : copyBytes(env, body, (*env)->GetArrayLength(env, body)));
}

/* com.linecorp.trident.analytics.IAB.AnalyticsIABEventManager */

JNIEXPORT void JNICALL Java_com_linecorp_trident_analytics_IAB_AnalyticsIABEventManager_nativeSendPurchase(
        JNIEnv *env, jclass cls, jlong ctx, jstring productType, jstring orderId,
        jstring productId, jstring currency, jstring productName, jstring productDescription,
        jdouble price) {
    record(env, "nativeSendPurchase", 8, BOX_LONG(ctx), productType, orderId, productId, currency,
            productName, productDescription, BOX_DOUBLE(price));
}
