/*
 * Contract for one place's weather. It covers identity and position (id, name, coordinates, map x
 * and y, GMT offset), a flat list of ForecastPeriods, and DailyForecasts reached both by string
 * key and by ForecastDay. Per-day lookups such as high and low temperature, precipitation chance
 * and sun times take a ForecastDay, while putDailyForecast and removeDay work by string key.
 */
package app.weather;

import java.util.List;

public interface PlaceForecast {

    void setId(String id);

    int getItemCount(int n);

    float getPressure();

    void setPressure(float pressure);

    /**
     * Periods are appended one at a time through addForecast.
     */
    List<ForecastPeriod> getPeriods();

    String getSource();

    void setSource(final String source);

    int getPrecipitationChance(ForecastDay day);

    float getVisibility();

    void setVisibility(float visibility);

    /**
     * Looks up a period by the same string key that putDailyForecast uses, together with a
     * DayPart.
     */
    ForecastPeriod getForecast(String key, DayPart hour);

    void setName(String name);

    DailyForecast getDailyForecastByDate(String key);

    String getId();

    /**
     * Registered listeners receive onModelChanged; call removeListener to stop receiving it.
     */
    void addListener(ForecastListener listener);

    String getName();

    void putDailyForecast(String key, String shapeType, DailyForecast d);

    void setLatitude(double latitude);

    void removeDay(String key);

    DailyForecast getDailyForecast(final ForecastDay day);

    boolean isDaytime();

    double getLatitude();

    void removeListener(ForecastListener listener);

    ForecastPeriod getForecastAt(final ForecastDay day, final DayPart part);

    double getLongitude();

    String getRegion();

    void setLongitude(double longitude);

    int getSize();

    int getIndexOf(final ForecastDay day);

    String getCountryCode();

    void addForecast(ForecastPeriod forecastPeriod);

    String getSunrise();

    void setSunrise(String sunrise);

    String getSunset();

    void setSunset(String sunset);

    /**
     * The day's DailyForecast, whose getSunrise and getSunset give that day's times.
     */
    DailyForecast getSunTimes(ForecastDay day);

    float getMapX();

    void setMapX(float x);

    float getMapY();

    void setMapY(float y);

    /**
     * True when the place has a map position (x or y set).
     */
    boolean isOnMap();

    int getHighTemp(ForecastDay day);

    int getLowTemp(ForecastDay day);

    int getGmtOffset();

    /**
     * Unlike the other setters here, this one returns an int.
     */
    int setGmtOffset(int gmtlag);

    String getDescription();

    String getLabel();

    boolean isFavorite();

}
