// Stand-in for the Play Billing library (stubs/: billing is not rebuilt here).
package com.android.billingclient.api;

public class BillingResult {
    static final int OK = 0;

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
