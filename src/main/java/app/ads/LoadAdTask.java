package app.ads;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.internal.ads.ExceptionReporter;

/** Loads an ad request into the ad view, reporting an illegal state instead of throwing. */
public final class LoadAdTask implements Runnable {
  public final BaseAdView view;
  public final AdRequest request;

  public LoadAdTask(BaseAdView view, AdRequest request) {
    this.view = view;
    this.request = request;
  }

  @Override
  public final void run() {
    // An IllegalStateException from loading is reported under "BaseAdView.loadAd" and swallowed,
    // so run does not fail from it; other exceptions still propagate.
    try {
      view.adView.loadAd(request.adRequest);
    } catch (IllegalStateException e) {
      ExceptionReporter.forContext(view.getContext()).report(e, "BaseAdView.loadAd");
    }
  }
}
