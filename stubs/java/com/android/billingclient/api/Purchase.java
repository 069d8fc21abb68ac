// Stand-in for the Play Billing library (stubs/: billing is not rebuilt here).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final JSONObject parsed;

    /** originalJson holds orderId, productId, purchaseTime and purchaseToken. */
    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.parsed = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    String getProductId() {
        return parsed.optString("productId");
    }

    String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }
}
