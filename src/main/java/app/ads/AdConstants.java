package app.ads;

public final class AdConstants {

  /** Additional video CSI feature, version 1. */
  public static final u3.d_2 csiVideoParam = new u3.d_2("additional_video_csi", 1L);

  /** All features declared here. */
  public static final u3.d_2[] csiParams =
        {csiVideoParam};
}
