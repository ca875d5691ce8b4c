// Stand-in for the Google Mobile Ads SDK (not served): the banner view. It shows nothing; it takes the space of
// its AdSize, and every loadAd reports "no fill" to its AdListener on the main looper. It reads no XML
// attributes: size and unit id are set in code.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.ads.AdRequest;

import com.google.android.gms.ads.internal.client.AdViewManager;

public abstract class BaseAdView extends ViewGroup {

    /** Loads, pauses, resumes and destroys the ad (the SDK's internal view manager). */
    public final AdViewManager adView = new AdViewManager();

    private AdSize adSize;
    private String adUnitId;

    protected BaseAdView(Context context) {
        super(context);
    }

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Can be called again here, where the SDK throws IllegalStateException if the ad size was
     * already set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        adView.setAdListener(adListener);
    }

    /**
     * Runs even without an ad size or unit id, and never reads the unit id, where the SDK throws
     * IllegalStateException when either is missing.
     */
    public void loadAd(AdRequest adRequest) {
        adView.loadAd(adRequest.getAdRequest());
    }

    public void destroy() {
        adView.destroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (adSize != null) {
            width = adSize.getWidthInPixels(getContext());
            height = adSize.getHeightInPixels(getContext());
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // No ad content is ever added, so there are no children to place.
    }
}
