// Stand-in for the Google Mobile Ads SDK (not served): a banner size in dp. FULL_WIDTH and AUTO_HEIGHT
// resolve against the screen, as the SDK's smart banner does. The inline-adaptive and fluid setters are
// readable names for the SDK-internal ones that app.ads.AdSizes calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "300x250_as");
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT, "smart_banner");

    private final int width;
    private final int height;
    private final String format;
    private boolean inlineAdaptive;
    private int inlineMaxHeight;
    private boolean fluid;
    private int fluidHeight;

    /**
     * No range check here: a negative width or height other than FULL_WIDTH or AUTO_HEIGHT is
     * kept, where the SDK's constructor throws IllegalArgumentException.
     */
    public AdSize(int width, int height) {
        this(width, height, (width == FULL_WIDTH ? "FULL" : String.valueOf(width)) + "x"
                + (height == AUTO_HEIGHT ? "AUTO" : String.valueOf(height)) + "_as");
    }

    public AdSize(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAutoHeight() {
        return height == AUTO_HEIGHT;
    }

    public boolean isFluid() {
        return fluid;
    }

    public void setFluid(boolean fluid) {
        this.fluid = fluid;
    }

    public void setFluidHeight(int fluidHeight) {
        this.fluidHeight = fluidHeight;
    }

    public boolean isInlineAdaptive() {
        return inlineAdaptive;
    }

    public void setInlineAdaptive(boolean inlineAdaptive) {
        this.inlineAdaptive = inlineAdaptive;
    }

    public void setInlineMaxHeight(int inlineMaxHeight) {
        this.inlineMaxHeight = inlineMaxHeight;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (width == FULL_WIDTH) {
            return metrics.widthPixels;
        }
        return Math.round(width * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightDp = height;
        if (height == AUTO_HEIGHT) {
            // A smart banner is 32, 50 or 90 dp high, by the screen height.
            float screenDp = metrics.heightPixels / metrics.density;
            heightDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        }
        return Math.round(heightDp * metrics.density);
    }

    /**
     * Only toString is overridden, so two sizes are equal only when they are the same object; the
     * SDK's AdSize compares width, height and format.
     */
    @Override
    public String toString() {
        return format;
    }
}
