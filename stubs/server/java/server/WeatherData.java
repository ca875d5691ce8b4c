// Stand-in for the app's own weather server: the data set (stubs/server/italy.json) and the replies computed from it.
// Forecasts are derived from each city's seasonal temperatures, rain, humidity and wind, varied by date and hour
// with a generator seeded from the city id and the date, so the same city and day always give the same values.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

class WeatherData {

    static final String[] LEVEL_TEXTS = {"Green", "Yellow", "Orange", "Red", "Black"};
    static final int FORECAST_DAYS = 15;
    static final int HOURLY_HOURS = 24;

    private final JsonObject country;
    private final JsonArray cities;
    private final JsonArray places;
    private final JsonArray alerts;
    private final JsonArray articles;
    private final JsonArray maps;
    private final JsonArray technicalMaps;
    private final JsonObject configuration;
    private final ZoneId zone;

    private final Map<Integer, Integer> addedLikes = new ConcurrentHashMap<>();
    private final Map<Integer, List<JsonObject>> addedComments = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> subscriptions = new ConcurrentHashMap<>();

    WeatherData(JsonObject data) {
        country = data.getAsJsonObject("country");
        cities = data.getAsJsonArray("cities");
        places = data.getAsJsonArray("places");
        alerts = data.getAsJsonArray("alerts");
        articles = data.getAsJsonArray("articles");
        maps = data.getAsJsonArray("maps");
        technicalMaps = data.getAsJsonArray("technicalmaps");
        configuration = data.getAsJsonObject("appconfiguration");
        zone = ZoneId.of(country.get("timezone").getAsString());
    }

    String appId() {
        return country.get("appid").getAsString();
    }

    // ---- cities ----

    JsonObject city(String id) {
        for (JsonElement e : cities) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // The forecast city nearest to the point.
    JsonObject nearestCity(double lat, double lon) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : cities) {
            JsonObject c = e.getAsJsonObject();
            double d = distanceKm(lat, lon, c.get("lat").getAsDouble(), c.get("lon").getAsDouble());
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // Cities and towns, each with its nearest forecast city.
    private List<JsonObject> allPlaces() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : cities) {
            list.add(e.getAsJsonObject());
        }
        for (JsonElement e : places) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static boolean matches(JsonObject place, String text) {
        if (text == null || text.trim().isEmpty()) {
            return true;
        }
        String t = text.trim().toLowerCase(Locale.ROOT);
        return place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(t)
                || place.get("name_EN").getAsString().toLowerCase(Locale.ROOT).contains(t);
    }

    private JsonObject placeRow(JsonObject place) {
        JsonObject nearest = nearestCity(place.get("lat").getAsDouble(), place.get("lon").getAsDouble());
        JsonObject row = new JsonObject();
        row.addProperty("name", place.get("name").getAsString());
        row.addProperty("name_EN", place.get("name_EN").getAsString());
        row.addProperty("nearby", nearest.get("name").getAsString());
        row.addProperty("nearbycityid", nearest.get("id").getAsString());
        row.addProperty("countryname", country.get("name").getAsString());
        row.addProperty("countryname_EN", country.get("name_EN").getAsString());
        row.addProperty("postal_code", place.get("postal").getAsString());
        row.addProperty("latitude", place.get("lat").getAsDouble());
        row.addProperty("longitude", place.get("lon").getAsDouble());
        return row;
    }

    // api=countrycities: the whole list (the app filters it).
    JsonArray countryCities() {
        return lookupNearby(null);
    }

    // lookupfornearbycity.php: the places whose name holds the typed text, each with its nearest forecast city.
    JsonArray lookupNearby(String text) {
        JsonArray array = new JsonArray();
        for (JsonObject place : allPlaces()) {
            if (matches(place, text)) {
                array.add(placeRow(place));
            }
        }
        return array;
    }

