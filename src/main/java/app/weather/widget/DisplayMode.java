package app.weather.widget;

/**
 * Display mode for the widgets.
 */
public enum DisplayMode
{
  /**
   * WeatherDayView draws extra content only in WIND, WEATHER_CONDITION, HUMIDITY and POP.
   */
  WIND,
  WEATHER_CONDITION,
  EPHEMERIS,
  TIDE,
  HUMIDITY,
  POP,
  CITY;
}
