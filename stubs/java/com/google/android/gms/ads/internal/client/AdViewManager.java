// Stand-in for the Google Mobile Ads SDK (not served): the SDK-internal part of a banner view (BaseAdView's
// adView) that loads, pauses, resumes and destroys it, under a readable name. There is no ad network here:
// every load reports "no fill" (code 3) to the view's AdListener, on the main looper.
package com.google.android.gms.ads.internal.client;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class AdViewManager {

    /** AdRequest.ERROR_CODE_NO_FILL. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;
    private boolean destroyed;

    /** The error of a load that found no ad to serve. */
    public static LoadAdError noFillError() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads", null);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequestParams request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener set when the answer arrives is told; none after destroy.
                if (!destroyed && adListener != null) {
                    adListener.onAdFailedToLoad(noFillError());
                }
            }
        });
    }

    // No ad is shown and no refresh timer runs here, so pausing and resuming have nothing to hold or restart.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
