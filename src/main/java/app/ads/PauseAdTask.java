package app.ads;

import com.google.android.gms.internal.ads.zzbtf;

/** Pauses the ad view, reporting an illegal state instead of throwing. */
public final class PauseAdTask implements Runnable {
  public final AdHandle view;

  public PauseAdTask(AdHandle AdHandle) {
    this.view = AdHandle;
  }

  @Override
  public final void run() {
    AdHandle view = this.view;
    // IllegalStateException is reported under "BaseAdView.pause" and dropped; any other exception
    // still escapes run.
    try {
      view.adView.r();
    } catch (IllegalStateException e) {
      zzbtf.zza(view.getContext()).zzf(e, "BaseAdView.pause");
    }
  }
}