    // locations.php: the forecast city nearest to lat/long, or the city named when there are no coordinates.
    JsonArray locations(String name, String lat, String lon) {
        JsonArray array = new JsonArray();
        Double la = parseDouble(lat);
        Double lo = parseDouble(lon);
        JsonObject nearest = null;
        if (la != null && lo != null) {
            nearest = nearestCity(la, lo);
        } else if (name != null && !name.trim().isEmpty()) {
            for (JsonObject place : allPlaces()) {
                if (matches(place, name)) {
                    nearest = nearestCity(place.get("lat").getAsDouble(), place.get("lon").getAsDouble());
                    break;
                }
            }
        }
        if (nearest != null) {
            JsonObject row = new JsonObject();
            row.addProperty("name", name == null ? "" : name);
            row.addProperty("nearby", nearest.get("name").getAsString());
            row.addProperty("nearbycityid", nearest.get("id").getAsString());
            if (la != null && lo != null) {
                row.addProperty("distance", Math.round(distanceKm(la, lo,
                        nearest.get("lat").getAsDouble(), nearest.get("lon").getAsDouble())));
            }
            array.add(row);
        }
        return array;
    }

    // The geocoding search (/search?name=): {results:[Place]}.
    JsonObject geocode(String text) {
        JsonArray results = new JsonArray();
        if (text != null && !text.trim().isEmpty()) {
            for (JsonObject place : allPlaces()) {
                if (matches(place, text)) {
                    JsonObject nearest = nearestCity(place.get("lat").getAsDouble(), place.get("lon").getAsDouble());
                    JsonObject row = new JsonObject();
                    row.addProperty("name", place.get("name_EN").getAsString());
                    row.addProperty("admin1", nearest.get("region").getAsString());
                    row.addProperty("admin2", place.get("name").getAsString());
                    row.addProperty("country", country.get("name_EN").getAsString());
                    row.addProperty("country_code", country.get("code").getAsString());
                    row.addProperty("latitude", place.get("lat").getAsDouble());
                    row.addProperty("longitude", place.get("lon").getAsDouble());
                    row.addProperty("timezone", country.get("timezone").getAsString());
                    results.add(row);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        return reply;
    }

    // The locator search (/search?lat=&lon=): the nearest forecast city within 100 km, else an error.
    JsonObject locate(String lat, String lon) {
        JsonObject reply = new JsonObject();
        Double la = parseDouble(lat);
        Double lo = parseDouble(lon);
        if (la == null || lo == null) {
            reply.addProperty("error", "lat and lon are required");
            return reply;
        }
        JsonObject nearest = nearestCity(la, lo);
        double distance = distanceKm(la, lo, nearest.get("lat").getAsDouble(), nearest.get("lon").getAsDouble());
        if (distance > 100) {
            reply.addProperty("error", "no city near " + lat + ";" + lon);
            return reply;
        }
        reply.addProperty("name", nearest.get("name_EN").getAsString());
        reply.addProperty("ccode", country.get("code").getAsString());
        reply.addProperty("cityid", nearest.get("id").getAsString());
        return reply;
    }

    // notifycities.php: keeps the cities registered for a user and answers with their forecast city ids.
    JsonObject notifyCities(String uid, String token, String citiesJson, String countriesJson) {
        JsonArray ids = new JsonArray();
        JsonElement parsed = parseJson(citiesJson);
        if (parsed != null && parsed.isJsonArray()) {
            for (JsonElement e : parsed.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Double la = o.has("lat") ? parseDouble(o.get("lat").getAsString()) : null;
                Double lo = o.has("lon") ? parseDouble(o.get("lon").getAsString()) : null;
                if (la != null && lo != null) {
                    ids.add(nearestCity(la, lo).get("id").getAsString());
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "ok");
        reply.addProperty("uid", uid == null ? "" : uid);
        reply.add("cityids", ids);
        JsonElement countries = parseJson(countriesJson);
        reply.add("countries", countries != null && countries.isJsonArray() ? countries : new JsonArray());
        JsonObject subscription = reply.deepCopy();
        subscription.addProperty("fcmtoken", token == null ? "" : token);
        subscriptions.put(uid == null ? "" : uid, subscription);
        return reply;
    }

    // ---- forecasts ----

    // One day's values of a city, derived from its seasonal values and the date.
    private static final class Day {
        int low;
        int high;
        int rain;
        int wind;
        int dir;
        final int[] partRain = new int[4];
        final int[] partWind = new int[4];
    }

    private Day day(JsonObject city, LocalDate date) {
        Random random = new Random(city.get("id").getAsString().hashCode() * 1000003L + date.toEpochDay());
        // 0 in mid-January, 1 in mid-July.
        double season = (1 - Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0)) / 2;
        JsonArray winter = city.getAsJsonArray("winter");
        JsonArray summer = city.getAsJsonArray("summer");
        Day d = new Day();
        d.low = (int) Math.round(winter.get(0).getAsInt() + season * (summer.get(0).getAsInt() - winter.get(0).getAsInt()))
                + random.nextInt(5) - 2;
        d.high = (int) Math.round(winter.get(1).getAsInt() + season * (summer.get(1).getAsInt() - winter.get(1).getAsInt()))
                + random.nextInt(5) - 2;
        if (d.high < d.low + 3) {
            d.high = d.low + 3;
        }
        d.rain = clamp(city.get("rain").getAsInt() + random.nextInt(61) - 30, 0, 95);
        d.wind = Math.max(0, city.get("wind").getAsInt() + random.nextInt(11) - 5);
        d.dir = (city.get("winddir").getAsInt() + random.nextInt(91) - 45 + 360) % 360;
        for (int i = 0; i < 4; i++) {
            d.partRain[i] = clamp(d.rain + random.nextInt(21) - 10, 0, 100);
            d.partWind[i] = Math.max(0, d.wind + random.nextInt(7) - 3 + (d.partRain[i] > 80 ? 8 : 0));
        }
        return d;
    }

    // Temperature at an hour: the low at 05h, the high at 13h.
    private static int temperature(Day d, int hour) {
        double f;
        if (hour >= 5 && hour <= 13) {
            f = (1 - Math.cos(Math.PI * (hour - 5) / 8.0)) / 2;
        } else {
            int t = hour < 5 ? hour + 24 : hour;
            f = 1 - (1 - Math.cos(Math.PI * (t - 13) / 16.0)) / 2;
        }
        return (int) Math.round(d.low + (d.high - d.low) * f);
    }

    // The day part an hour falls in: 0 = 06h (morning), 1 = 12h, 2 = 18h, 3 = 00h.
    private static int part(int hour) {
        if (hour >= 3 && hour < 9) {
            return 0;
        } else if (hour >= 9 && hour < 15) {
            return 1;
        } else if (hour >= 15 && hour < 21) {
            return 2;
        }
        return 3;
    }

    static String condition(int rain, int temperature, boolean night) {
        String code;
        if (rain < 15) {
            code = night ? "clear" : "sunny";
        } else if (rain < 30) {
            code = night ? "mostlyclear" : "mostlysunny";
        } else if (rain < 45) {
            code = "partlycloudy";
        } else if (rain < 60) {
            code = "mostlycloudy";
        } else if (rain < 70) {
            code = temperature <= 1 ? "chancesnow" : "chancerain";
        } else if (rain < 85) {
            code = temperature <= 1 ? "snow" : "rain";
        } else {
            code = temperature <= 1 ? "snow" : "tstorms";
        }
        return night ? code + "night" : code;
    }

    static String summary(String code) {
        String c = code.replace("night", "");
        switch (c) {
            case "sunny": return "Sunny";
            case "clear": return "Clear";
            case "mostlysunny": return "Mostly sunny";
            case "mostlyclear": return "Mostly clear";
            case "partlycloudy": return "Partly cloudy";
            case "mostlycloudy": return "Mostly cloudy";
            case "chancerain": return "Chance of rain";
            case "rain": return "Rain";
            case "tstorms": return "Thunderstorms";
            case "chancesnow": return "Chance of snow";
            default: return "Snow";
        }
    }

    private int gmtOffset(LocalDate date) {
        return zone.getRules().getOffset(date.atTime(12, 0)).getTotalSeconds() / 3600;
    }

    // Sunrise and sunset (local time, minutes after midnight) from latitude, longitude and day of year.
    private int[] sun(JsonObject city, LocalDate date) {
        double lat = Math.toRadians(city.get("lat").getAsDouble());
        double lon = city.get("lon").getAsDouble();
        int n = date.getDayOfYear();
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + n) / 365.0);
        double cosH = Math.max(-1, Math.min(1, -Math.tan(lat) * Math.tan(declination)));
        double halfDay = Math.toDegrees(Math.acos(cosH)) / 15.0;
        double b = 2 * Math.PI * (n - 81) / 364.0;
        double equationOfTime = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        double noon = 12 - lon / 15.0 - equationOfTime / 60.0 + gmtOffset(date);
        return new int[]{(int) Math.round((noon - halfDay) * 60), (int) Math.round((noon + halfDay) * 60)};
    }

    private static String clock(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static JsonObject period(Day d, int hour, boolean night, String hr, int humidityBase, int rainBase) {
        int p = part(hour);
        int temperature = temperature(d, hour);
        int rain = d.partRain[p];
        String code = condition(rain, temperature, night);
        int humidity = clamp(humidityBase + (rain - rainBase) / 2 + (d.high - temperature) * 2 - 6, 20, 100);
        double qpf = rain >= 60 ? (rain - 55) / 5.0 : 0.0;
        JsonObject cd = new JsonObject();
        cd.addProperty("hr", hr);
        cd.addProperty("cd", code);
        cd.addProperty("tp", String.valueOf(temperature));
        cd.addProperty("hm", String.valueOf(humidity));
        cd.addProperty("sp", String.valueOf(d.partWind[p]));
        cd.addProperty("dir", String.valueOf(d.dir));
        cd.addProperty("p", String.valueOf(rain));
        cd.addProperty("qpf", String.format(Locale.US, "%.1f", qpf));
        cd.addProperty("sm", summary(code));
        return cd;
    }

    private JsonObject forecastHead(JsonObject city) {
        JsonObject f = new JsonObject();
        f.addProperty("cityid", city.get("id").getAsString());
        f.addProperty("name", city.get("name").getAsString());
        f.addProperty("x", city.get("x").getAsString());
        f.addProperty("y", city.get("y").getAsString());
        f.addProperty("latitude", city.get("lat").getAsString());
        f.addProperty("longitude", city.get("lon").getAsString());
        f.addProperty("gmtlag", gmtOffset(LocalDate.now()));
        return f;
    }

    private JsonObject datum(JsonObject city, LocalDate date, int index) {
        int[] sun = sun(city, date);
        JsonObject datum = new JsonObject();
        datum.addProperty("day", "DAY" + (index + 1));
        datum.addProperty("date", date.toString());
        datum.addProperty("sunrise", clock(sun[0]));
        datum.addProperty("sunset", clock(sun[1]));
        datum.add("cds", new JsonArray());
        return datum;
    }

    // A city's day-by-day forecast: DAY1 = today, four periods a day (06, 12, 18 and 00 h).
    JsonObject dailyForecast(JsonObject city) {
        JsonObject f = forecastHead(city);
        JsonArray data = new JsonArray();
        LocalDate today = LocalDate.now();
        int humidity = city.get("humidity").getAsInt();
        int rain = city.get("rain").getAsInt();
        for (int i = 0; i < FORECAST_DAYS; i++) {
            LocalDate date = today.plusDays(i);
            Day d = day(city, date);
            JsonObject datum = datum(city, date, i);
            JsonArray cds = datum.getAsJsonArray("cds");
            cds.add(period(d, 6, false, "06", humidity, rain));
            cds.add(period(d, 12, false, "12", humidity, rain));
            cds.add(period(d, 18, false, "18", humidity, rain));
            cds.add(period(d, 0, true, "00", humidity, rain));
            data.add(datum);
        }
        f.add("data", data);
        return f;
    }

    // A city's hour-by-hour forecast from the current hour on, grouped by date.
    JsonObject hourlyForecast(JsonObject city) {
        JsonObject f = forecastHead(city);
        JsonArray data = new JsonArray();
        LocalDate today = LocalDate.now();
        LocalDateTime now = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0);
        int humidity = city.get("humidity").getAsInt();
        int rain = city.get("rain").getAsInt();
        JsonObject datum = null;
        Day d = null;
        int[] sun = null;
        for (int i = 0; i < HOURLY_HOURS; i++) {
            LocalDateTime time = now.plusHours(i);
            LocalDate date = time.toLocalDate();
            if (datum == null || !datum.get("date").getAsString().equals(date.toString())) {
                datum = datum(city, date, (int) (date.toEpochDay() - today.toEpochDay()));
                data.add(datum);
                d = day(city, date);
                sun = sun(city, date);
            }
            int hour = time.getHour();
            boolean night = hour * 60 < sun[0] || hour * 60 >= sun[1];
            datum.getAsJsonArray("cds").add(period(d, hour, night, String.format(Locale.US, "%02d", hour), humidity, rain));
        }
        f.add("data", data);
        return f;
    }

    // The city of a forecast request: a city id, or a "lat;lon" id (as the map pickers store it) for the nearest city.
    JsonObject forecastCity(String cityId) {
        if (cityId == null) {
            return null;
        }
        JsonObject city = city(cityId.trim());
        String[] latLon = cityId.split(";");
        if (city == null && latLon.length == 2 && parseDouble(latLon[0]) != null && parseDouble(latLon[1]) != null) {
            city = nearestCity(parseDouble(latLon[0]), parseDouble(latLon[1]));
        }
        return city;
    }

    // api=cityforecast / cityhourlyforecast, weatherdata.php, weatherhourlydata.php: {forecasts:[...]}, empty
    // for an unknown city. A "lat;lon" id gets the nearest city's forecast under the id asked for.
    JsonObject forecasts(String cityId, boolean hourly) {
        JsonArray list = new JsonArray();
        JsonObject city = forecastCity(cityId);
        if (city != null) {
            JsonObject forecast = hourly ? hourlyForecast(city) : dailyForecast(city);
            forecast.addProperty("cityid", cityId.trim());
            list.add(forecast);
        }
        JsonObject reply = new JsonObject();
        reply.add("forecasts", list);
        return reply;
    }

    // api=countryforecast, mapdata.php: the country map (image, alert, hours, every city's forecast).
    JsonObject mapData(String base) {
        JsonObject map = new JsonObject();
        map.addProperty("country", country.get("name_EN").getAsString());
        map.addProperty("resourceurl", base + "/images/" + country.get("map").getAsString() + ".png");
        JsonObject alert = strongestAlertToday();
        map.addProperty("alertlevel", alert == null ? 0 : alert.get("level").getAsInt());
        map.addProperty("alertbrieftitle", alert == null ? "" : alertTitle(alert));
        map.addProperty("alertbriefdescription", alert == null ? "" : alert.get("text").getAsString());
        JsonArray hours = country.getAsJsonArray("periodhours");
        map.addProperty("hour", LocalDateTime.now().getHour());
        map.addProperty("morninghour", hours.get(0).getAsInt());
        map.addProperty("noonhour", hours.get(1).getAsInt());
        map.addProperty("eveninghour", hours.get(2).getAsInt());
        map.addProperty("date", LocalDate.now().toString());
        map.addProperty("maporientation", country.get("maporientation").getAsString());
        JsonArray forecasts = new JsonArray();
        for (JsonElement e : cities) {
            forecasts.add(dailyForecast(e.getAsJsonObject()));
        }
        map.add("forecasts", forecasts);
        return map;
    }

    // api=appconfiguration, configurationdata.php: the app settings, with the date, hours and season of today and
    // the privacy and terms pages of this server.
    JsonObject configuration(String base) {
        JsonObject config = configuration.deepCopy();
        config.addProperty("privacyurl", base + "/myprivacyen.php");
        config.addProperty("termsurl", base + "/terms.php");
        LocalDate today = LocalDate.now();
        JsonArray hours = country.getAsJsonArray("periodhours");
        config.addProperty("date", today.toString());
        config.addProperty("hour", String.valueOf(LocalDateTime.now().getHour()));
        config.addProperty("morninghour", hours.get(0).getAsString());
        config.addProperty("noonhour", hours.get(1).getAsString());
        config.addProperty("eveninghour", hours.get(2).getAsString());
        config.addProperty("nighthour", hours.get(3).getAsString());
        int month = today.getMonthValue();
        config.addProperty("season", month >= 4 && month <= 9 ? "SUMMER" : "WINTER");
        return config;
    }

    // maps.php: {maps:[{continent, list:[{id, name, country, icon, displayedname}]}]}.
    JsonObject maps(String base) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : maps) {
            JsonObject group = e.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement m : group.getAsJsonArray("list")) {
                JsonObject map = m.getAsJsonObject().deepCopy();
                map.addProperty("icon", base + "/api/icons/countryflags/" + map.remove("flag").getAsString());
                list.add(map);
            }
            JsonObject g = new JsonObject();
            g.addProperty("continent", group.get("continent").getAsString());
            g.add("list", list);
            groups.add(g);
        }
        JsonObject reply = new JsonObject();
        reply.add("maps", groups);
        return reply;
    }

    // api=countrytechnicalmaps, infos/technicalmaps.php: [{title, radar, sattelite, date}] image URLs.
    JsonArray technicalMaps(String base) {
        JsonArray array = new JsonArray();
        for (JsonElement e : technicalMaps) {
            JsonObject m = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("title", m.get("title").getAsString());
            row.addProperty("radar", base + "/images/" + m.get("radar").getAsString() + ".png");
            row.addProperty("sattelite", base + "/images/" + m.get("sattelite").getAsString() + ".png");
            row.addProperty("date", LocalDate.now().toString());
            array.add(row);
        }
        return array;
    }

    // ---- alerts ----

    private String validity(JsonObject alert) {
        LocalDate from = LocalDate.now().plusDays(alert.get("start").getAsInt());
        LocalDate to = from.plusDays(alert.get("days").getAsInt() - 1);
        return from + " - " + to;
    }

    private static String alertTitle(JsonObject alert) {
        return alert.get("category").getAsString() + " - " + alert.get("region").getAsString();
    }

    private JsonObject strongestAlertToday() {
        JsonObject best = null;
        for (JsonElement e : alerts) {
            JsonObject a = e.getAsJsonObject();
            boolean today = a.get("start").getAsInt() <= 0 && a.get("start").getAsInt() + a.get("days").getAsInt() > 0;
            if (today && (best == null || a.get("level").getAsInt() > best.get("level").getAsInt())) {
                best = a;
            }
        }
        return best;
    }

    // api=countryalerts: [{categorytext, validity, leveltext, level}].
    JsonArray countryAlerts() {
        JsonArray array = new JsonArray();
        for (JsonElement e : alerts) {
            JsonObject a = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", a.get("id").getAsInt());
            row.addProperty("categorytext", alertTitle(a));
            row.addProperty("validity", validity(a));
            row.addProperty("leveltext", LEVEL_TEXTS[a.get("level").getAsInt()]);
            row.addProperty("level", a.get("level").getAsInt());
            row.addProperty("text", a.get("text").getAsString());
            array.add(row);
        }
        return array;
    }

    // infos/alertdetail.php: the alerts with their map image (smallimage).
    JsonArray alertDetails(String base) {
        JsonArray array = countryAlerts();
        for (JsonElement e : array) {
            JsonObject row = e.getAsJsonObject();
            String image = base + "/images/alert_" + row.get("id").getAsInt() + ".png";
            row.addProperty("title", row.get("categorytext").getAsString());
            row.addProperty("smallimage", image);
            row.addProperty("image", image);
        }
        return array;
    }

    // ---- articles ----

    private JsonObject articleData(int id) {
        for (JsonElement e : articles) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject findArticle(String id) {
        Integer n = parseInt(id);
        return n == null ? null : articleData(n);
    }

    private int likes(JsonObject a) {
        return a.get("likes").getAsInt() + addedLikes.getOrDefault(a.get("id").getAsInt(), 0);
    }

    private int commentCount(JsonObject a) {
        List<JsonObject> added = addedComments.get(a.get("id").getAsInt());
        return a.getAsJsonArray("comments").size() + (added == null ? 0 : added.size());
    }

    private JsonObject article(JsonObject a, String base, boolean full) {
        int id = a.get("id").getAsInt();
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("title", a.get("title").getAsString());
        row.addProperty("type", a.get("type").getAsString());
        row.addProperty("field", a.get("field").getAsString());
        row.addProperty("category", a.get("category").getAsString());
        row.addProperty("subcategory", a.get("subcategory").getAsString());
        row.addProperty("smallimage", base + "/images/article_" + id + "_small.png");
        row.addProperty("image", base + "/images/article_" + id + ".png");
        row.addProperty("imagetext", a.get("imagetext").getAsString());
        StringBuilder secondary = new StringBuilder();
        for (int i = 1; i <= a.get("images").getAsInt(); i++) {
            if (secondary.length() > 0) {
                secondary.append(';');
            }
            secondary.append(base).append("/images/article_").append(id).append('_').append(i).append(".png");
        }
        row.addProperty("secondaryimages", secondary.toString());
        row.addProperty("shorttext", a.get("shorttext").getAsString());
        row.addProperty("date", LocalDate.now().minusDays(a.get("age").getAsInt()).toString());
        row.addProperty("source", a.get("source").getAsString());
        row.addProperty("country", country.get("name_EN").getAsString());
        row.addProperty("comments", commentCount(a));
        row.addProperty("likes", likes(a));
        row.addProperty("commentallowed", a.get("commentallowed").getAsInt());
        row.addProperty("likeallowed", a.get("likeallowed").getAsInt());
        if (full) {
            row.addProperty("text", a.get("text").getAsString());
            row.addProperty("text2", a.get("text2").getAsString());
        }
        return row;
    }

    // The articles of a category (LOCAL, REGION or WORLD; null or empty = all), newest first.
    JsonArray articles(String category, String base) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : articles) {
            JsonObject a = e.getAsJsonObject();
            if (category == null || category.isEmpty() || a.get("category").getAsString().equalsIgnoreCase(category)) {
                list.add(a);
            }
        }
        list.sort((x, y) -> Integer.compare(x.get("age").getAsInt(), y.get("age").getAsInt()));
        JsonArray array = new JsonArray();
        for (JsonObject a : list) {
            array.add(article(a, base, false));
        }
        return array;
    }

    // infos/articledetails.php: [article with text and text2], or null for an unknown id.
    JsonArray articleDetails(String id, String base) {
        JsonObject a = findArticle(id);
        if (a == null) {
            return null;
        }
        JsonArray array = new JsonArray();
        array.add(article(a, base, true));
        return array;
    }

    // information/weatherdetail.php: an article-shaped text forecast of a city for the next three days.
    JsonArray weatherDetail(String cityId, String base) {
        JsonObject city = forecastCity(cityId);
        if (city == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < 3; i++) {
            Day d = day(city, today.plusDays(i));
            String code = condition(d.partRain[1], d.high, false);
            text.append("<p>").append(today.plusDays(i)).append(": ").append(summary(code))
                    .append(", ").append(d.low).append("&deg; / ").append(d.high).append("&deg;</p>");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", 0);
        row.addProperty("title", "Forecast for " + city.get("name").getAsString());
        row.addProperty("type", "IMAGE");
        row.addProperty("field", "FORECAST");
        row.addProperty("category", "LOCAL");
        row.addProperty("subcategory", city.get("region").getAsString());
        row.addProperty("smallimage", base + "/images/city_" + city.get("id").getAsString() + ".png");
        row.addProperty("image", base + "/images/city_" + city.get("id").getAsString() + ".png");
        row.addProperty("imagetext", city.get("name").getAsString());
        row.addProperty("secondaryimages", "");
        row.addProperty("shorttext", "Three-day forecast for " + city.get("name").getAsString());
        row.addProperty("date", today.toString());
        row.addProperty("source", "Weather desk");
        row.addProperty("country", country.get("name_EN").getAsString());
        row.addProperty("comments", 0);
        row.addProperty("likes", 0);
        row.addProperty("commentallowed", 0);
        row.addProperty("likeallowed", 0);
        row.addProperty("text", text.toString());
        row.addProperty("text2", "");
        JsonArray array = new JsonArray();
        array.add(row);
        return array;
    }

    // likes/add_like.php: counts one like; null for an unknown article.
    JsonObject addLike(String id) {
        JsonObject a = findArticle(id);
        if (a == null) {
            return null;
        }
        addedLikes.merge(a.get("id").getAsInt(), 1, Integer::sum);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "ok");
        reply.addProperty("articleid", a.get("id").getAsInt());
        reply.addProperty("likes", likes(a));
        return reply;
    }

    // comments/commentslist.php: [{id, articleid, name, comment, date}]; null for an unknown article.
    JsonArray comments(String id) {
        JsonObject a = findArticle(id);
        if (a == null) {
            return null;
        }
        int articleId = a.get("id").getAsInt();
        JsonArray array = new JsonArray();
        int n = 0;
        for (JsonElement e : a.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            n++;
            array.add(comment(articleId, n, c.get("name").getAsString(), c.get("text").getAsString(),
                    LocalDate.now().minusDays(a.get("age").getAsInt()).toString()));
        }
        List<JsonObject> added = addedComments.get(articleId);
        if (added != null) {
            synchronized (added) {
                for (JsonObject c : added) {
                    array.add(c);
                }
            }
        }
        return array;
    }

    private static JsonObject comment(int articleId, int n, String name, String text, String date) {
        JsonObject c = new JsonObject();
        c.addProperty("id", articleId * 1000 + n);
        c.addProperty("articleid", articleId);
        c.addProperty("name", name);
        c.addProperty("comment", text);
        c.addProperty("date", date);
        return c;
    }

    // comments/addcom.php: adds a comment; null for an unknown article, a "not allowed" error when the article
    // takes no comments (commentallowed 0) or the text is empty.
    JsonObject addComment(String id, String name, String text) {
        JsonObject a = findArticle(id);
        if (a == null) {
            return null;
        }
        JsonObject reply = new JsonObject();
        if (a.get("commentallowed").getAsInt() <= 0 || text == null || text.trim().isEmpty()) {
            reply.addProperty("error", "comment not allowed");
            return reply;
        }
        int articleId = a.get("id").getAsInt();
        List<JsonObject> added = addedComments.computeIfAbsent(articleId, k -> new ArrayList<>());
        synchronized (added) {
            added.add(comment(articleId, 500 + added.size() + 1, name == null || name.isEmpty() ? "anonymous" : name,
                    text.trim(), LocalDate.now().toString()));
        }
        reply.addProperty("result", "ok");
        reply.addProperty("articleid", articleId);
        reply.addProperty("comments", commentCount(a));
        return reply;
    }

    // ---- Firestore documents: collection = api key, document = city id or the app id, field "data" ----

    JsonElement document(String collection, String document, String base) {
        boolean countryDocument = appId().equals(document);
        switch (collection) {
            case "cityforecast":
            case "cityhourlyforecast":
                if (forecastCity(document) == null) {
                    return null;
                }
                return forecasts(document, "cityhourlyforecast".equals(collection));
            case "countryforecast":
                return countryDocument ? mapData(base) : null;
            case "countrycities":
                return countryDocument ? countryCities() : null;
            case "countryalerts":
                return countryDocument ? countryAlerts() : null;
            case "countrytechnicalmaps":
                return countryDocument ? technicalMaps(base) : null;
            case "appconfiguration":
                return countryDocument ? configuration(base) : null;
            case "countrylocalarticles":
                return countryDocument ? articles("LOCAL", base) : null;
            case "countryregionarticles":
                return countryDocument ? articles("REGION", base) : null;
            case "countryworldarticles":
                return countryDocument ? articles("WORLD", base) : null;
            default:
                return null;
        }
    }

    // ---- small helpers ----

    static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    static Double parseDouble(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static JsonElement parseJson(String s) {
        try {
            return s == null ? null : JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
