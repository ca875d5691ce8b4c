package app.ads;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.internal.ads.ExceptionReporter;

/** Pauses the ad view, reporting an illegal state instead of throwing. */
public final class PauseAdTask implements Runnable {
  public final BaseAdView view;

  public PauseAdTask(BaseAdView view) {
    this.view = view;
  }

  @Override
  public final void run() {
    // IllegalStateException is reported under "BaseAdView.pause" and dropped; any other exception
    // still escapes run.
    try {
      view.adView.pause();
    } catch (IllegalStateException e) {
      ExceptionReporter.forContext(view.getContext()).report(e, "BaseAdView.pause");
    }
  }
}
