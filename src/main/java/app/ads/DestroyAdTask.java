package app.ads;

import com.google.android.gms.internal.ads.zzbtf;

/** Destroys the ad view, reporting an illegal state instead of throwing. */
public final class DestroyAdTask implements Runnable {
  public final AdHandle view;

  public DestroyAdTask(AdHandle AdHandle) {
    this.view = AdHandle;
  }

  @Override
  public final void run() {
    AdHandle view = this.view;
    try {
      // IllegalStateException is reported under "BaseAdView.destroy" and dropped; any other
      // exception still escapes run.
      view.adView.o();
    } catch (IllegalStateException e) {
      zzbtf.zza(view.getContext()).zzf(e, "BaseAdView.destroy");
    }
  }
}
