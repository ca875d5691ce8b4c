// Stand-in for the Google Mobile Ads SDK (not served): banner events of an AdView. This build loads no ads, so
// only onAdFailedToLoad (no fill) is ever called.
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has onAdOpened, onAdClosed, onAdClicked and onAdImpression.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
