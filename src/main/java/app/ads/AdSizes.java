package app.ads;

public final class AdSizes {

  /**
   * Inline and fluid sizes both pass maxHeight to the constructor and again to a follow-up call;
   * they differ only in which AdSize calls follow construction.
   */
  public static AdSize createInlineSize(int width, int maxHeight) {
    AdSize resultSize = new AdSize(width, maxHeight);
    resultSize.k(true);
    resultSize.i(maxHeight);
    return resultSize;
  }

  public static boolean isInline(AdSize size) {
    return size.n();
  }

  public static AdSize createFluidSize(int width, int maxHeight) {
    AdSize resultSize = new AdSize(width, maxHeight);
    resultSize.j(true);
    resultSize.h(maxHeight);
    return resultSize;
  }

  public static boolean isFluid(AdSize size) {
    return size.l();
  }

  public static boolean isAutoHeight(AdSize size) {
    return size.m();
  }

  public static int getHeight(AdSize size) {
    return size.f();
  }

  public static int getWidth(AdSize size) {
    return size.g();
  }

  /**
   * Plain size with a type string; neither the inline nor the fluid follow-up calls are made.
   */
  public static AdSize createSize(int width, int height, String type) {
    return new AdSize(width, height, type);
  }
}
