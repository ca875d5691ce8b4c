// Stand-in for the Google Mobile Ads SDK (not served): the SDK-internal form of an AdError that
// app.ads.AdError.toSdkError builds, under a readable name.
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;

public final class AdErrorParcel {

    private final int code;
    private final String message;
    private final String domain;
    private final AdErrorParcel cause;
    private final IBinder responseInfo;

    public AdErrorParcel(int code, String message, String domain, AdErrorParcel cause, IBinder responseInfo) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
        this.responseInfo = responseInfo;
    }
}
