// Stand-in for the Google Mobile Ads SDK (not served): the error a failed ad load reports. Its code, message and
// domain come from app.ads.AdError (the tree's copy of the SDK's AdError).
package com.google.android.gms.ads;

import app.ads.AdError;

public final class LoadAdError extends AdError {

    /**
     * Takes and keeps no ResponseInfo, unlike the SDK's LoadAdError.
     */
    public LoadAdError(int code, String message, String domain, AdError cause) {
        super(code, message, domain, cause);
    }
}
