package app.ads;

import com.google.android.gms.internal.ads.zzbtf;

/** Loads an ad request into the ad view, reporting an illegal state instead of throwing. */
public final class LoadAdTask implements Runnable {
  public final AdHandle view;
  public final AdRequest request;

  public LoadAdTask(AdHandle AdHandle, AdRequest request) {
    this.view = AdHandle;
    this.request = request;
  }

  @Override
  public final void run() {
    AdHandle view = this.view;
    AdRequest request = this.request;
    // An IllegalStateException from loading is reported under "BaseAdView.loadAd" and swallowed,
    // so run does not fail from it; other exceptions still propagate.
    try {
      view.adView.q(request.adRequest);
    } catch (IllegalStateException e) {
      zzbtf.zza(view.getContext()).zzf(e, "BaseAdView.loadAd");
    }
  }
}
