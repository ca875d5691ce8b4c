/*
 * Turns server Forecast objects into PlaceForecast models, keeps them in a map by city id and
 * tells PlaceListeners about each one. buildForecast files each data item as a DailyForecast whose
 * parts are chosen by the hour text. buildSimpleForecast appends every period to the city's flat
 * list and keeps the last item's sun times. Both reuse a stored city with the same id, setting
 * name, position and offset only when the city is new, and both end in putCity. Period numbers are
 * parsed only after the isInteger, isFloat or isDouble checks pass, so a bad value leaves the
 * ForecastPeriod default.
 */
package app.weather;

import app.weather.util.ForecastUtils;

import com.apps.managers.Cd;
import com.apps.managers.Datum;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CityStore implements PlaceRepository {


    private Map<String, PlaceForecast> cities = new HashMap<>();
    private ArrayList<PlaceListener> listeners = new ArrayList<>();
    private HashMap<String, MapData> mapData = new HashMap<>();

    @Override
    public void addListener(PlaceListener listener) {
        // A new listener first receives every stored city, in HashMap order rather than insertion
        // order, and then later additions through putCity.
        listeners.add(listener);
        for (PlaceForecast city : cities.values()) {
            listener.onPlaceAdded(city);
        }
    }

    public void removeListener(PlaceListener listener) {
        listeners.remove(listener);
    }

    public void putCity(String id, PlaceForecast city) {
        // Replacing an existing id still calls onPlaceAdded, so listeners may see the same city
        // several times.
        cities.put(id, city);
        for (PlaceListener listener : listeners) {
            listener.onPlaceAdded(city);
        }
    }

    public PlaceForecast buildForecast(Forecast forecast) {
        // An existing city is reused as it is: its name, position, coordinates and offset are not
        // refreshed, and only new days are merged in.
        PlaceForecast cf = cities.get(forecast.getCityid());
        if (cf == null) {
            cf = new CityForecast();
            cf.setName(forecast.getName());
            cf.setId(forecast.getCityid());
            // A null or empty X leaves map X at 0; any other text goes straight to
            // Float.parseFloat, which throws NumberFormatException if it is not a number.
            if (forecast.getX() == null || "".equals(forecast.getX())) {

            } else {
                cf.setMapX(Float.parseFloat(forecast.getX()));
            }
            if (forecast.getY() == null || "".equals(forecast.getY())) {

            } else {
                cf.setMapY(Float.parseFloat(forecast.getY()));
            }
            // A null or unparseable latitude keeps Place's default of 15.0, and longitude likewise
            // keeps 30.0.
            if (isDouble(forecast.getLatitude())) {
                cf.setLatitude(Double.parseDouble(forecast.getLatitude()));

            }
            if (isDouble(forecast.getLongitude())) {
                cf.setLongitude(Double.parseDouble(forecast.getLongitude()));

            }
            cf.setGmtOffset(forecast.getGmtlag());

        }
        for (Datum item : forecast.getData()) {
            // One DailyForecast per data item; sunrise goes into its summary and sunset into its
            // title.
            DailyForecast dataForDay = new DailyForecast();
            dataForDay.setSummary(item.getSunrise());
            dataForDay.setTitle(item.getSunset());
            for (Cd period : item.getCds()) {
                ForecastPeriod forecastPeriod = new ForecastPeriod();
                WeatherCondition condition = ForecastUtils.parseCondition(period.getCd());
                forecastPeriod.setCondition(condition);
                // Tp fills tempHigh, the only temperature set. A non-integer value leaves 0, and
                // unparsed humidity and wind speed likewise keep 0 and 15.
                if (isInteger(period.getTp())) {
                    forecastPeriod.setTempHigh(Integer.parseInt(period.getTp()));
                }
                forecastPeriod.setDay(item.getDay());
                if (isInteger(period.getHm())) {

                    forecastPeriod.setHumidity(Integer.parseInt(period.getHm()));
                }
                if (isInteger(period.getSp())) {
                    forecastPeriod.setWindSpeed(Integer.parseInt(period.getSp()));
                }
                if (isInteger(period.getDir())) {
                    forecastPeriod.setWindDirection(ForecastUtils.windDirectionFromDegrees(Integer.parseInt(period.getDir())));
                }
                if (isInteger(period.getP())) {
                    forecastPeriod.setPrecipitation(Integer.parseInt(period.getP()));
                }
                if (isFloat(period.getQpf())) {
                    forecastPeriod.setPrecipitationAmount(Float.parseFloat(period.getQpf()));
                }
                // The hour text picks the slot: "00" night, "06" morning, "12" noon, "18" evening.
                // Any other hour, such as "03", builds a period that is then discarded, and a null
                // hour throws NullPointerException.
                String time = period.getHr();
                if (time.equalsIgnoreCase("06")) {
                    forecastPeriod.setDayPart(DayPart.MORNING);
                    dataForDay.setForecast(DayPart.MORNING, forecastPeriod);
                } else if (time.equalsIgnoreCase("00")) {
                    forecastPeriod.setDayPart(DayPart.NIGHT);
                    dataForDay.setForecast(DayPart.NIGHT, forecastPeriod);
                } else if (time.equalsIgnoreCase("18")) {
                    forecastPeriod.setDayPart(DayPart.EVENING);
                    dataForDay.setForecast(DayPart.EVENING, forecastPeriod);
                } else if (time.equalsIgnoreCase("12")) {
                    forecastPeriod.setDayPart(DayPart.NOON);
                    dataForDay.setForecast(DayPart.NOON, forecastPeriod);
                }

            }
            // Files the day under both its slot and its date; an existing slot or date is
            // replaced.
            cf.putDailyForecast(item.getDay(), item.getDate(), dataForDay);

        }
        // Runs for reused cities too, so listeners hear about them again.
        putCity(cf.getId(), cf);
        return cf;
    }

    public PlaceForecast buildSimpleForecast(Forecast forecast) {
        PlaceForecast cf = cities.get(forecast.getCityid());
        if (cf == null) {
            cf = new CityForecast();
            cf.setName(forecast.getName());
            cf.setId(forecast.getCityid());
            // Here X must pass isFloat, so bad text leaves map X at 0 instead of throwing.
            if (forecast.getX() == null || !isFloat(forecast.getX())) {

            } else {
                cf.setMapX(Float.parseFloat(forecast.getX()));
            }
            if (forecast.getY() == null || !isFloat(forecast.getY())) {

            } else {
                cf.setMapY(Float.parseFloat(forecast.getY()));
            }

            if (forecast.getLatitude() != null && isDouble(forecast.getLatitude())) {
                cf.setLatitude(Double.parseDouble(forecast.getLatitude()));

            }
            if (forecast.getLongitude() != null && isDouble(forecast.getLongitude())) {
                cf.setLongitude(Double.parseDouble(forecast.getLongitude()));

            }
            cf.setGmtOffset(forecast.getGmtlag());

        }
        for (Datum item : forecast.getData()) {
            // Each item overwrites these, so the last item's sunrise and sunset remain; with three
            // items, the third's times are kept.
            cf.setSunrise(item.getSunrise());
            cf.setSunset(item.getSunset());
            for (Cd period : item.getCds()) {
                ForecastPeriod forecastPeriod = new ForecastPeriod();
                WeatherCondition condition = ForecastUtils.parseCondition(period.getCd());
                forecastPeriod.setCondition(condition);
                if (isInteger(period.getTp())) {
                    forecastPeriod.setTempHigh(Integer.parseInt(period.getTp()));
                }
                forecastPeriod.setDay(item.getDay());
                if (isInteger(period.getHm())) {

                    forecastPeriod.setHumidity(Integer.parseInt(period.getHm()));
                }
                if (isInteger(period.getSp())) {
                    forecastPeriod.setWindSpeed(Integer.parseInt(period.getSp()));


                }
                if (isInteger(period.getDir())) {
                    forecastPeriod.setWindDirection(ForecastUtils.windDirectionFromDegrees(Integer.parseInt(period.getDir())));
                }
                if (isInteger(period.getP())) {
                    forecastPeriod.setPrecipitation(Integer.parseInt(period.getP()));
                }
                if (isFloat(period.getQpf())) {
                    forecastPeriod.setPrecipitationAmount(Float.parseFloat(period.getQpf()));
                }
                forecastPeriod.setSummary(period.getSm());
                // The match is case-sensitive: a code containing "Night" but not "night" becomes
                // DAY.
                if (period.getCd() != null && period.getCd().contains("night")) {
                    forecastPeriod.setDayPart(DayPart.NIGHT);

                } else {
                    forecastPeriod.setDayPart(DayPart.DAY);
                }
                // Hour text "06" becomes 6; a non-integer leaves the default 0.
                if (isInteger(period.getHr())) {
                    forecastPeriod.setHour(Integer.parseInt(period.getHr()));
                }

                // Appends without clearing, so rebuilding the same city adds its periods a second
                // time.
                cf.addForecast(forecastPeriod);

            }


        }
        putCity(cf.getId(), cf);
        return cf;
    }

    /**
     * True for anything Double.parseDouble accepts, including "NaN", "1e3" and surrounding spaces;
     * false for null.
     */
    public static boolean isDouble(String str) {
        if (str == null) {
            return false;
        }
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Same test with Float.parseFloat; large values such as "1e40" pass and parse to infinity.
     */
    public static boolean isFloat(String str) {
        if (str == null) {
            return false;
        }
        try {
            float d = Float.parseFloat(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * "06" and "-5" pass; " 6", "6.0" and "3000000000" (beyond int range) fail.
     */
    public static boolean isInteger(String str) {
        if (str == null) {
            return false;
        }
        try {
            int d = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    @Override
    public PlaceForecast getCity(String id) {
        return cities.get(id);
    }

    @Override
    public Collection<PlaceForecast> getCities() {
        // A live view of the map, so later putCity calls show up in it.
        return cities.values();
    }

    public HashMap<String, MapData> getMapData() {
        return mapData;
    }
}
