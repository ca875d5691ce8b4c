// Stand-in for the Google Mobile Ads SDK (not served): the status handed to
// OnInitializationCompleteListener; this build has no mediation adapters to report on.
package com.google.android.gms.ads.initialization;

/**
 * Declares nothing; the SDK's interface has getAdapterStatusMap.
 */
public interface InitializationStatus {
}
