/*
 * Parts of a day; DailyForecast stores only the first four.
 */
package app.weather;

public enum DayPart {
    MORNING,
    NOON,
    EVENING,
    NIGHT,
    DAY,
    HOUR
}
