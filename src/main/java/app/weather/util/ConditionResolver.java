/*
 * Maps a clock hour to a DayPart by testing it against ascending thresholds, maps a DayPart to a
 * header theme index, and maps a 0-based index to a ForecastDay. All methods are static and keep
 * no state, so they can be called in any order.
 */
package app.weather.util;

import app.weather.DayPart;
import app.weather.ForecastDay;
import app.weather.WeatherController2;

/**
 * Static helpers that turn hours and indexes into the app's day parts and forecast days.
 */
public class ConditionResolver {

    /**
     * The part of the day that the hour falls in: MORNING before noonStart, NOON until
     * eveningStart, EVENING until nightStart, NIGHT from nightStart on. Hours before the data day
     * starts (WeatherController2.DAY_START_HOUR, when the data date is still the previous day)
     * are that day's NIGHT.
     */
    public static DayPart resolveDayPart(int hour, int noonStart, int eveningStart, int nightStart) {
        // Checked first, so an hour below DAY_START_HOUR is NIGHT whatever thresholds the caller
        // passes.
        if (hour < WeatherController2.DAY_START_HOUR) {
            return DayPart.NIGHT;
        }
        // The thresholds must ascend (noonStart <= eveningStart <= nightStart), since each test
        // runs only after the earlier ones failed; with 12, 18 and 22, hour 15 (if not below
        // DAY_START_HOUR) skips MORNING and returns NOON.
        if (hour < noonStart) {
            return DayPart.MORNING;
        }
        if (hour < eveningStart) {
            return DayPart.NOON;
        }
        if (hour < nightStart) {
            return DayPart.EVENING;
        }
        return DayPart.NIGHT;
    }

    public static boolean isNight(DayPart dayPart) {
        return dayPart == DayPart.NIGHT;
    }

    /**
     * Index of the header theme for a day part: 0 morning, 1 noon (DAY and HOUR read as noon),
     * 2 evening, 3 night.
     */
    public static int getThemeIndex(DayPart dayPart) {
        if (dayPart == DayPart.MORNING) {
            return 0;
        }
        if (dayPart == DayPart.EVENING) {
            return 2;
        }
        if (dayPart == DayPart.NIGHT) {
            return 3;
        }
        // A null day part also fails every comparison above and gets 1.
        return 1;
    }

    /**
     * The forecast day at a 0-based index (0 is DAY_ONE); NONE outside the fifteen day slots.
     */
    public static ForecastDay getForecastDay(int index) {
        // values()[index] is the constant with that ordinal, so this bound admits DAY_FIFTEEN and
        // everything declared before it; negative indexes and those past it give NONE.
        if (index < 0 || index > ForecastDay.DAY_FIFTEEN.ordinal()) {
            return ForecastDay.NONE;
        }
        return ForecastDay.values()[index];
    }
}
