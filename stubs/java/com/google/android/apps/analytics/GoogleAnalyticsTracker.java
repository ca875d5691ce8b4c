// Stand-in for the legacy Google Analytics SDK tracker (not served): hits are queued in memory while the tracker
// is started and dropped on stop; nothing is ever sent over the network.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static GoogleAnalyticsTracker instance;

    private final List<String> pendingHits = new ArrayList<>();
    private String accountId;
    private int dispatchPeriod;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public synchronized void start(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
        // dispatchPeriod is only stored and never read; the legacy SDK sends the queued hits every
        // that many seconds.
        this.dispatchPeriod = dispatchPeriod;
    }

    // Hits before start (no account yet) or after stop are dropped.
    public synchronized void trackEvent(String category, String action, String label, int value) {
        if (accountId != null) {
            pendingHits.add("event " + category + "/" + action + "/" + label + "/" + value);
        }
    }

    public synchronized void trackPageView(String pageUrl) {
        if (accountId != null) {
            pendingHits.add("page " + pageUrl);
        }
    }

    public synchronized void stop() {
        accountId = null;
        pendingHits.clear();
    }
}
