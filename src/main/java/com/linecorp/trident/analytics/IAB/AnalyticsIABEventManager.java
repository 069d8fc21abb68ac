/*
 * Records the app's recent in-app purchases for analytics by driving the Play Billing client
 * entirely through reflection, so the billing library only has to be present at runtime. The
 * constructor builds a billing client and starts a connection, and a state-listener proxy marks
 * whether the service is usable. Each trackPurchaseData call queries in-app purchases and drops
 * those already reported or older than a day. It then fills in product details from a timed
 * SharedPreferences cache or a fresh product-details query, and hands each purchase with its price
 * to a native call. Every billing result arrives through dynamic proxy callbacks, so the steps
 * after a query run later, inside those callbacks.
 */
package com.linecorp.trident.analytics.IAB;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one billing client per instance; the reflection caches are static and shared by all
 * instances. Every billing call goes through invokeMethod, which turns any missing class, missing
 * method or failed invocation into a null return instead of an exception.
 */
class AnalyticsIABEventManager {
    private static final String TAG = "AnalyticsIABEventManager";

    private static final String BILLING_CLIENT_BUILDER_V5 = "com.android.billingclient.api.BillingClient$Builder";
    private static final String NEW_BUILDER_V5 = "newBuilder";
    private static final String BILLING_CLIENT_STATE_LISTENER_V5 = "com.android.billingclient.api.BillingClientStateListener";
    private static final String BILLING_CLIENT_V5 = "com.android.billingclient.api.BillingClient";
    private static final String QUERY_PRODUCT_DETAILS_ASYNC_V5 = "queryProductDetailsAsync";
    private static final String QUERY_PRODUCT_DETAILS_PARAMS_V5 = "com.android.billingclient.api.QueryProductDetailsParams";
    private static final String QUERY_PRODUCT_DETAILS_PARAMS_PRODUCT_BUILDER_V5 = "com.android.billingclient.api.QueryProductDetailsParams$Product$Builder";
    private static final String QUERY_PRODUCT_DETAILS_PARAMS_BUILDER_V5 = "com.android.billingclient.api.QueryProductDetailsParams$Builder";
    private static final String QUERY_PRODUCT_DETAILS_PARAMS_PRODUCT_V5 = "com.android.billingclient.api.QueryProductDetailsParams$Product";
    private static final String ENABLE_PENDING_PURCHASES_V5 = "enablePendingPurchases";
    private static final String BUILD_V5 = "build";
    private static final String PURCHASES_UPDATED_LISTENER_V5 = "com.android.billingclient.api.PurchasesUpdatedListener";
    private static final String SET_LISTENER_V5 = "setListener";
    private static final String IS_READY_V5 = "isReady";
    private static final String PURCHASE_V5 = "com.android.billingclient.api.Purchase";
    private static final String BILLING_RESULT_V5 = "com.android.billingclient.api.BillingResult";
    private static final String GET_RESPONSE_CODE_V5 = "getResponseCode";
    private static final String START_CONNECTION_V5 = "startConnection";
    private static final String QUERY_PURCHASES_ASYNC_V5 = "queryPurchasesAsync";
    private static final String QUERY_PURCHASES_PARAMS_BUILDER_V5 = "com.android.billingclient.api.QueryPurchasesParams$Builder";
    private static final String PURCHASES_RESPONSE_LISTENER_V5 = "com.android.billingclient.api.PurchasesResponseListener";
    private static final String QUERY_PURCHASES_PARAMS_V5 = "com.android.billingclient.api.QueryPurchasesParams";
    private static final String GET_ORIGINAL_JSON_V5 = "getOriginalJson";
    private static final String PRODUCT_DETAILS_RESPONSE_LISTENER_V5 = "com.android.billingclient.api.ProductDetailsResponseListener";
    private static final String PRODUCT_DETAILS_V5 = "com.android.billingclient.api.ProductDetails";
    private static final String GET_ONE_TIME_PURCHASE_OFFER_DETAILS = "getOneTimePurchaseOfferDetails";
    private static final String PRODUCT_DETAILS_ONE_TIME_PURCHASE_OFFER_DETAILS_V5 = "com.android.billingclient.api.ProductDetails$OneTimePurchaseOfferDetails";
    private static final String GET_PRICE_AMOUNT_MICROS = "getPriceAmountMicros";
    private static final String GET_PRICE_CURRENCY_CODE = "getPriceCurrencyCode";
    private static final String GET_PRODUCT_ID = "getProductId";
    private static final String GET_PRODUCT_TYPE = "getProductType";
    private static final String GET_TITLE = "getTitle";
    private static final String GET_DESCRIPTION = "getDescription";
    private static final String SET_PRODUCT_ID = "setProductId";
    private static final String SUBSCRIPTION = "subs";
    private static final String INAPP = "inapp";
    private static final String SET_PRODUCT_TYPE = "setProductType";
    private static final String SET_PRODUCT_LIST = "setProductList";
    /**
     * Declared with the other limits but read nowhere in this class.
     */
    private static final int PURCHASE_STOP_QUERY_TIME_SEC = 20 * 60; // 20 mins
    /**
     * Age in seconds after which a cached product-details record is ignored by
     * readSkuDetailsFromCache.
     */
    private static final int SKU_DETAIL_EXPIRE_TIME_SEC = 12 * 60 * 60; // 12 hours
    /**
     * Purchases whose purchaseTime is more than this many seconds old are skipped by
     * filterPurchases and never reported.
     */
    private static final int PURCHASE_EXPIRE_TIME_SEC = 24 * 60 * 60; // 24 hours
    private static final int MAX_QUERY_PURCHASE_NUM = 30;
    private static final String LAST_CLEARED_TIME = "LAST_CLEARED_TIME";
    /**
     * Once this many seconds pass since LAST_CLEARED_TIME, clearSkuDetailsCache wipes the whole
     * product-details store.
     */
    private static final int CACHE_CLEAR_TIME_LIMIT_SEC =  7 * 24 * 60 * 60; // 7 days
    /**
     * SharedPreferences file that maps each productId to the purchaseToken last reported for it.
     */
    private static final String PURCHASE_INAPP_STORE = "com.linecorp.growthy.internal.PURCHASE";
    /**
     * SharedPreferences file that maps each productId to "epochSeconds;detailsJson" and also holds
     * the LAST_CLEARED_TIME stamp.
     */
    private static final String SKU_DETAILS_STORE = "com.linecorp.growthy.internal.SKU_DETAILS";

