// Stand-in for the Google Mobile Ads SDK (not served): the load callback of InterstitialAd. Its base,
// app.ads.AdLoadCallback, is the tree's copy of the SDK's AdLoadCallback (onAdLoaded / onAdFailedToLoad).
package com.google.android.gms.ads.interstitial;

import app.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
