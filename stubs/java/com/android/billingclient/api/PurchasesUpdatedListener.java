// Stand-in for the Play Billing Library (not served): told of purchases made through a billing flow; no flow
// runs in this build.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
