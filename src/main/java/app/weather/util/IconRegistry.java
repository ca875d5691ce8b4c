/*
 * Picks a temperature badge by walking ascending upper bounds and returning the badge of the first
 * bound the temperature does not exceed. The badge array has one entry more than the bounds, for
 * the open-ended top range; the single shared instance is icons.
 */
package app.weather.util;

import com.seltevex.weather.italy.R;

/**
 * Badge images for temperatures, drawn behind a place's forecast on the weather maps:
 * blue at or below 0 °C, green up to 14, yellow up to 24, orange up to 32, red above.
 * Every temperature has a badge.
 */
public final class IconRegistry {

    public static final IconRegistry icons = new IconRegistry();

    /**
     * BADGES must stay one longer than this array and in the same order, or a bound would pick the
     * wrong colour.
     */
    private static final int[] UPPER_BOUNDS = {0, 14, 24, 32};
    private static final int[] BADGES = {
            R.drawable.colored_rectangle_blue,
            R.drawable.colored_rectangle_green,
            R.drawable.colored_rectangle_yellow,
            R.drawable.colored_rectangle_orange,
            R.drawable.colored_rectangle_red
    };

    private IconRegistry() {
    }

    /**
     * Returns the drawable id of the badge for a temperature in °C.
     */
    public Integer get(int temperature) {
        // Bounds are inclusive: 14 gives green and 15 gives yellow; anything above 32 leaves the
        // loop.
        for (int i = 0; i < UPPER_BOUNDS.length; i++) {
            if (temperature <= UPPER_BOUNDS[i]) {
                return BADGES[i];
            }
        }
        return BADGES[BADGES.length - 1];
    }
}
