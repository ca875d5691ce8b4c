/*
 * Only two seasons, read and set through WeatherController.
 */
package app.weather;

public enum Season {
    WINTER,
    SUMMER,
}