    /**
     * Keyed by class name plus method name, with parameter types left out of the key, so only the
     * first overload looked up under a name is ever cached and reused.
     */
    private static final HashMap<String, Method> methodMap = new HashMap<>();
    /**
     * Caches classes loaded through the app context's class loader; a class that failed to load is
     * not stored, so it is retried on the next lookup.
     */
    private static final HashMap<String, Class<?>> classMap = new HashMap<>();

    private final Context mAppContext;
    /**
     * Opaque handle passed unchanged to nativeSendPurchase.
     */
    private final long mCtx;
    /**
     * Set only by the state-listener proxy: true after a setup result with response code 0, false
     * after a disconnect. trackPurchaseData does nothing while it is false.
     */
    private Boolean mHasBillingService = false;
    /**
     * Stays null if the constructor returns early; invokeMethod then calls instance methods with a
     * null target, and those calls fail and return null.
     */
    private Object mBillingClient = null;
    /**
     * The BillingClientStateListener proxy built in the constructor, reused for every
     * startConnection call.
     */
    private Object mProxyInstance = null;
    /**
     * productId to details-JSON map for the current batch, replaced on each
     * updateProductDetailsCache call and read by sendPurchaseLogByJsonList.
     */
    private Map<String, String> mProductDetails;
    /**
     * Allows one automatic reconnect per disconnect. A disconnect clears it, and only a successful
     * setup sets it again, so back-to-back disconnects without a success do not loop.
     */
    private Boolean mShouldRetryConnect = true;

    /**
     * Called once the product details for every purchase in a batch are in mProductDetails.
     */
    interface UpdateProductDetailsCacheListener {
        void onUpdated();
    }
    /**
     * Receives the productId to JSON map built from a product-details response; never called when
     * the response carries no list.
     */
    interface queryProductDetailsFromGoogleListener {
        void onResponse(Map<String, String> productDetailMap);
    }
    /**
     * Setup order matters: the builder needs enablePendingPurchases and a purchases-updated
     * listener before build, and the state-listener proxy must exist before the first
     * startConnection.
     */
    public AnalyticsIABEventManager(final Context appContext, long ctx) {
        mAppContext = appContext;
        mCtx = ctx;

        // newBuilder is static, so the null mBillingClient passed as its target is ignored by
        // Method.invoke. If a step fails, the null result flows into the outer call and builder
        // ends up null.
        Object builder = invokeMethod(
                appContext,
                BILLING_CLIENT_BUILDER_V5,
                ENABLE_PENDING_PURCHASES_V5,
                invokeMethod(
                        appContext,
                        BILLING_CLIENT_V5,
                        NEW_BUILDER_V5,
                        mBillingClient,
                        new Object[] {
                                appContext
                        },
                        new Class[] {
                                Context.class
                        }
                ),
                null,
                null
        );

        Class<?> PurchasesUpdatedListenerClass;
        Class<?> BillingClientStateListenerClass;

        // If either listener interface is missing, the constructor returns with no client and no
        // connection attempt, so mHasBillingService stays false and trackPurchaseData never
        // queries.
        try {
            PurchasesUpdatedListenerClass = Class.forName(PURCHASES_UPDATED_LISTENER_V5);
            BillingClientStateListenerClass = Class.forName(BILLING_CLIENT_STATE_LISTENER_V5);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.toString());
            return;
        }

