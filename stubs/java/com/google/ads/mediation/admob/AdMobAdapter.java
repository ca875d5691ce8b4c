// Stand-in for the Google Mobile Ads SDK's AdMob adapter (not served): named only as the key of an ad request's
// network extras (e.g. "npa").
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    /**
     * Private here, so no instance can be made; the SDK's adapter has a public constructor.
     */
    private AdMobAdapter() {
    }
}
