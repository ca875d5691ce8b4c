package app.ads;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.internal.ads.ExceptionReporter;

/** Destroys the ad view, reporting an illegal state instead of throwing. */
public final class DestroyAdTask implements Runnable {
  public final BaseAdView view;

  public DestroyAdTask(BaseAdView view) {
    this.view = view;
  }

  @Override
  public final void run() {
    try {
      // IllegalStateException is reported under "BaseAdView.destroy" and dropped; any other
      // exception still escapes run.
      view.adView.destroy();
    } catch (IllegalStateException e) {
      ExceptionReporter.forContext(view.getContext()).report(e, "BaseAdView.destroy");
    }
  }
}
