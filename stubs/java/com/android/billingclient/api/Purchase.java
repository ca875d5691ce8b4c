// Stand-in for the Play Billing Library (not served): a purchase, read from its Play JSON as the library does.
// None exists unless a test makes one and hands it to BillingClient.setPurchasesForTest.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    /** Purchase.PurchaseState values. */
    private static final int PURCHASED = 1;
    private static final int PENDING = 2;

    /** The Play JSON "purchaseState" of a purchase that waits for payment. */
    private static final int JSON_STATE_PENDING = 4;

    private final JSONObject json;
    private final String signature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
        this.signature = signature;
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 0) == JSON_STATE_PENDING ? PENDING : PURCHASED;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", json.optString("token"));
    }
}
