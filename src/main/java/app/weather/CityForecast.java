/*
 * Forecast model for one city. It holds per-day forecasts, a flat list of timed periods, sun
 * times, pressure and an embedded Place that supplies name, coordinates, country code and map
 * position. putDailyForecast files each DailyForecast twice: under a ForecastDay slot parsed from
 * the day text and under its date string. The day-based getters read these two maps. A NIGHT
 * lookup reads the following day's entry, so a night period is filed with the next day. Listeners
 * are notified only once, at registration in addListener.
 */
package app.weather;

import app.weather.util.ForecastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CityForecast implements PlaceForecast, Cloneable {

    private String cityId;
    private String region = "";
    private WindDirection windDirection = WindDirection.EAST;//风向
    private String moonrise = "";
    private String sunrise = "";
    private int altitude = 0;//海拔高度
    private String timeZoneName = "";//时区
    private int gmtOffset = 0;//GMT偏移量
    private List<ForecastPeriod> forecasts = new ArrayList<>();//天气预报列表
    private ForecastDay currentDay = ForecastDay.NONE;
    private int currentTemp = 0;
    private int pressure = 1015;//气压
    private String sunset = "";
    private ArrayList<ForecastListener> listeners = new ArrayList<>();//监听器列表
    private HashMap<ForecastDay, ArrayList<ForecastPeriod>> forecastsByDay = new HashMap<>();//每日天气预报列表
    private HashMap<ForecastDay, DailyForecast> dailyForecasts = new HashMap<>();
    private HashMap<String, DailyForecast> forecastsByDate = new HashMap<>();
    /**
     * Each instance gets a fresh Place, so until setters run the coordinates are Place's defaults
     * (15.0, 30.0), the name is null and the map position is 0, 0.
     */
    private Place place = new Place();
    private String source = "";
    private float visibility = 0f;
    /**
     * The four parts that getItemCount and getPrecipitationChance scan; periods stored under any
     * other DayPart are not counted.
     */
    private static final DayPart[] DAY_SLOTS = {DayPart.MORNING, DayPart.NOON, DayPart.EVENING, DayPart.NIGHT};

    @Override
    public void putDailyForecast(String day, String date, DailyForecast dataForDay) {
        // A repeated slot or date replaces the earlier entry in that one map. If a slot is refiled
        // with a new date, the old date stays reachable through forecastsByDate.
        ForecastDay dayIdx = ForecastUtils.parseDay(day);
        dailyForecasts.put(dayIdx, dataForDay);
        forecastsByDate.put(date, dataForDay);
    }

    @Override
    public CityForecast clone() {
        CityForecast cloned = null;
        try {
            // The class implements Cloneable, so super.clone does not throw here. It copies field
            // references, so the listeners, periods, both day maps and the Place stay shared with
            // the original.
            cloned = (CityForecast) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace(System.err);
        }
        // Only this map is copied, and only shallowly: the new map holds the same period lists, so
        // a change to a list shows in both objects.
        cloned.forecastsByDay = (HashMap<ForecastDay, ArrayList<ForecastPeriod>>) forecastsByDay.clone();
        return cloned;
    }

    /**
     * onModelChanged fires right after registering, so the listener sees this forecast at once. The
     * same listener added twice is called twice.
     */
    @Override
    public void addListener(ForecastListener listener) {
        listeners.add(listener);
        listener.onModelChanged(this);
    }

    @Override
    public ForecastPeriod getForecast(String date, DayPart dayPart) {
        DailyForecast dataForDay = forecastsByDate.get(date);
        // Night belongs to the next date: getForecast(d, NIGHT) reads the entry for nextDate(d)
        // and ignores d's own night part.
        if (dayPart.equals(DayPart.NIGHT))
            dataForDay = forecastsByDate.get(ForecastUtils.nextDate(date));
        // An unknown date falls back to the DAY_SEVEN slot. The result is null only when that slot
        // is also absent or lacks the part.
        if (dataForDay == null)
            dataForDay = dailyForecasts.get(ForecastDay.DAY_SEVEN);
        if (dataForDay == null) return null;
        return dataForDay.getForecast(dayPart);
    }


    @Override
    public ForecastPeriod getForecastAt(ForecastDay day, DayPart dayPart) {
        DailyForecast dataForDay = dailyForecasts.get(day);
        // The same next-day rule applies by slot, reading nextDay(day)'s entry; unlike getForecast
        // there is no fallback slot.
        if (dayPart.equals(DayPart.NIGHT)) {
            dataForDay = dailyForecasts.get(ForecastUtils.nextDay(day));
        }
        if (dataForDay == null) return null;
        return dataForDay.getForecast(dayPart);
    }

    /**
     * Looks up by date, the key putDailyForecast stores under besides the slot;
     * null for an unknown date.
     */
    @Override
    public DailyForecast getDailyForecastByDate(String date) {
        ForecastDay onDay = ForecastUtils.parseDay(date);
        return forecastsByDate.get(date);
    }

    @Override
    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    @Override
    public void setMapY(float y) {
        place.setMapY(y);
    }

    @Override
    public void setId(String id2) {

        cityId = id2;

    }

    @Override
    public void setMapX(float x) {
        place.setMapX(x);
    }

    @Override
    public float getMapX() {
        return place.getMapX();
    }

    @Override
    public int getHighTemp(ForecastDay day) {
        // Returns the noon period's tempHigh, or 25 when the day or its noon part is missing;
        // getForecastAt runs twice, once only for the null check.
        return getForecastAt(day, DayPart.NOON) == null ? 25 : getForecastAt(day, DayPart.NOON).getTempHigh();
    }

    @Override
    public float getMapY() {
        return place.getMapY();
    }

    @Override
    public String getName() {

        return place.getName();
    }

    @Override
    public DailyForecast getDailyForecast(ForecastDay onDay) {

        return dailyForecasts.get(onDay);
    }

    @Override
    public String getId() {

        return cityId;
    }

    @Override
    public void removeListener(ForecastListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setSunrise(String sunrise) {

        this.sunrise = sunrise;
    }

    @Override
    public List<ForecastPeriod> getPeriods() {
        return forecasts;
    }

    @Override
    public String getDescription() {

        return place.getDescription();
    }

    @Override
    public double getLatitude() {

        return place.getLatitude();
    }

    @Override
    public int setGmtOffset(int gmtlag) {
        // Returns the value just stored; isDaytime treats it as whole hours.
        this.gmtOffset = gmtlag;
        return gmtOffset;

    }

    @Override
    public void setLatitude(double latitude) {

        place.setLatitude(latitude);
    }


    @Override
    public boolean isFavorite() {
        return place.isFavorite();
    }


    @Override
    public String getSunset() {

        return sunset;
    }

    @Override
    public int getGmtOffset() {
        return gmtOffset;
    }

    @Override
    public String getSunrise() {

        return sunrise;
    }

    @Override
    public void addForecast(ForecastPeriod forecast) {
        forecasts.add(forecast);

    }

    @Override
    public void setName(String name) {
        place.setName(name);
    }

    @Override
    public double getLongitude() {

        return place.getLongitude();
    }

    @Override
    public void setLongitude(double longitude) {
        place.setLongitude(longitude);

    }

    @Override
    public int getLowTemp(ForecastDay day) {
        // Returns the morning period's tempHigh, the only temperature CityStore fills, or 15 when
        // the day or its morning part is missing.
        return getForecastAt(day, DayPart.MORNING) == null ? 15 : getForecastAt(day, DayPart.MORNING).getTempHigh();
    }

    /**
     * Periods held by the n-th day slot (0 is DAY_ONE, as ForecastUtils.dayFromIndex).
     */
    @Override
    public int getItemCount(int n) {
        DailyForecast dataForDay = dailyForecasts.get(ForecastUtils.dayFromIndex(n));
        int count = 0;
        if (dataForDay != null) {
            // Counts the filled parts, from 0 to 4: a day with morning and noon only gives 2, and
            // an absent day gives 0.
            for (DayPart part : DAY_SLOTS) {
                if (dataForDay.getForecast(part) != null) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public float getPressure() {
        return pressure;
    }

    @Override
    public void setPressure(float pressure) {
        // Rounds before storing: 1013.4 becomes 1013 and 1013.5 becomes 1014, so getPressure never
        // returns a fraction.
        this.pressure = Math.round(pressure);
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setSource(final String source) {
        this.source = source;
    }

    /**
     * Highest precipitation chance among the day's periods, 0 when the day has none.
     */
    @Override
    public int getPrecipitationChance(ForecastDay day) {
        DailyForecast dataForDay = dailyForecasts.get(day);
        int chance = 0;
        if (dataForDay != null) {
            // Example: parts with 20, 60, none and 40 give 60; negative values never beat the
            // starting 0.
            for (DayPart part : DAY_SLOTS) {
                ForecastPeriod period = dataForDay.getForecast(part);
                if (period != null && period.getPrecipitation() > chance) {
                    chance = period.getPrecipitation();
                }
            }
        }
        return chance;
    }

    @Override
    public float getVisibility() {
        return visibility;
    }

    @Override
    public void setVisibility(float visibility) {
        this.visibility = visibility;
    }

    /**
     * Removes the day stored under this date from both the date map and the slot map.
     */
    @Override
    public void removeDay(String key) {
        DailyForecast removed = forecastsByDate.remove(key);
        if (removed != null) {
            // values().remove drops one slot mapped to an equal object and writes through to the
            // slot map. Nothing is removed when no date key matched.
            dailyForecasts.values().remove(removed);
        }
    }

    /**
     * True from sunrise to sunset ("HH:mm") at the city's GMT offset; without both times, from
     * 06:00 to 18:00.
     */
    @Override
    public boolean isDaytime() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Adds the offset in hours to GMT time and lets the calendar roll over days, so GMT 23:15
        // with offset 3 gives 02:15; only the time of day is compared.
        now.add(Calendar.HOUR_OF_DAY, gmtOffset);
        String time = String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // Times shorter than five characters, such as "6:00" or "", fall back to the defaults.
        String rise = sunrise == null || sunrise.length() < 5 ? "06:00" : sunrise;
        String set = sunset == null || sunset.length() < 5 ? "18:00" : sunset;
        // The rise comparison accepts zero, while the set comparison needs a positive result, so
        // the two bounds are not treated alike.
        return ForecastUtils.minutesBetween(rise, time) >= 0 && ForecastUtils.minutesBetween(time, set) > 0;
    }

    @Override
    public String getRegion() {
        return region;
    }

    /**
     * Number of day slots held.
     */
    @Override
    public int getSize() {
        return dailyForecasts.size();
    }

    /**
     * 0 for DAY_ONE to 14 for DAY_FIFTEEN (the inverse of ForecastUtils.dayFromIndex); -1 for NONE
     * and CURRENT.
     */
    @Override
    public int getIndexOf(final ForecastDay day) {
        return day.ordinal() < ForecastDay.NONE.ordinal() ? day.ordinal() : -1;
    }

    @Override
    public String getCountryCode() {
        return place.getCountryCode();
    }

    @Override
    public DailyForecast getSunTimes(ForecastDay day) {
        // Returns the whole day entry, as getDailyForecast does; CityStore.buildForecast stores
        // sunrise in its summary and sunset in its title.
        return dailyForecasts.get(day);
    }

    @Override
    public boolean isOnMap() {
        // Place's map coordinates default to 0, so a city counts as on the map once either
        // coordinate is nonzero.
        return place.getMapX() != 0 || place.getMapY() != 0;
    }

    @Override
    public String getLabel() {
        return place.getName();
    }
}
