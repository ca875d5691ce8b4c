package app.ads;

import com.google.android.gms.common.Feature;

public final class AdConstants {

  /** Additional video CSI feature, version 1. */
  public static final Feature csiVideoParam = new Feature("additional_video_csi", 1L);

  /** All features declared here. */
  public static final Feature[] csiParams =
        {csiVideoParam};
}