        // Billing requires a purchases-updated listener before build; this proxy satisfies that
        // and returns null for every call.
        Object proxyInstance = Proxy.newProxyInstance(
                PurchasesUpdatedListenerClass.getClassLoader(),
                new Class<?>[] {
                        PurchasesUpdatedListenerClass
                },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String methodName = method.getName();
                        if (methodName.equals("onPurchasesUpdated")) {
                            // purchase updates are not handled here
                        }
                        return null;
                    }
                }
        );

        // Equivalent to builder.setListener(proxyInstance).build(); the parameter type passed must
        // be the listener interface so getDeclaredMethod finds the right signature.
        mBillingClient = invokeMethod(
                appContext,
                BILLING_CLIENT_BUILDER_V5,
                BUILD_V5,
                invokeMethod(
                        appContext,
                        BILLING_CLIENT_BUILDER_V5,
                        SET_LISTENER_V5,
                        builder,
                        new Object[]{
                                proxyInstance
                        },
                        new Class[]{
                                PurchasesUpdatedListenerClass
                        }
                ),
                null,
                null
        );

        // Routes the two connection callbacks: args[0] of onBillingSetupFinished is a
        // BillingResult, and only response code 0 counts as connected.
        mProxyInstance = Proxy.newProxyInstance(
                BillingClientStateListenerClass.getClassLoader(),
                new Class<?>[] {
                        BillingClientStateListenerClass
                },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String methodName = method.getName();
                        if (methodName.equals("onBillingSetupFinished")) {
                            // A null result, meaning the reflective call failed, is treated the
                            // same as a failed setup.
                            Integer result = (Integer) invokeMethod(
                                    appContext,
                                    BILLING_RESULT_V5,
                                    GET_RESPONSE_CODE_V5,
                                    args[0],
                                    null,
                                    null
                            );
                            if (result != null && result == 0) {
                                // connect to the service successful
                                mHasBillingService = true;
                                mShouldRetryConnect = true;
                            }
                        } else if (method.getName().equals("onBillingServiceDisconnected")) {
                            // Clearing the flag first makes trackPurchaseData stop querying until
                            // the retried connection reports success.
                            mHasBillingService = false;
                            // Example: success, disconnect (retry, flag false), disconnect again
                            // (no retry). A later successful setup re-arms the flag.
                            if (mShouldRetryConnect) {// Suppress rapid retry
                                mShouldRetryConnect = false;
                                tryConnectBillingServiceV3(appContext);
                            }
                        }
                        return null;
                    }
                }
        );

        // The connection completes asynchronously; trackPurchaseData calls made before
        // onBillingSetupFinished arrives return at once.
        tryConnectBillingServiceV3(appContext);
    }

    /**
     * Starts an asynchronous connection that reports back through mProxyInstance; it returns
     * silently if the listener interface cannot be loaded.
     */
    private void tryConnectBillingServiceV3(Context appContext) {
        Class<?> BillingClientStateListenerClass;
        try {
            BillingClientStateListenerClass = Class.forName(BILLING_CLIENT_STATE_LISTENER_V5);
        } catch (ClassNotFoundException e) {
            return;
        }
        invokeMethod(
                appContext,
                BILLING_CLIENT_V5,
                START_CONNECTION_V5,
                mBillingClient,
                new Object[]{
                        mProxyInstance
                },
                new Class[]{
                        BillingClientStateListenerClass
                }
        );
    }

    /**
     * The prefs file is always opened from the application context, whatever context is passed in.
     */
    private final SharedPreferences getSkuDetailSharedPrefs(Context applicationContext) {
        return applicationContext.getApplicationContext().getSharedPreferences(
                SKU_DETAILS_STORE, Context.MODE_PRIVATE);
    }

    private final SharedPreferences getPurchaseInappSharedPrefs(Context applicationContext) {
        return applicationContext.getApplicationContext().getSharedPreferences(
                PURCHASE_INAPP_STORE,
                Context.MODE_PRIVATE
        );
    }
    /**
     * Purchases without a productId are logged and left out, so the result can be shorter than the
     * input.
     */
    private ArrayList<String> getProductIdListByPurchaseJsonList(ArrayList<JSONObject> purchasesJsonList) {
        ArrayList<String> output = new ArrayList<>();
        for (JSONObject json : purchasesJsonList) {
            try {
                output.add(json.getString("productId"));
            } catch (JSONException e) {
                Log.e(TAG, "product id fetch error.");
            }
        }
        return output;
    }

    /**
     * Fills mProductDetails for the batch's product IDs, from the cache first and from the billing
     * service only for IDs that are missing or stale, then calls listener. The listener runs
     * synchronously on a full cache hit and from the query callback otherwise.
     */
    private void updateProductDetailsCache(
            final Context appContext,
            final ArrayList<JSONObject> purchasesJsonList,
            boolean isSubscription,
            final UpdateProductDetailsCacheListener listener) {
        ArrayList<String>productIdList = getProductIdListByPurchaseJsonList(purchasesJsonList);
        // With no product IDs, for example after every purchase was filtered out, the listener is
        // never called and nothing is sent.
        if (productIdList.isEmpty()) {
            return;
        }
        // Replaces any map from an earlier batch, so only this batch's IDs are looked up.
        mProductDetails = readSkuDetailsFromCache(appContext, productIdList);
        ArrayList<String> missingSkuDetailIdList = new ArrayList<>();
        for (String productId : productIdList) {
            if (!mProductDetails.containsKey(productId)) {
                missingSkuDetailIdList.add(productId);
            }
        }
        if (missingSkuDetailIdList.isEmpty()) {
            listener.onUpdated();
            return;
        }
        // Only the missing IDs are queried. Details for IDs the response omits stay absent, and
        // sendPurchaseLog then gets null for them and logs an error.
        queryProductDetailsFromGoogle(appContext, missingSkuDetailIdList, isSubscription, new queryProductDetailsFromGoogleListener() {
            @Override
            public void onResponse(Map<String, String> productDetailMap) {
                // Fresh details are stamped with the current time on write, so they serve later
                // batches for up to twelve hours.
                writeSkuDetailsToCache(appContext, productDetailMap);
                mProductDetails.putAll(productDetailMap);
                listener.onUpdated();
            }
        });
    }

    /**
     * Builds QueryProductDetailsParams by reflection and calls queryProductDetailsAsync. The
     * answer arrives in the proxy below and is passed to listener as productId to JSON.
     */
    private void queryProductDetailsFromGoogle(final Context appContext,
                ArrayList<String>productIdList,
                boolean isSubscription,
                final queryProductDetailsFromGoogleListener listener) {
        Class<?> QueryProductDetailsParamsClass;
        Class<?> ProductDetailsResponseListenerClass;
        try {
            QueryProductDetailsParamsClass = Class.forName(QUERY_PRODUCT_DETAILS_PARAMS_V5);
            ProductDetailsResponseListenerClass = Class.forName(PRODUCT_DETAILS_RESPONSE_LISTENER_V5);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.toString());
            return;
        }

        // Each entry is built as
        // Product.newBuilder().setProductId(id).setProductType(type).build(); one type, "subs" or
        // "inapp", applies to every ID in the list.
        List<Object> productList = new ArrayList<>();
        for (String productId : productIdList) {
            productList.add(invokeMethod(
                    appContext,
                    QUERY_PRODUCT_DETAILS_PARAMS_PRODUCT_BUILDER_V5,
                    BUILD_V5,
                    invokeMethod(
                            appContext,
                            QUERY_PRODUCT_DETAILS_PARAMS_PRODUCT_BUILDER_V5,
                            SET_PRODUCT_TYPE,
                            invokeMethod(
                                    appContext,
                                    QUERY_PRODUCT_DETAILS_PARAMS_PRODUCT_BUILDER_V5,
                                    SET_PRODUCT_ID,
                                    invokeMethod(
                                            appContext,
                                            QUERY_PRODUCT_DETAILS_PARAMS_PRODUCT_V5,
                                            NEW_BUILDER_V5,
                                            null,
                                            null,
                                            null),
                                    new Object[]{productId},
                                    new Class[]{String.class}),
                            new Object[]{isSubscription ? SUBSCRIPTION : INAPP},
                            new Class[]{String.class}),
                    null,
                    null));
        }

        // The first element is
        // QueryProductDetailsParams.newBuilder().setProductList(productList).build(), and the
        // second is the response-listener proxy. Their order must match the parameter types given
        // to the invoke call below.
        Object[] args = new Object[]{invokeMethod(appContext,
                QUERY_PRODUCT_DETAILS_PARAMS_BUILDER_V5,
                BUILD_V5,
                invokeMethod(
                        appContext,
                        QUERY_PRODUCT_DETAILS_PARAMS_BUILDER_V5,
                        SET_PRODUCT_LIST,
                        invokeMethod(
                                appContext,
                                QUERY_PRODUCT_DETAILS_PARAMS_V5,
                                NEW_BUILDER_V5,
                                null,
                                null,
                                null),
                        new Object[]{productList},
                        new Class[]{List.class}),
                null,
                null),
                Proxy.newProxyInstance(
                        ProductDetailsResponseListenerClass.getClassLoader(),
                        new Class<?>[]{ProductDetailsResponseListenerClass},
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                if (method.getName().equals("onProductDetailsResponse")) {
                                    // args[0] is the BillingResult and args[1] the product-details
                                    // list; a null list means failure, and the listener is not
                                    // called at all in that case.
                                    if (args[1] == null) {
                                        Log.e(TAG, "onProductDetailsResponse failed billingResult.getResponseCode() = " + invokeMethod(appContext,
                                                BILLING_RESULT_V5,
                                                GET_RESPONSE_CODE_V5,
                                                args[0],
                                                null,
                                                null));
                                    } else {
                                        // The result map is keyed by the product ID each
                                        // ProductDetails reports, so a duplicate ID keeps only the
                                        // last entry.
                                        List<Object> productDetailList = (List<Object>) args[1];
                                        // productId -> productDetail
                                        Map<String, String> productDetailMap = new HashMap<>();
                                        for (Object productDetail : productDetailList) {
                                            String productId = (String) invokeMethod(
                                                    appContext,
                                                    PRODUCT_DETAILS_V5,
                                                    GET_PRODUCT_ID,
                                                    productDetail,
                                                    null,
                                                    null);
                                            // A product whose details cannot be turned into JSON
                                            // is logged and left out of the map.
                                            try {
                                                productDetailMap.put(productId, convertToJsonStr(appContext, productDetail));
                                            } catch (JSONException e) {
                                                Log.e(TAG, "ProductDetails to JsonStr error. productId:" + productId);
                                            }
                                        }
                                        // Called even when the map is empty.
                                        listener.onResponse(productDetailMap);
                                    }
                                }
                                return null;
                            }
                        })};

        // Instance method on the billing client, so mBillingClient must already be built.
        invokeMethod(
                appContext,
                BILLING_CLIENT_V5,
                QUERY_PRODUCT_DETAILS_ASYNC_V5,
                mBillingClient,
                args,
                new Class<?>[]{
                        QueryProductDetailsParamsClass,
                        ProductDetailsResponseListenerClass
                });
    }

    /**
     * Flattens one ProductDetails into the JSON fields that sendPurchaseLog later reads: type,
     * title, description, price_amount_micros and price_currency_code.
     */
    private String convertToJsonStr(Context appContext, Object productDetail) throws JSONException {
        JSONObject productDetailJson = new JSONObject();
        productDetailJson.put("type", invokeMethod(
                appContext, 
                PRODUCT_DETAILS_V5, 
                GET_PRODUCT_TYPE, 
                productDetail, 
                null, 
                null));
        productDetailJson.put("title", invokeMethod(
                appContext, 
                PRODUCT_DETAILS_V5, 
                GET_TITLE, 
                productDetail, 
                null, 
                null));
        productDetailJson.put("description", invokeMethod(
                appContext, 
                PRODUCT_DETAILS_V5, 
                GET_DESCRIPTION, 
                productDetail, 
                null, 
                null));

        // Price and currency come from the one-time purchase offer details, which match the
        // "inapp" products queried by trackPurchasesDataImpl.
        Object oneTimePurchaseOfferDetails = invokeMethod(
                appContext, 
                PRODUCT_DETAILS_V5, 
                GET_ONE_TIME_PURCHASE_OFFER_DETAILS, 
                productDetail, 
                null, 
                null
        );

        // The value is in micros; for example 1990000 means 1.99 in the currency below.
        productDetailJson.put("price_amount_micros", (long)invokeMethod(
                appContext,
                PRODUCT_DETAILS_ONE_TIME_PURCHASE_OFFER_DETAILS_V5,
                GET_PRICE_AMOUNT_MICROS,
                oneTimePurchaseOfferDetails,
                null,
                null
        ));
        productDetailJson.put("price_currency_code", invokeMethod(
                appContext, 
                PRODUCT_DETAILS_ONE_TIME_PURCHASE_OFFER_DETAILS_V5,
                GET_PRICE_CURRENCY_CODE,
                oneTimePurchaseOfferDetails,
                null,
                null
        ));
        return productDetailJson.toString();
    }

    /**
     * Looks up each purchase's details in mProductDetails. A missing entry passes null on, and
     * sendPurchaseLog logs that purchase and skips it.
     */
    private void sendPurchaseLogByJsonList(ArrayList<JSONObject> purchaseList) {
        for (JSONObject purchaseJson : purchaseList) {
            try {
                sendPurchaseLog(purchaseJson, mProductDetails.get(purchaseJson.getString("productId")));
            } catch (JSONException e) {
                Log.e(TAG, "failed to fetch product id.");
            }
        }
    }

    /**
     * Returns only fresh records. Each stored value is "epochSeconds;json", and splitting with
     * limit 2 keeps any ';' inside the JSON in the second part.
     */
    private Map<String, String> readSkuDetailsFromCache(final Context applicationContext, ArrayList<String> productIdList) {
        Map<String, String> output = new HashMap<>();
        final long now = System.currentTimeMillis() / 1000;
        final SharedPreferences skuSharedPrefs = getSkuDetailSharedPrefs(applicationContext);

        for (String productId : productIdList) {
            String record = skuSharedPrefs.getString(productId, null);
            if (null != record) {
                String[] recordArray = record.split(";", 2);
                // Example: stored at 1000 and read at 44000 gives 43000 < 43200, so the record is
                // fresh; read at 45000 it is stale and left out, so it gets queried again.
                if (now - Long.parseLong(recordArray[0]) < SKU_DETAIL_EXPIRE_TIME_SEC) {
                    output.put(productId, recordArray[1]);
                }
            }
        }
        return output;
    }

    /**
     * Stamps every entry with the same write time in seconds, in the format
     * readSkuDetailsFromCache parses.
     */
    private void writeSkuDetailsToCache(final Context applicationContext, Map<String, String> productDetailMap) {
        final long now = System.currentTimeMillis() / 1000;
        final SharedPreferences.Editor editor = getSkuDetailSharedPrefs(applicationContext).edit();
        for (Map.Entry<String, String> entry : productDetailMap.entrySet()) {
            editor.putString(entry.getKey(), now + ";" + entry.getValue());
        }
        // apply writes to disk in the background; the in-memory prefs show the new values at once.
        editor.apply();
    }

    /**
     * Order of steps: trim the details cache, check isReady, then start an asynchronous in-app
     * purchase query. Filtering, the details lookup and sending all happen in the response
     * callback.
     */
    private void trackPurchasesDataImpl(final Context appContext) {
        // Runs before the readiness check, so the cache age is checked even when the client is not
        // connected.
        clearSkuDetailsCache(appContext);
        // A null result, meaning the reflective call failed, is handled as not ready.
        Boolean isReady = (Boolean) invokeMethod(appContext, BILLING_CLIENT_V5, IS_READY_V5, mBillingClient, null, null);
        if (isReady == null || !isReady) {
            return;
        }

        Class<?> QueryPurchasesParamsClass;
        Class<?> PurchasesResponseListenerClass;
        try {
            QueryPurchasesParamsClass = Class.forName(QUERY_PURCHASES_PARAMS_V5);
            PurchasesResponseListenerClass = Class.forName(PURCHASES_RESPONSE_LISTENER_V5);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.toString());
            return;
        }

        // Builds QueryPurchasesParams.newBuilder().setProductType("inapp").build() and pairs it
        // with the response-listener proxy, in the order of the parameter types passed to
        // queryPurchasesAsync.
        Object[] args = new Object[]{
                invokeMethod(
                        appContext,
                        QUERY_PURCHASES_PARAMS_BUILDER_V5,
                        BUILD_V5,
                        invokeMethod(
                                appContext,
                                QUERY_PURCHASES_PARAMS_BUILDER_V5,
                                SET_PRODUCT_TYPE,
                                invokeMethod(
                                        appContext,
                                        QUERY_PURCHASES_PARAMS_V5,
                                        NEW_BUILDER_V5,
                                        null,
                                        null,
                                        null),
                                new Object[]{INAPP},
                                new Class[]{String.class}),
                        null,
                        null
                ),
                Proxy.newProxyInstance(
                        PurchasesResponseListenerClass.getClassLoader(),
                        new Class<?>[]{
                                PurchasesResponseListenerClass
                        },
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                if (method.getName().equals("onQueryPurchasesResponse")) {
                                    // args[0] is the BillingResult and args[1] the purchase list;
                                    // with no list, only the response code is logged.
                                    if (args[1] == null) {
                                        Log.e(TAG, "onQueryPurchasesResponse args1 is null " +
                                                "billingResult.getResponseCode() = " + invokeMethod(
                                                        appContext,
                                                        BILLING_RESULT_V5,
                                                        GET_RESPONSE_CODE_V5,
                                                        args[0],
                                                        null,
                                                        null)
                                        );
                                        return null;
                                    }

                                    // Each Purchase is reduced to its original JSON string, which
                                    // filterPurchases parses for productId, purchaseTime and
                                    // purchaseToken.
                                    List<Object> purchases = (List<Object>) args[1];

                                    ArrayList<String>recentPurchases = new ArrayList<>();
                                    for (Object purchase : purchases) {
                                        recentPurchases.add((String) invokeMethod(
                                                appContext,
                                                PURCHASE_V5,
                                                GET_ORIGINAL_JSON_V5,
                                                purchase,
                                                null,
                                                null));
                                    }

                                    // remove already sent and expired purchases
                                    final ArrayList<JSONObject> filteredPurchasesList = filterPurchases(appContext, recentPurchases);
                                    // Sending waits until details are ready. When the filtered
                                    // list is empty, updateProductDetailsCache returns without
                                    // calling this, so nothing is sent.
                                    UpdateProductDetailsCacheListener cacheListener = new UpdateProductDetailsCacheListener() {
                                        @Override
                                        public void onUpdated() {
                                            sendPurchaseLogByJsonList(filteredPurchasesList);
                                        }
                                    };
                                    // Purchases are always looked up as "inapp" products here,
                                    // never as subscriptions.
                                    updateProductDetailsCache(mAppContext, filteredPurchasesList, false, cacheListener);
                                }
                                return null;
                            }
                        }
                )
        };

        // Instance call on mBillingClient; the handler above runs later, when the billing library
        // answers.
        invokeMethod(
                appContext,
                BILLING_CLIENT_V5,
                QUERY_PURCHASES_ASYNC_V5,
                mBillingClient,
                args,
                new Class<?>[]{
                        QueryPurchasesParamsClass,
                        PurchasesResponseListenerClass
                }
        );
    }

    /**
     * Keeps purchases that are at most a day old and whose token differs from the one stored for
     * their productId, and records each kept token. The token is stored here, before the purchase
     * is sent.
     */
    private ArrayList<JSONObject> filterPurchases(Context context, ArrayList<String> purchases) {
        SharedPreferences prefsInapp = getPurchaseInappSharedPrefs(context);
        ArrayList<JSONObject> storedPurchases = new ArrayList<>();
        SharedPreferences.Editor editor = prefsInapp.edit();
        long now = System.currentTimeMillis() / 1000;

        for (String purchaseData : purchases) {
            try {
                JSONObject productDetail = new JSONObject(purchaseData);
                String productId = productDetail.getString("productId");
                long purchaseTime = productDetail.getLong("purchaseTime");
                String purchaseToken = productDetail.getString("purchaseToken");

                // Only one token is kept per productId, so a new purchase of the same product
                // replaces the earlier token. Purchases with a missing field are logged and
                // dropped.
                String cachedPurchaseToken = prefsInapp.getString(productId, "");
                // expired or duplicate
                if ((now - purchaseTime / 1000) > PURCHASE_EXPIRE_TIME_SEC ||
                        cachedPurchaseToken.equals(purchaseToken)) {
                    // Example: purchaseTime 10000000 ms is 10000 s; at now = 100000 the age is
                    // 90000 s, more than 86400, so it is skipped.
                    continue;
                }
                editor.putString(productId, purchaseToken);
                storedPurchases.add(productDetail);
            } catch (JSONException e) {
                Log.e(TAG, "parsing purchase failure: ", e);
            }
        }
        // Written once for the whole batch, after the loop.
        editor.apply();
        return storedPurchases;
    }

    /**
     * getDeclaredMethod finds only methods declared on clazz itself, not inherited ones. A missing
     * method is logged and returned as null, and it is not cached, so it is looked up again next
     * time.
     */
    private Method getMethod(
            Class<?> clazz,
            String methodName,
            Class<?>[] parameterTypes) {
        String key = clazz.getName() + methodName;
        Method method = methodMap.get(key);
        if (method != null) {
            return method;
        }
        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
            methodMap.put(key, method);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, clazz.getName() + "." + methodName + " method not found!!!", e);
        }
        return method;
    }

    /**
     * Loads classes through the app context's class loader and returns null, after logging, when
     * the class is absent.
     */
    private Class<?> getClass(Context appContext, String className) {
        Class<?> clazz = classMap.get(className);
        if (clazz != null) {
            return clazz;
        }
        try {
            clazz = appContext.getClassLoader().loadClass(className);
            classMap.put(className, clazz);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, className + " is not available, please add " + className + " to the project.", e);
        }
        return clazz;
    }

    /**
     * Reflective call used for every billing operation. A null object means a static call, and
     * null args with null parameterTypes means a no-argument method. It returns the method's
     * result, or null after logging when the class or method is missing or the call throws.
     */
    private Object invokeMethod(
            Context appContext,
            String className,
            String methodName,
            Object object,
            Object[] args,
            Class<?>[] parameterTypes) {
        Class<?> clazz = getClass(appContext, className);
        if (clazz == null) {
            return null;
        }
        Method method = getMethod(clazz, methodName, parameterTypes);
        if (method == null) {
            return null;
        }
        // The cast checks that the target is an instance of the named class; a mismatched object
        // throws ClassCastException here, and that exception is not caught.
        if (object != null) {
            object = clazz.cast(object);
        }
        try {
            // InvocationTargetException wraps any exception thrown by the billing method itself,
            // so those also come back as null.
            return method.invoke(object, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, methodName + " call failed.", e);
            return null;
        }
    }

    /**
     * Keeps the details cache from growing without end: the first call only stamps the time, and
     * later calls wipe every record once more than seven days have passed.
     */
    private void clearSkuDetailsCache(final Context applicationContext) {
        long now = System.currentTimeMillis() / 1000;
        SharedPreferences sharedPreferences = getSkuDetailSharedPrefs(applicationContext);
        long lastCleared = sharedPreferences.getLong(LAST_CLEARED_TIME, 0);
        if (lastCleared == 0) {
            sharedPreferences.edit().putLong(LAST_CLEARED_TIME, now).apply();
        } else if ((now - lastCleared) > CACHE_CLEAR_TIME_LIMIT_SEC) {
            // clear() also drops the LAST_CLEARED_TIME key, so the same editor writes it back;
            // every cached product record is removed.
            sharedPreferences.edit().clear().putLong(LAST_CLEARED_TIME, now).apply();
        }
    }

    /**
     * Entry point for callers. It does nothing until the connection callback has reported a
     * successful setup.
     */
    public void trackPurchaseData() {
        if (!mHasBillingService) {
            return;
        }
        trackPurchasesDataImpl(mAppContext);
    }

    /**
     * Parses the purchase and details JSON and forwards the result to native code. Any missing
     * field, or absent details, is logged and the purchase is not sent.
     */
    private void sendPurchaseLog(JSONObject purchaseJson, String productDetailJsonStr) {
        try {
            String orderId = purchaseJson.getString("orderId");
            String productId = purchaseJson.getString("productId");
            // The purchaseTime and purchaseToken values are read only so that a purchase missing
            // them throws and is not sent; the type field below is checked the same way.
            purchaseJson.getLong("purchaseTime");
            purchaseJson.getString("purchaseToken");

            // Turning missing details into a JSONException sends this case to the same
            // log-and-skip path as a malformed record.
            if (productDetailJsonStr == null) {
                throw new JSONException("no product details for " + productId);
            }
            JSONObject productDetail = new JSONObject(productDetailJsonStr);
            productDetail.getString("type");
            long priceAmountMicros = productDetail.getLong("price_amount_micros");
            String priceCurrencyCode = productDetail.getString("price_currency_code");
            String title = productDetail.getString("title");
            String description = productDetail.getString("description");
            // The price is converted from micros to whole units as a double, for example 1990000 /
            // 1e6 = 1.99.
            nativeSendPurchase(mCtx, "1", orderId, productId, priceCurrencyCode, title, description, priceAmountMicros / 1e6);
        } catch (JSONException e) {
            Log.e(TAG, "purchase info send error.");
        }
    }

    /**
     * Native function that receives the context handle, a product-type string, order and product
     * IDs, currency, name, description and price.
     */
    private static native void nativeSendPurchase(final long ctx, final String productType, final String orderID, final String productId, final String currency, final String productName, final String productDescription, final double price);
}
