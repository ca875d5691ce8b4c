// Stand-in for the Google Mobile Ads SDK (not served): the SDK-internal reporter of caught exceptions that
// app.ads' ad-view tasks use, under a readable name. It writes them to the log; nothing goes over the network.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class ExceptionReporter {

    private static ExceptionReporter instance;

    private ExceptionReporter() {
    }

    public static synchronized ExceptionReporter forContext(Context context) {
        if (instance == null) {
            instance = new ExceptionReporter();
        }
        return instance;
    }

    public void report(Throwable throwable, String where) {
        Log.w("Ads", where, throwable);
    }
}
