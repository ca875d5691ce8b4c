// Stand-in for the Play Billing Library (not served): told when BillingClient.startConnection has finished.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
