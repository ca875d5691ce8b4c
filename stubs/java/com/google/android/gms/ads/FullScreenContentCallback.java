// Stand-in for the Google Mobile Ads SDK (not served): events of a shown full-screen ad. No ad is ever loaded
// here, so none is shown and these are never called by the stand-in.
package com.google.android.gms.ads;

/**
 * The SDK's class also has onAdFailedToShowFullScreenContent, onAdImpression and onAdClicked.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
