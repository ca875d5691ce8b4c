package app.weather;

import java.util.List;

/**
 * Daily forecasts are stored and removed by string key through putDaily, getDaily and removeDay,
 * and are also reachable by ForecastDay through getDailyForecast.
 */
public interface PlaceForecast {

    void setId(String id);

    int getItemCount(int n);

    float getPressure();

    void setPressure(float pressure);

    List<ForecastPeriod> getPeriods();

    String getSource();

    void setSource(final String source);

    int getPrecipitationChance(ForecastDay day);

    float getVisibility();

    void setVisibility(float visibility);

    ForecastPeriod getPeriod(String key, DayPart hour);

    void setName(String name);

    DailyForecast getDaily(String key);

    String getId();

    /**
     * Registered listeners receive onForecastLoaded; call removeListener to stop receiving it.
     */
    void addListener(ForecastListener listener);

    String getName();

    void putDaily(String key, String shapeType, DailyForecast d);

    void setLatitude(double latitude);

    void removeDay(String key);

    DailyForecast getDailyForecast(final ForecastDay day);

    boolean isDaytime();

    double getLatitude();

    void removeListener(ForecastListener listener);

    ForecastPeriod getForecastPeriod(final ForecastDay day, final DayPart part);

    double getLongitude();

    String getRegion();

    void setLongitude(double longitude);

    int getSize();

    int getIndexOf(final ForecastDay day);

    String getCountryCode();

    void addPeriod(ForecastPeriod forecastPeriod);

}
