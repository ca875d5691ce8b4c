/*
 * Keeps the generated R.styleable arrays in named constants, so views read them through one class.
 * The private constructor prevents instances.
 */
package app.styleable;

import com.seltevex.weather.italy.R;

/**
 * The styleable attribute sets that custom views read from their XML attributes. In each set,
 * index 0 is the day key ("day1".."day7").
 */
public final class ResourceAttributeIds {

    /** Attributes of com.apps.views.CalendarDayView. */
    public static final int[] calendarDayAttrs = R.styleable.CalendarDayView;

    /** Attributes of com.apps.views.CircleMenuView. */
    public static final int[] CIRCLE_MENU_VIEW = R.styleable.CircleMenuView;

    private ResourceAttributeIds() {
    }
}
