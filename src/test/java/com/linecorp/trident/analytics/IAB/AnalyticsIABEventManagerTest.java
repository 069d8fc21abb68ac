/*
 * Exercises AnalyticsIABEventManager against BillingClient and NativeRecorder. buy() adds a
 * purchase with matching ProductDetails, and ready() builds a manager with id 9 and idles the
 * looper so its setup completes. track() calls trackPurchaseData and idles, and sent() turns each
 * nativeSendPurchase call into a list of its arguments. The tests cover repeated tokens, purchases
 * 25 hours old, cached details aged one versus thirteen hours, a store last cleared eight days
 * ago, and products without details.
 */
package com.linecorp.trident.analytics.IAB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.linecorp.trident.stub.NativeRecorder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsIABEventManagerTest {
    /**
     * Times in the SKU store are in seconds, so offsets are built from this.
     */
    private static final long HOUR_SEC = 60 * 60;

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences skuStore;

    @Before
    public void setUp() {
        System.loadLibrary("trident"); // the native host, which creates the manager, is loaded
        NativeRecorder.clear();
        BillingClient.clearPurchases();
        // The SKU store holds one "seconds;json" entry per product id plus LAST_CLEARED_TIME. Both
        // stores are cleared so cache and purchase state do not leak between tests.
        skuStore = app.getSharedPreferences("com.linecorp.growthy.internal.SKU_DETAILS", Context.MODE_PRIVATE);
        skuStore.edit().clear().commit();
        app.getSharedPreferences("com.linecorp.growthy.internal.PURCHASE", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void newPurchasesReachNativeWithTheirProductDetails() throws Exception {
        buy("order-1", "gem", "token-1", 0, 1990000, "Gem");
        buy("order-2", "coin", "token-2", 0, 500000, "Coin");

        // Each row holds manager id, "1", order id, product id, currency, title, description and
        // price. Micros are divided by 1,000,000, so 1990000 becomes 1.99 and 500000 becomes 0.5.
        assertEquals(Arrays.asList(
                        Arrays.asList(9L, "1", "order-1", "gem", "USD", "Gem", "Gem pack", 1.99),
                        Arrays.asList(9L, "1", "order-2", "coin", "USD", "Coin", "Coin pack", 0.5)),
                sent(track(ready())));
    }

    @Test
    public void seenTokensAndPurchasesOlderThanADayAreNotSent() throws Exception {
        AnalyticsIABEventManager manager = ready();
        buy("order-1", "gem", "token-1", 0, 1990000, "Gem");
        assertEquals(1, sent(track(manager)).size());
        NativeRecorder.clear();
        // The same purchase token was already sent, so the second track sends nothing.
        assertEquals(0, sent(track(manager)).size());

        BillingClient.clearPurchases();
        // Made 25 hours before now, this purchase is not sent even though its token is new.
        buy("order-2", "coin", "token-2", 25 * HOUR_SEC, 500000, "Coin");
        assertEquals(0, sent(track(manager)).size());
    }

    @Test
    public void freshCachedDetailsSkipTheQueryAndStaleOnesAreQueriedAgain() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        cache("gem", now - HOUR_SEC, "Cached gem");
        buy("order-1", "gem", "token-1", 0, 1990000, "Store gem");
        // Index 5 is the title. An entry written an hour ago is used, so "Cached gem" wins over
        // the store's "Store gem".
        assertEquals("Cached gem", sent(track(ready())).get(0).get(5));

        NativeRecorder.clear();
        cache("gem", now - 13 * HOUR_SEC, "Cached gem");
        BillingClient.clearPurchases();
        buy("order-2", "gem", "token-2", 0, 1990000, "Store gem");
        // At thirteen hours old the entry is queried again, and the fresh details are written back
        // over it.
        assertEquals("Store gem", sent(track(ready())).get(0).get(5));
        assertTrue(skuStore.getString("gem", "").contains("Store gem"));
    }

    @Test
    public void productDetailsStoreIsClearedAfterSevenDays() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Eight days since the last clear empties the store before lookup. Even an hour-old entry
        // is then discarded, and the clear time is set to now or later.
        skuStore.edit().putLong("LAST_CLEARED_TIME", now - 8 * 24 * HOUR_SEC).commit();
        cache("gem", now - HOUR_SEC, "Cached gem");
        buy("order-1", "gem", "token-1", 0, 1990000, "Store gem");

        assertEquals("Store gem", sent(track(ready())).get(0).get(5));
        assertTrue(skuStore.getLong("LAST_CLEARED_TIME", 0) >= now);
    }

    @Test
    public void aPurchaseWhoseProductHasNoDetailsIsSkipped() throws Exception {
        buy("order-1", "gem", "token-1", 0, 1990000, "Gem");
        buy("order-2", "coin", "token-2", 0, 500000, "Coin");
        // Without gem's details, only the coin purchase reaches native code.
        BillingClient.removeProductDetails("gem");

        assertEquals(Arrays.asList(Arrays.asList(9L, "1", "order-2", "coin", "USD", "Coin", "Coin pack", 0.5)),
                sent(track(ready())));
    }

    @Test
    public void nothingIsSentBeforeSetupOrWithoutPurchases() throws Exception {
        AnalyticsIABEventManager manager = new AnalyticsIABEventManager(app, 9L);
        // This call comes before the looper has run setup, so nothing is expected even once setup
        // completes and a purchase exists.
        manager.trackPurchaseData();
        buy("order-1", "gem", "token-1", 0, 1990000, "Gem");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, NativeRecorder.calls("nativeSendPurchase").size());

        BillingClient.clearPurchases();
        // Once set up, an empty purchase list also sends nothing.
        assertEquals(0, sent(track(manager)).size());
    }

    private AnalyticsIABEventManager ready() {
        AnalyticsIABEventManager manager = new AnalyticsIABEventManager(app, 9L);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    private static AnalyticsIABEventManager track(AnalyticsIABEventManager manager) {
        manager.trackPurchaseData();
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    private static List<List<Object>> sent(AnalyticsIABEventManager manager) {
        List<List<Object>> sent = new ArrayList<>();
        for (NativeRecorder.Call call : NativeRecorder.calls("nativeSendPurchase")) {
            sent.add(Arrays.asList(call.args));
        }
        return sent;
    }

    /**
     * purchaseTime is in epoch milliseconds, ageSec back from now. The description is the title's
     * last word plus " pack", so "Store gem" gives "gem pack" and "Gem" gives "Gem pack".
     */
    private static void buy(String orderId, String productId, String token, long ageSec, long micros, String title)
            throws Exception {
        JSONObject json = new JSONObject().put("orderId", orderId).put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis() - ageSec * 1000).put("purchaseToken", token);
        BillingClient.addPurchase(new Purchase(json.toString()),
                new ProductDetails(productId, "inapp", title, title.replaceAll(".* ", "") + " pack", micros, "USD"));
    }

    /**
     * Writes a cache entry in the store's "seconds;json" form with a chosen write time, so tests
     * can age it.
     */
    private void cache(String productId, long writtenAtSec, String title) throws Exception {
        JSONObject details = new JSONObject().put("type", "inapp").put("title", title)
                .put("description", "cached").put("price_amount_micros", 1990000).put("price_currency_code", "USD");
        skuStore.edit().putString(productId, writtenAtSec + ";" + details).commit();
    }
}
