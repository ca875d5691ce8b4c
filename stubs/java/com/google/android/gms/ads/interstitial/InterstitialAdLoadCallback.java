// Stand-in for the Google Mobile Ads SDK (not served): the load callback of InterstitialAd. Its base,
// app.ads.AdListener2, is the tree's copy of the SDK's AdLoadCallback (onAdLoaded / onAdFailedToLoad).
package com.google.android.gms.ads.interstitial;

import app.ads.AdListener2;

public abstract class InterstitialAdLoadCallback extends AdListener2<InterstitialAd> {
}
