package app.ads;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.internal.ads.ExceptionReporter;

/** Resumes the ad view, reporting an illegal state instead of throwing. */
public final class ResumeAdTask implements Runnable {
  public final BaseAdView view;

  public ResumeAdTask(BaseAdView view) {
    this.view = view;
  }

  @Override
  public final void run() {
    try {
      // IllegalStateException is reported under "BaseAdView.resume" and dropped; any other
      // exception still escapes run.
      view.adView.resume();
    } catch (IllegalStateException e) {
      ExceptionReporter.forContext(view.getContext()).report(e, "BaseAdView.resume");
    }
  }
}
