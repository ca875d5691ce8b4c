package app.overlay;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.R;

/**
 * Applies a color overlay to colors that match a target color, with a strength
 * based on the given elevation.
 *
 * <p>The elevation is converted to alpha using a log curve:
 * <pre>alpha = min(4.5 × ln(1 + elevation / density) + 2, 100)</pre>
 * The resulting percentage is clamped to 100 and then divided by 100 for blending.</p>
 */
public class ColorOverlayHelper {

    private final boolean enabled;
    private final int overlayColor;
    private final int targetColor;
    private final float density;

    /**
     * Reads the overlay settings and the display density from the given context.
     */
    public ColorOverlayHelper(Context context) {
        this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.targetColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        // Density is read once here, so later configuration changes are not reflected.
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Convert elevation to an alpha fraction (0-1).
     * Formula: alpha = min(4.5 × log1p(elevation / density) + 2, 100) / 100
     */
    public float elevationToAlpha(float elevation) {
        // Zero or negative elevation gives no overlay at all. Any positive elevation starts at the
        // 2% floor. For example, dp = 1 gives 4.5 × ln 2 + 2 ≈ 5.1%, or alpha 0.051. The 100%
        // clamp needs ln(1 + dp) ≥ 21.8, i.e. dp ≈ 2.9e9.
        if (density <= 0 || elevation <= 0) return 0f;

        // dp equivalent
        float dp = elevation / density;
        // log curve
        float curve = 4.5f * (float) Math.log1p(dp);
        // scale to 0-100 and clamp
        float alphaPercent = Math.min(curve + 2f, 100f);
        // return as 0-1 alpha
        return alphaPercent / 100f;
    }

    /**
     * Blends the overlay color into the given color with an alpha derived from the elevation,
     * keeping the original alpha of the color.
     */
    public int blendWithAlpha(int color, float elevation) {
        float alpha = elevationToAlpha(elevation);
        int originalAlpha = Color.alpha(color);
        // Blends an opaque copy so the input's alpha does not take part in the blend. The original
        // alpha is put back afterwards.
        int blended = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), overlayColor, alpha);
        return ColorUtils.setAlphaComponent(blended, originalAlpha);
    }

    /**
     * Applies the overlay when it is enabled and the color matches the target color.
     *
     * @param color The original color to potentially overlay
     * @param elevation The current elevation value (0 = flat, higher = more elevated)
     * @return The color with overlay applied if conditions are met, otherwise the original color
     */
    public int applyOverlay(int color, float elevation) {
        if (enabled && matchesTargetColor(color)) {
            return blendWithAlpha(color, elevation);
        }
        return color;
    }

    private boolean matchesTargetColor(int color) {
        // Compares RGB only, after forcing the input opaque. A target stored with alpha below 255,
        // including the default 0, never matches.
        return ColorUtils.setAlphaComponent(color,255) == targetColor;
    }

    public boolean isEnabled() { return enabled; }
}
