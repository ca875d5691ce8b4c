/*
 * Maps a day-part index to a solid ColorDrawable built from the app's colour resources, resolved
 * against the application context.
 */
package app.weather;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.seltevex.MeteoMaroc;
import com.seltevex.weather.italy.R;

/**
 * The header colours of the app's screens, one per day part in ConditionResolver.getThemeIndex
 * order: morning, noon, evening, night.
 */
public class AppTheme {

    private static final int[] HEADER_COLORS = {R.color.period_morning, R.color.period_afternoon,
            R.color.period_evening, R.color.period_night};

    /**
     * themeIndex must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException. Each call
     * builds a new drawable.
     */
    public Drawable getHeaderDrawable(int themeIndex) {
        return new ColorDrawable(ContextCompat.getColor(MeteoMaroc.getAppContext(), HEADER_COLORS[themeIndex]));
    }
}
