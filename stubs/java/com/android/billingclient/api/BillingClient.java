// Stand-in for the Play Billing Library (not served): there is no Play Store here. The connection always
// succeeds, and the user owns nothing: a purchase query answers an empty list unless a test has set purchases
// with setPurchasesForTest. Answers arrive on the main looper, as the library's do.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** BillingClient.BillingResponseCode values. */
    private static final int OK = 0;
    private static final int SERVICE_DISCONNECTED = -1;

    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(Builder builder) {
        this.context = builder.context;
        this.purchasesUpdatedListener = builder.listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    // Test-only: the purchases the user owns of the given product type ("subs", "inapp"); none clears them.
    public static void setPurchasesForTest(String productType, Purchase... purchases) {
        synchronized (testPurchases) {
            testPurchases.put(productType, new ArrayList<>(Arrays.asList(purchases)));
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (BillingClient.this) {
                    connected = true;
                }
                listener.onBillingSetupFinished(new BillingResult(OK, ""));
            }
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean ready;
                synchronized (BillingClient.this) {
                    ready = connected;
                }
                if (!ready) {
                    listener.onQueryPurchasesResponse(new BillingResult(SERVICE_DISCONNECTED, "Service disconnected."),
                            new ArrayList<Purchase>());
                    return;
                }
                List<Purchase> owned = new ArrayList<>();
                synchronized (testPurchases) {
                    List<Purchase> set = testPurchases.get(params.productType);
                    if (set != null) {
                        owned.addAll(set);
                    }
                }
                listener.onQueryPurchasesResponse(new BillingResult(OK, ""), owned);
            }
        });
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        /**
         * Unlike the library, which throws IllegalArgumentException when no purchases listener is
         * set or pending purchases are not enabled, this builds without checking either.
         */
        public BillingClient build() {
            return new BillingClient(this);
        }
    }
}
