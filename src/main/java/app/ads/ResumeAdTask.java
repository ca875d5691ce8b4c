package app.ads;

import com.google.android.gms.internal.ads.zzbtf;

/** Resumes the ad view, reporting an illegal state instead of throwing. */
public final class ResumeAdTask implements Runnable {
  public final AdHandle view;

  public ResumeAdTask(AdHandle AdHandle) {
    this.view = AdHandle;
  }

  @Override
  public final void run() {
    AdHandle view = this.view;
    try {
      // IllegalStateException is reported under "BaseAdView.resume" and dropped; any other
      // exception still escapes run.
      view.adView.s();
    } catch (IllegalStateException e) {
      zzbtf.zza(view.getContext()).zzf(e, "BaseAdView.resume");
    }
  }
}
