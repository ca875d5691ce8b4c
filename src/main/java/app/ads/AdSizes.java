/*
 * Static helpers that create and inspect AdSize objects, so that inline and fluid sizing is set in
 * one place.
 */
package app.ads;

import com.google.android.gms.ads.AdSize;

public final class AdSizes {

  /**
   * maxHeight serves as both the base height and the inline cap. For example,
   * createInlineSize(320, 100) gives a 320 by 100 inline adaptive size capped at 100.
   */
  public static AdSize createInlineSize(int width, int maxHeight) {
    AdSize resultSize = new AdSize(width, maxHeight);
    resultSize.setInlineAdaptive(true);
    resultSize.setInlineMaxHeight(maxHeight);
    return resultSize;
  }

  public static boolean isInline(AdSize size) {
    return size.isInlineAdaptive();
  }

  /**
   * Follows the same pattern as createInlineSize, but marks the size as fluid and sets the fluid
   * height to maxHeight.
   */
  public static AdSize createFluidSize(int width, int maxHeight) {
    AdSize resultSize = new AdSize(width, maxHeight);
    resultSize.setFluid(true);
    resultSize.setFluidHeight(maxHeight);
    return resultSize;
  }

  public static boolean isFluid(AdSize size) {
    return size.isFluid();
  }

  public static boolean isAutoHeight(AdSize size) {
    return size.isAutoHeight();
  }

  public static int getHeight(AdSize size) {
    return size.getHeight();
  }

  public static int getWidth(AdSize size) {
    return size.getWidth();
  }

  public static AdSize createSize(int width, int height, String type) {
    return new AdSize(width, height, type);
  }
}
