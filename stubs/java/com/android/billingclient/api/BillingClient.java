// Stand-in for the Play Billing library (stubs/: billing is not rebuilt here).
// A plain store: setup finishes with OK and no purchases exist until a test adds one. Callbacks
// come on the main looper, as the library delivers them.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private static final Map<String, ProductDetails> productDetails = new LinkedHashMap<>();
    private static final Map<String, String> productTypes = new LinkedHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Adds a purchase of the product that the details describe. */
    public static synchronized void addPurchase(Purchase purchase, ProductDetails details) {
        purchases.put(purchase.getPurchaseToken(), purchase);
        productDetails.put(details.getProductId(), details);
        productTypes.put(details.getProductId(), details.getProductType());
    }

    /** Takes a product off the store: its purchases stay, but its details are no longer served. */
    public static synchronized void removeProductDetails(String productId) {
        productDetails.remove(productId);
    }

    public static synchronized void clearPurchases() {
        purchases.clear();
        productDetails.clear();
        productTypes.clear();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResult.OK));
        });
    }

    /**
     * Neither query checks isReady, so both answer OK even before startConnection has finished;
     * Play Billing reports SERVICE_DISCONNECTED instead.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> result = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases.values()) {
                if (params.getProductType().equals(productTypes.get(purchase.getProductId()))) {
                    result.add(purchase);
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResult.OK), result));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            final ProductDetailsResponseListener listener) {
        final List<ProductDetails> result = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                ProductDetails details = productDetails.get(product.getProductId());
                if (details != null && details.getProductType().equals(product.getProductType())) {
                    result.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResult.OK), result));
    }

    public static class Builder {
        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            // The listener is dropped, so onPurchasesUpdated is never called, and build accepts a
            // builder without one; Play Billing's build throws IllegalArgumentException when no
            // purchases-updated listener is set.
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
