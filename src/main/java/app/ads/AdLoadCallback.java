package app.ads;

import com.google.android.gms.ads.LoadAdError;

/**
 * Callback for ads that are loaded asynchronously.
 *
 * @param <AdT> type of the loaded ad.
 */
public abstract class AdLoadCallback<AdT> {

  /**
   * Called when ad is loaded.
   *
   * @param ad the loaded ad.
   */
  public void onAdLoaded(AdT ad) {}

  /**
   * Called when ad fails to load.
   *
   * @param adLoadError the error that stopped the load.
   */
  public void onAdFailedToLoad(LoadAdError adLoadError) {}
}
