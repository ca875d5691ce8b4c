// Stand-in for the Google Mobile Ads SDK (not served): a full-screen ad. There is no ad network here, so load
// never yields one: it reports "no fill" (code 3) to the callback's onAdFailedToLoad, on the main looper.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ads.AdRequest;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.internal.client.AdViewManager;

public abstract class InterstitialAd {

    /**
     * Context, unit id and request are ignored here, where the SDK loads an ad for that unit with
     * that request.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
            final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdFailedToLoad(AdViewManager.noFillError());
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback);

    public abstract void show(Activity activity);
}
