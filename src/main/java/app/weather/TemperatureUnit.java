/*
 * Two temperature units, returned by WeatherController.getTemperatureUnit.
 */
package app.weather;

public enum TemperatureUnit {
    C,
    F
}
