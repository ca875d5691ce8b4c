/*
 * Converts raw forecast data into the values the screens show, and back again. parseCondition,
 * parseDay and windDirectionFromDegrees turn feed strings and numbers into WeatherCondition,
 * ForecastDay and WindDirection values. getIcon, getBigIcon, the describe methods and
 * buildDescription turn those values into drawable ids and French, English or Arabic text. The
 * date helpers work on yyyy-MM-dd strings and on a zero-based day offset: getDayDate and
 * getDayLabel derive it from a ForecastDay, and dayFromIndex maps an index back to one. Every
 * method is static, and the only shared state is five maps and one Vector built once when the
 * class loads, so no call order is required.
 */
package app.weather.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.seltevex.weather.italy.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import app.ui.detail.ArticleCategory;

import app.weather.WeatherCondition;
import app.weather.ForecastDay;
import app.weather.WindDirection;
import app.weather.WeatherController;
import app.weather.DayPart;

/**
 * Declared abstract so it cannot be instantiated directly; every member is static and is called
 * through the class name.
 */
public abstract class ForecastUtils {
    /**
     * Built once at class load by createCityNames, and holds a single entry whose key and value
     * are the same string; lookups of any other name return null from HashMap.get.
     */
    private static final HashMap<String, String> cityNames = createCityNames();
    /**
     * This map and the two below are created empty by their own factory methods at class load;
     * they are keyed by WindDirection, hold Integer values, and are static, so any contents would
     * be shared by every caller in the process.
     */
    private static final HashMap<WindDirection, Integer> windDirectionCounts = createWindCountMap();
    private static final HashMap<WindDirection, Integer> windDirectionTotals = createWindTotalMap();
    private static final HashMap<WindDirection, Integer> windDirectionWeights = createWindWeightMap();
    /**
     * Lookup from a textual wind label to a WindDirection, filled by createWindDirectionMap; keys
     * are case-sensitive exact strings, so "ne" finds nothing while "NE" does.
     */
    private static final HashMap<String, WindDirection> windDirectionsByName = createWindDirectionMap();
    /**
     * Raw (untyped) Vector of Strings filled by createTransliterationTable; entries are identified
     * only by their position, which the Vector keeps in insertion order.
     */
    private static final Vector transliterationTable = createTransliterationTable();

    /**
     * Steps one forecast day forward, from CURRENT through DAY_FIFTEEN, so repeated calls walk the
     * whole forecast in order.
     */
    public static ForecastDay nextDay(ForecastDay forecastDay) {
        ForecastDay nextDay = null;

        switch (forecastDay) {
            case CURRENT:
                nextDay = ForecastDay.DAY_ONE;
                break;
            case DAY_ONE:
                nextDay = ForecastDay.DAY_TWO;
                break;
            case DAY_TWO:
                nextDay = ForecastDay.DAY_THREE;
                break;
            case DAY_THREE:
                nextDay = ForecastDay.DAY_FOUR;
                break;
            case DAY_FOUR:
                nextDay = ForecastDay.DAY_FIVE;
                break;
            case DAY_FIVE:
                nextDay = ForecastDay.DAY_SIX;
                break;
            case DAY_SIX:
                nextDay = ForecastDay.DAY_SEVEN;
                break;
            case DAY_SEVEN:
                nextDay = ForecastDay.DAY_EIGHT;
                break;
            case DAY_EIGHT:
                nextDay = ForecastDay.DAY_NINE;
                break;
            case DAY_NINE:
                nextDay = ForecastDay.DAY_TEN;
                break;
            case DAY_TEN:
                nextDay = ForecastDay.DAY_ELEVEN;
                break;
            case DAY_ELEVEN:
                nextDay = ForecastDay.DAY_TWELVE;
                break;
            case DAY_TWELVE:
                nextDay = ForecastDay.DAY_THIRTEEN;
                break;
            case DAY_THIRTEEN:
                nextDay = ForecastDay.DAY_FOURTEEN;
                break;
            case DAY_FOURTEEN:
                nextDay = ForecastDay.DAY_FIFTEEN;
                break;
            case DAY_FIFTEEN:
                // The last day maps to itself, so callers looping on nextDay stop advancing at
                // DAY_FIFTEEN rather than leaving the range.
                nextDay = ForecastDay.DAY_FIFTEEN;
                break;
        }

        // A ForecastDay constant with no case above leaves nextDay at its initial null.
        return nextDay;
    }

    /**
     * Maps a DayPart to its localized label from the app's string resources; EVENING, NIGHT,
     * MORNING and NOON each have a resource, and any other part returns the empty string.
     */
    public static String getPeriodLabel(DayPart dayPart, Context context) {
        String periodText = "";
        if (dayPart.equals(DayPart.EVENING)) {
            periodText = context.getResources().getString(R.string.evening_string);
        } else if (dayPart.equals(DayPart.NIGHT)) {
            periodText = context.getResources().getString(R.string.night_string);
        } else if (dayPart.equals(DayPart.MORNING)) {
            periodText = context.getResources().getString(R.string.morning_string);
        } else if (dayPart.equals(DayPart.NOON)) {
            periodText = context.getResources().getString(R.string.day_string);
        }
        return periodText;
    }

    /**
     * Returns the calendar day before a yyyy-MM-dd string, formatted the same way, using the
     * default time zone for both parsing and formatting.
     */
    public static String previousDate(String str) {
        Date startDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            startDate = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The parsed date sits at local midnight, so taking 2 milliseconds off lands at
        // 23:59:59.998 of the previous day, and formatting with the date-only pattern drops the
        // time to leave just that earlier day.
        Date dateBefore = new Date(startDate.getTime() - 2);
        String result = format.format(dateBefore);
        return result;
    }

    /**
     * Expects both arguments to start with a two-digit hour at positions 0-1 and a two-digit
     * minute at positions 3-4, as in "HH:mm" or "HH:mm:ss"; anything after position 4 is ignored.
     */
    public static int minutesBetween(String startTime, String endTime) {
        int startHour = Integer.valueOf(startTime.substring(0, 2));
        int endHour = Integer.valueOf(endTime.substring(0, 2));

        int startMinutes = Integer.valueOf(startTime.substring(3, 5));
        int endMinutes = Integer.valueOf(endTime.substring(3, 5));

        // Plain difference with no wrap past midnight: "08:15" to "10:45" gives 2*60 + 30 = 150,
        // while "23:30" to "01:00" gives (1-23)*60 + (0-30) = -1350.
        return ((endHour - startHour) * 60) + (endMinutes - startMinutes);
    }

    /**
     * Classifies a condition code by substring tests taken in a fixed order, so the first matching
     * fragment wins and the string may carry extra text around it. Matching is case-sensitive.
     */
    public static WeatherCondition parseCondition(String str) {
        // A string that matches no fragment, including the empty string, comes back as CLEAR.
        WeatherCondition parsedCondition = WeatherCondition.CLEAR;
        if (str.contains("mist")) {
            parsedCondition = WeatherCondition.MIST;
        } else if (str.contains("dustlowquestion")) {
            parsedCondition = WeatherCondition.DUST_LOW_QUESTION;
        } else if (str.contains("dustlow")) {
            parsedCondition = WeatherCondition.DUST_LOW;
        } else if (str.contains("dusthighquestion")) {
            parsedCondition = WeatherCondition.DUST_HIGH_QUESTION;
        } else if (str.contains("dusthigh")) {
            parsedCondition = WeatherCondition.DUST_HIGH;
        } else if (str.contains("chancerainquestion")) {
            parsedCondition = WeatherCondition.CHANCE_OF_RAIN_QUESTION;
        } else if (str.contains("chanceflurries")) {
            parsedCondition = WeatherCondition.Flurries;
        } else if (str.contains("chancerain")) {
            parsedCondition = WeatherCondition.CHANCE_OF_RAIN;
        } else if (str.contains("chancesleet")) {
            parsedCondition = WeatherCondition.SLEET;
        } else if (str.contains("snowquestion")) {
            parsedCondition = WeatherCondition.SNOW_QUESTION;
        } else if (str.contains("chancesnow")) {
            parsedCondition = WeatherCondition.CHANCE_OF_SNOW;
        } else if (str.contains("chancetstormswithout")) {
            parsedCondition = WeatherCondition.chancetstormswithout;
        } else if (str.contains("chancetstormsquestion")) {
            parsedCondition = WeatherCondition.chancetstorms_question;
        } else if (str.contains("chancetstorms")) {
            parsedCondition = WeatherCondition.chancetstorms;
        } else if (str.contains("mostlyclear")) {
            parsedCondition = WeatherCondition.MOSTLY_SUNNY;
        } else if (str.contains("clear")) {
            parsedCondition = WeatherCondition.CLEAR;
        } else if (str.contains("partlycloudy")) {
            parsedCondition = WeatherCondition.PARTLY_CLOUDY;
        } else if (str.contains("quitecloudy")) {
            parsedCondition = WeatherCondition.QUITE_CLOUDY;
        } else if (str.contains("partlysunny")) {
            parsedCondition = WeatherCondition.QUITE_CLOUDY;
        } else if (str.contains("mostlysunny")) {
            parsedCondition = WeatherCondition.MOSTLY_SUNNY;
        } else if (str.contains("fog")) {
            parsedCondition = WeatherCondition.FOG;
        } else if (str.contains("mostlycloudy")) {
            parsedCondition = WeatherCondition.MOSTLY_CLOUDY;
        } else if (str.contains("hazy")) {
            parsedCondition = WeatherCondition.HAZY;
        } else if (str.contains("flurries")) {
            parsedCondition = WeatherCondition.Flurries;
        } else if (str.contains("cloudy")) {
            parsedCondition = WeatherCondition.CLOUDY;
        } else if (str.contains("tstorms")) {
            // A bare "tstorms" reaches here only after all three "chancetstorms" forms have
            // failed, so it yields THUNDERSTORM.
            parsedCondition = WeatherCondition.THUNDERSTORM;
        } else if (str.contains("sunny")) {
            // plain "sunny" keeps the default condition
        } else if (str.contains("sleet")) {
            parsedCondition = WeatherCondition.SLEET;
        } else if (str.contains("somerainquestion")) {
            parsedCondition = WeatherCondition.SOME_RAIN_QUESTION;
        } else if (str.contains("somerain")) {
            parsedCondition = WeatherCondition.SOME_RAIN;
        } else if (str.contains("fewshowers")) {
            parsedCondition = WeatherCondition.FEW_SHOWERS;
        } else if (str.contains("heavyrainstorm")) {
            parsedCondition = WeatherCondition.HEAVY_RAIN_STORM;
        } else if (str.contains("heavyrain")) {
            parsedCondition = WeatherCondition.HEAVY_RAIN;
        } else if (str.contains("rain")) {
            parsedCondition = WeatherCondition.RAIN;
        } else if (str.contains("snowmixed")) {
            parsedCondition = WeatherCondition.SNOW_MIXED;
        } else if (str.contains("snowshowersquestion")) {
            parsedCondition = WeatherCondition.SNOW_SHOWERS_QUESTION;
        } else if (str.contains("snowshowers")) {
            parsedCondition = WeatherCondition.SNOW_SHOWERS;
        } else if (str.contains("snow")) {
            parsedCondition = WeatherCondition.SNOW;
        }

        return parsedCondition;
    }

    /**
     * Maps the exact labels "DAY2" through "DAY15" to their ForecastDay; the comparison is exact
     * and case-sensitive.
     */
    public static ForecastDay parseDay(String str) {
        // "DAY1", "CURRENT", lowercase labels and any unknown text all fall back to DAY_ONE, since
        // there is no branch for them.
        ForecastDay result = ForecastDay.DAY_ONE;
        if (str.equals("DAY2")) {
            result = ForecastDay.DAY_TWO;
        } else if (str.equals("DAY3")) {
            result = ForecastDay.DAY_THREE;
        } else if (str.equals("DAY4")) {
            result = ForecastDay.DAY_FOUR;
        } else if (str.equals("DAY5")) {
            result = ForecastDay.DAY_FIVE;
        } else if (str.equals("DAY6")) {
            result = ForecastDay.DAY_SIX;
        } else if (str.equals("DAY7")) {
            result = ForecastDay.DAY_SEVEN;
        } else if (str.equals("DAY8")) {
            result = ForecastDay.DAY_EIGHT;
        } else if (str.equals("DAY9")) {
            result = ForecastDay.DAY_NINE;
        } else if (str.equals("DAY10")) {
            result = ForecastDay.DAY_TEN;
        } else if (str.equals("DAY11")) {
            result = ForecastDay.DAY_ELEVEN;
        } else if (str.equals("DAY12")) {
            result = ForecastDay.DAY_TWELVE;
        } else if (str.equals("DAY13")) {
            result = ForecastDay.DAY_THIRTEEN;
        } else if (str.equals("DAY14")) {
            result = ForecastDay.DAY_FOURTEEN;
        } else if (str.equals("DAY15")) {
            result = ForecastDay.DAY_FIFTEEN;
        }

        return result;
    }

    /**
     * Buckets an integer bearing into one of eight directions using half-open ranges (lower bound
     * excluded, upper included). The bands differ in width: EAST covers 57 to 110 while SOUTH
     * covers only 169 to 198.
     */
    public static WindDirection windDirectionFromDegrees(int degress) {
        // NORTH is the fallback, so it covers 0 to 11, 351 to 360 and any value outside 0-360,
        // negatives included. For example, 200 falls in 199-245 and returns SOUTH_WEST, and 355
        // returns NORTH.
        WindDirection direction = WindDirection.NORTH;
        if (11 < degress && degress <= 56) {
            direction = WindDirection.NORTH_EAST;
        } else if (56 < degress && degress <= 110) {
            direction = WindDirection.EAST;
        } else if (110 < degress && degress <= 168) {
            direction = WindDirection.SOUTH_EAST;
        } else if (168 < degress && degress <= 198) {
            direction = WindDirection.SOUTH;
        } else if (198 < degress && degress <= 245) {
            direction = WindDirection.SOUTH_WEST;
        } else if (245 < degress && degress <= 290) {
            direction = WindDirection.WEST;
        } else if (290 < degress && degress <= 350) {
            direction = WindDirection.NORTH_WEST;
        }
        return direction;
    }

    /**
     * Assembles a one-line forecast sentence: condition text, temperature part, wind direction,
     * then wind speed rounded to 5 with its unit. str selects the language as "FR", "EN" or
     * anything else, and time selects between the noon format and the other format.
     */
    public static String buildDescription(WeatherCondition weatherCondition, int tempMax, int tempMin, int windSpeed, int windDegrees, String time, String str) {
        String high = "";
        String and_low = "";
        String low = "";
        String wind_soufleint = "";
        String at_speed = "";
        String str2 = " km/h ";
        String postfix = "°  ";
        // The 16-point compass label such as "SSW" is computed once here and later expanded into
        // words by one of the three translators.
        String wind_degr = degreesToCompass(windDegrees);
        // Each label below is a fragment meant to be concatenated directly with the numbers, so
        // its leading ". " and trailing spaces supply all punctuation between parts.
        if ("FR".equals(str)) {
            high = ". Température maximale ";
            and_low = "°   " + "et la température minimale ";
            low = ". La température minimale ";
            wind_soufleint = ". Vent soufflant du ";
            at_speed = " à une vitesse de ";
        } else if ("EN".equals(str)) {
            high = ". High temperature ";
            and_low = "°   " + "and low temperature ";
            low = ". Low temperature ";
            wind_soufleint = ". Wind  ";
            at_speed = " with speed ";
        } else {
            str2 = " كلم/ساعة ";
            postfix = "° مئوية ";
            high = ".  درجات الحرارة العظمى ";
            and_low = "° مئوية " + " ودرجات الحرارة الدنيا ";
            low = ".  درجات الحرارة الدنيا ";
            wind_soufleint = ". الرياح تهب ";
            at_speed = " بسرعة تتراوح ما بين ";
        }
        String description = "";

        String weatherText = "";
        // The Arabic text is always built first and kept for any code other than FR or EN; the two
        // branches below replace it outright.
        weatherText = weatherText + describeConditionAr(weatherCondition, "");
        if ("FR".equals(str)) {
            weatherText = describeConditionFr(weatherCondition, "");
        } else if ("EN".equals(str)) {
            weatherText = describeConditionEn(weatherCondition, "");
        }
        // Only the exact noon time string "12:00:00" produces both maximum and minimum. Any other
        // time, such as "18:00:00", prints only the minimum with the low label. time must not be
        // null.
        if (time.equals("12:00:00")) {
            description = weatherText + high + Math.round(tempMax) + and_low + Math.round(tempMin) + postfix;
        } else {
            description = weatherText + low + Math.round(tempMin) + postfix;
        }
        // Direction words depend on the code separately from the labels: "FR" gives French,
        // exactly "AR" gives Arabic, and every other code gets English words. For EN at 200°,
        // wind_degr "SSW" expands to " South  South  West ".
        description = "FR".equals(str) ? description + wind_soufleint + toFrenchDirections(wind_degr) : "AR".equals(str) ? description + wind_soufleint + toArabicDirections(wind_degr) : description + wind_soufleint + toEnglishDirections(wind_degr);
        // Speed is rounded to the nearest multiple of 5 before printing. For EN, clear sky, 30/18
        // at noon, 12 km/h from 200°, the result reads "Clear sky. High temperature 30°   and low
        // temperature 18°  . Wind   South  South  West  with speed 10 km/h ".
        return (description + at_speed + roundToMultiple(windSpeed, 5)) + str2;
    }

    /**
     * Builds the single-entry map behind cityNames; the key and value are the same string, so a
     * lookup returns its own key.
     */
    private static HashMap<String, String> createCityNames() {
        HashMap<String, String> result = new HashMap<>();
        result.put("Riyad", "Riyad");
        return result;
    }

    /**
     * Fills the table in a fixed order, each entry wrapped in a fresh String object. Inserting or
     * deleting a line shifts the position of every later entry.
     */
    private static Vector createTransliterationTable() {
        Vector result = new Vector();
        result.add(new String("A"));
        result.add(new String("A"));
        result.add(new String("A"));
        result.add(new String("A"));
        result.add(new String("A"));
        result.add(new String("A"));
        result.add(new String("AE"));
        result.add(new String("C"));
        result.add(new String("E"));
        result.add(new String("E"));
        result.add(new String("E"));
        result.add(new String("E"));
        result.add(new String("I"));
        result.add(new String("I"));
        result.add(new String("I"));
        result.add(new String("I"));
        result.add(new String("D"));
        result.add(new String("N"));
        result.add(new String("O"));
        result.add(new String("O"));
        result.add(new String("O"));
        result.add(new String("O"));
        result.add(new String("O"));
        result.add(new String("*"));
        result.add(new String("0"));
        result.add(new String("U"));
        result.add(new String("U"));
        result.add(new String("U"));
        result.add(new String("U"));
        result.add(new String("Y"));
        result.add(new String("?"));
        result.add(new String("B"));
        result.add(new String("a"));
        result.add(new String("a"));
        result.add(new String("a"));
        result.add(new String("a"));
        result.add(new String("a"));
        result.add(new String("a"));
        result.add(new String("ae"));
        result.add(new String("c"));
        result.add(new String("e"));
        result.add(new String("e"));
        result.add(new String("e"));
        result.add(new String("e"));
        result.add(new String("i"));
        result.add(new String("i"));
        result.add(new String("i"));
        result.add(new String("i"));
        result.add(new String("d"));
        result.add(new String("n"));
        result.add(new String("o"));
        result.add(new String("o"));
        result.add(new String("o"));
        result.add(new String("o"));
        result.add(new String("o"));
        result.add(new String("/"));
        result.add(new String("0"));
        result.add(new String("u"));
        result.add(new String("u"));
        result.add(new String("u"));
        result.add(new String("u"));
        result.add(new String("y"));
        result.add(new String("?"));
        result.add(new String("y"));
        result.add(new String("y"));
        return result;
    }

    /**
     * Builds the label-to-direction lookup. 16-point labels collapse onto the eight main
     * directions plus VARIABLE, for example "NNE" to NORTH_EAST and "SSW" to SOUTH. Full words
     * such as "North" and "East" share the map with abbreviations.
     */
    private static HashMap<String, WindDirection> createWindDirectionMap() {
        HashMap<String, WindDirection> result = new HashMap<>();
        result.put("East", WindDirection.EAST);
        result.put("N", WindDirection.NORTH);
        result.put("North", WindDirection.NORTH);
        result.put("NW", WindDirection.NORTH_WEST);
        result.put("NNW", WindDirection.NORTH);
        result.put("NNE", WindDirection.NORTH_EAST);
        result.put("NE", WindDirection.NORTH_EAST);
        result.put("ENE", WindDirection.EAST);
        // Labels written with the letter O on the west side, such as "NO", "SO", "OSO", "ONO", are
        // mapped here alongside the W forms "WNW" and "WSW".
        result.put("NNO", WindDirection.NORTH_WEST);
        result.put("NO", WindDirection.NORTH_WEST);
        result.put("ONO", WindDirection.WEST);
        result.put("S", WindDirection.SOUTH);
        result.put("E", WindDirection.EAST);
        result.put("O", WindDirection.WEST);
        result.put("SO", WindDirection.SOUTH_WEST);
        result.put("SE", WindDirection.SOUTH_EAST);
        result.put("OSO", WindDirection.WEST);
        result.put("SSO", WindDirection.SOUTH_WEST);
        result.put("SSE", WindDirection.SOUTH);
        result.put("ESE", WindDirection.SOUTH_EAST);
        result.put("South", WindDirection.SOUTH);
        result.put("SSW", WindDirection.SOUTH);
        result.put("Variable", WindDirection.VARIABLE);
        result.put("WNW", WindDirection.WEST);
        result.put("WSW", WindDirection.WEST);
        return result;
    }

    /**
     * Converts a bearing in degrees into one of 16 compass labels, each sector 22.5 degrees wide
     * and centred on its point.
     */
    public static String degreesToCompass(double p_degrees) {
        // "N" appears at both ends so that bearings just under 360 round up to index 16 and still
        // read "N"; inputs from 0 up to below 360 yield indexes 0 to 16.
        String[] compassPoints = new String[]{"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N"};
        // Working in tenths of a degree: 200 gives 2000 % 3600 = 2000, /225 = 8.89, rounded to 9,
        // so "SSW". 355 gives 3550/225 = 15.78, rounded to 16, so "N". 11.25 gives 0.5, which
        // rounds up to 1, so "NNE".
        return compassPoints[(int) Math.round(p_degrees * 10.0d % 3600.0d / 225.0d)];
    }

    /**
     * Expands each compass letter into a space-padded Arabic word. The replacements run in
     * sequence, and the inserted Arabic text contains no Latin capitals, so no later step touches
     * an earlier insertion.
     */
    public static String toArabicDirections(String str) {
        return str.replace("N", " شمالية ").replace("E", " شرقية ").replace("S", " جنوبية ").replace("W", " غربية ");
    }

    /**
     * Replacement order matters: no inserted word holds a capital letter replaced by a later step
     * (" North " has no E, S or W, " East " no S or W, " South " no W). So "NNE" becomes " North
     * North  East " without double replacement.
     */
    public static String toEnglishDirections(String str) {
        return str.replace("N", " North ").replace("E", " East ").replace("S", " South ").replace("W", " West ");
    }

    /**
     * Same sequential scheme in French; " Nord ", " Est " and " Sud " contain none of the capitals
     * replaced after them, so "ESE" becomes " Est  Sud  Est ".
     */
    public static String toFrenchDirections(String str) {
        return str.replace("N", " Nord ").replace("E", " Est ").replace("S", " Sud ").replace("W", " Ouest ");
    }

    /**
     * Maps a numeric level to a coloured rectangle: 1 yellow, 2 orange, 3 red, 4 black; 0,
     * negatives and anything above 4 fall to green.
     */
    public static int getLevelDrawable(int levelCode) {
        switch (levelCode) {
            case 1:
                return R.drawable.colored_rectangle_yellow;
            case 2:
                return R.drawable.colored_rectangle_orange;
            case 3:
                return R.drawable.colored_rectangle_red;
            case 4:
                return R.drawable.colored_rectangle_black;
            default:
                return R.drawable.colored_rectangle_green;
        }
    }

    /**
     * Chained conditional: ALERT red, DISASTER purple, NEWS green, and every other category blue.
     * category must not be null, since equals is called on it.
     */
    public static int getCategoryDrawable(ArticleCategory category) {
        return category.equals(ArticleCategory.ALERT) ? R.drawable.colored_rectangle_red : category.equals(ArticleCategory.DISASTER) ? R.drawable.colored_rectangle_purple : category.equals(ArticleCategory.NEWS) ? R.drawable.colored_rectangle_green : R.drawable.colored_rectangle_blue;
    }

    /**
     * Colour resource for a category: ALERT red, DISASTER purple, and every other category, NEWS
     * included, blue.
     */
    public static int getCategoryColor(ArticleCategory category) {
        return category.equals(ArticleCategory.ALERT) ? R.color.red_color : category.equals(ArticleCategory.DISASTER) ? R.color.purple_color : R.color.blue_color;
    }

    /**
     * Prepends an Arabic condition phrase to the time argument and returns the combined string.
     * buildDescription passes "", so there the result is just the phrase.
     */
    public static String describeConditionAr(WeatherCondition condition, String time) {
        switch (condition) {
            case SNOW_SHOWERS_QUESTION:
                time = "إحتمال ثلوج" + time;
                break;
            case SNOW_SHOWERS:
                time = "إحتمال ثلوج" + time;
                break;
            case CHANCE_OF_SNOW:
                time = " إحتمال تساقط ثلوج " + time;
                break;
            case SNOW_QUESTION:
                time = " إحتمال تساقط ثلوج " + time;
                break;
            case SNOW:
                time = "إحتمال ثلوج" + time;
                break;
            case CHANCE_OF_RAIN_QUESTION:
                time = " أمطار متفرقة محتملة" + time;
                break;
            case SOME_RAIN_QUESTION:
                time = " أمطار متفرقة محتملة " + time;
                break;
            case SNOW_MIXED:
                time = " أمطار مخلوطة بالثلوج " + time;
                break;
            case CHANCE_OF_RAIN:
                time = "إحتمال زخات محلية من المطر " + time;
                break;
            case RAIN:
                time = "جو ماطر عموما" + time;
                break;
            case HEAVY_RAIN:
                time = "أمطار قوية" + time;
                break;
            case SOME_RAIN:
                time = " أمطار متفرقة محتملة" + time;
                break;
            case FEW_SHOWERS:
                time = "زخات متفرقة محتملة " + time;
                break;
            case CLOUDY:
                time = "غائم عموما" + time;
                break;
            case MOSTLY_CLOUDY:
                time = "أجواء غالبا غائمة" + time;
                break;
            case QUITE_CLOUDY:
                time = "أجواء غالبا غائمة" + time;
                break;
            case MOSTLY_SUNNY:
                time = "أجواء قليلة السحب إلى صافية" + time;
                break;
            case PARTLY_CLOUDY:
                time = "أجواء غائمة جزئيا" + time;
                break;
            case CLEAR:
                time = "أجواء صافية عموما" + time;
                break;
            case FOG:
                time = "ضباب" + time;
                break;
            case MIST:
                time = "ضباب" + time;
                break;
            case THUNDERSTORM:
                time = "عواصف رعدية" + time;
                break;
            case chancetstorms:
                time = "عواصف رعدية محتملة" + time;
                break;
            case chancetstormswithout:
                time = "عواصف رعدية " + time;
                break;
            case chancetstorms_question:
                time = "عواصف رعدية محتملة" + time;
                break;
            case HEAVY_RAIN_STORM:
                time = "عواصف رعدية وأمطار قوية" + time;
                break;
            case DUST_LOW:
                time = "أتربة مثارة" + time;
                break;
            case DUST_LOW_QUESTION:
                time = "أتربة مثارة" + time;
                break;
            case DUST_HIGH:
                time = "غبار وأتربة مثارة" + time;
                break;
            case DUST_HIGH_QUESTION:
                time = "غبار وأتربة مثارة" + time;
                break;
        }
        // With no default branch, conditions lacking a case here, such as SLEET, HAZY and Flurries
        // from parseCondition, return time unchanged, which is the empty string when called from
        // buildDescription.
        return time;
    }

    /**
     * Returns the long English phrase for a condition followed by time. Several conditions share a
     * phrase, for example SNOW_QUESTION and SNOW both give "Chance of snow".
     */
    public static String describeConditionEn(WeatherCondition condition, String time) {
        String description = "Dust";
        switch (condition) {
            case SNOW_SHOWERS_QUESTION:
                description = "Chance of snow";
                break;
            case SNOW_SHOWERS:
                description = "Snow showers";
                break;
            case CHANCE_OF_SNOW:
                description = "Chance snow showers";
                break;
            case SNOW_QUESTION:
                description = "Chance of snow";
                break;
            case SNOW:
                description = "Chance of snow";
                break;
            case CHANCE_OF_RAIN_QUESTION:
                description = "Chance of rain";
                break;
            case SOME_RAIN_QUESTION:
                description = "light rain";
                break;
            case SNOW_MIXED:
                description = "Snow and rain";
                break;
            case CHANCE_OF_RAIN:
                description = "Chance of rain showers";
                break;
            case RAIN:
                description = "Rain";
                break;
            case HEAVY_RAIN:
                description = "Heavy rain";
                break;
            case SOME_RAIN:
                description = "chance of light rain";
                break;
            case FEW_SHOWERS:
                description = "Chance of light rain";
                break;
            case THUNDERSTORM:
                description = "Thunderstorms";
                break;
            case chancetstormswithout:
                description = "Chance of thunderstorm";
                break;
            case chancetstorms:
                description = "Chance of thunderstomrs";
                break;
            case chancetstorms_question:
                description = "Chance of thunderstomrs";
                break;
            case HEAVY_RAIN_STORM:
                description = "Heavy rain";
                break;
            case CLOUDY:
                description = "Cloudy";
                break;
            case MOSTLY_CLOUDY:
                description = "Cloudy";
                break;
            case QUITE_CLOUDY:
                description = "Mostly cloudy";
                break;
            case MOSTLY_SUNNY:
                description = "Few clouds";
                break;
            case PARTLY_CLOUDY:
                description = "Partly cloudy";
                break;
            case CLEAR:
                description = "Clear sky";
                break;
            case FOG:
                description = "Fog";
                break;
            case MIST:
                description = "Fog";
                break;
            // No break here, so DUST_LOW runs on into DUST_LOW_QUESTION, which assigns the same
            // text and then breaks; both yield "windy and dust".
            case DUST_LOW:
                description = "windy and dust";
            case DUST_LOW_QUESTION:
                description = "windy and dust";
                break;
            case DUST_HIGH:
                description = "Dust";
                break;
            case DUST_HIGH_QUESTION:
                description = "Dust";
                break;
            // Conditions with no case, such as SLEET, HAZY and Flurries, produce an empty phrase,
            // leaving only time.
            default:
                description = "";
                break;
        }
        return description + time;
    }

    /**
     * French counterpart of describeConditionEn with the same case layout; the initial value is
     * not just a placeholder, because the two DUST_HIGH cases below return it.
     */
    public static String describeConditionFr(WeatherCondition condition, String time) {
        String description = "Risque de tempête sable";
        switch (condition) {
            case SNOW_SHOWERS_QUESTION:
                description = "Risque Neige";
                break;
            case SNOW_SHOWERS:
                description = "Risque Neige";
                break;
            case CHANCE_OF_SNOW:
                description = "Risque d'averses de neige";
                break;
            case SNOW_QUESTION:
                description = "Risque de neige";
                break;
            case SNOW:
                description = "Risque de neige";
                break;
            case CHANCE_OF_RAIN_QUESTION:
                description = "Un risque d'averses de pluies";
                break;
            case SOME_RAIN_QUESTION:
                description = "risque de pluie ou de bruine";
                break;
            case SNOW_MIXED:
                description = "Pluie et  neige melée ";
                break;
            case CHANCE_OF_RAIN:
                description = "Risque d'averses de pluie";
                break;
            case RAIN:
                description = "Temps pluvieux";
                break;
            case HEAVY_RAIN:
                description = "Des pluies assez fortes";
                break;
            case SOME_RAIN:
                description = "Risque de pluies faibles";
                break;
            case FEW_SHOWERS:
                description = "Risque de pluies faibles";
                break;
            case THUNDERSTORM:
                description = "Temps orageux ";
                break;
            case chancetstormswithout:
                description = "Un risque d'orages";
                break;
            case chancetstorms:
                description = "Risque Orages";
                break;
            case chancetstorms_question:
                description = "Risque Orages";
                break;
            case HEAVY_RAIN_STORM:
                description = "Des pluies fortes";
                break;
            case CLOUDY:
                description = "Ciel couvert";
                break;
            case MOSTLY_CLOUDY:
                description = "Ciel nuageux";
                break;
            case QUITE_CLOUDY:
                description = "Ciel assez nuageux";
                break;
            case MOSTLY_SUNNY:
                description = "Ciel peu nuageux";
                break;
            case PARTLY_CLOUDY:
                description = "Ciel partiellement nuageux";
                break;
            case CLEAR:
                description = "Ciel Dégagé";
                break;
            case FOG:
                description = "Brouillard ou brume";
                break;
            case MIST:
                description = "Brouillard ou brume";
                break;
            case DUST_LOW:
                description = "Vent et poussière";
            case DUST_LOW_QUESTION:
                description = "Vent et poussière";
                break;
            // DUST_HIGH and DUST_HIGH_QUESTION break without assigning, so they return the initial
            // text set at the top of the method.
            case DUST_HIGH:
                break;
            case DUST_HIGH_QUESTION:
                break;
            default:
                description = "";
                break;
        }
        return description + time;
    }

    /**
     * Picks the short label for a language code: exactly "AR" or "FR" select those tables, and
     * anything else, null included, gets English. The constant-first equals keeps a null lang from
     * throwing.
     */
    public static String describeCondition(WeatherCondition condition, String lang) {
        if ("AR".equals(lang)) {
            return describeShortAr(condition);
        }
        if ("FR".equals(lang)) {
            return describeShortFr(condition);
        }
        return describeShortEn(condition);
    }

    /**
     * Returns the yyyy-MM-dd date of a forecast day by adding its zero-based offset to the
     * controller's formatted date.
     */
    public static String getDayDate(ForecastDay forecastDay, WeatherController weatherController) {
        // The same formatter parses the base date and formats the result, so both must be plain
        // yyyy-MM-dd.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
        Date date = new Date();
        try {
            // If the controller's date cannot be parsed, the stack trace is printed and date keeps
            // its initial value of the current moment, so offsets count from today.
            date = format.parse(weatherController.getFormattedDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Offset is the day number minus one: DAY_TWO adds 1 and DAY_FIFTEEN adds 14. CURRENT and
        // DAY_ONE have no case and keep 0, giving the base date itself.
        int days = 0;
        switch (forecastDay) {
            case DAY_TWO:
                days = 1;
                break;
            case DAY_THREE:
                days = 2;
                break;
            case DAY_FOUR:
                days = 3;
                break;
            case DAY_FIVE:
                days = 4;
                break;
            case DAY_SIX:
                days = 5;
                break;
            case DAY_SEVEN:
                days = 6;
                break;
            case DAY_EIGHT:
                days = 7;
                break;
            case DAY_NINE:
                days = 8;
                break;
            case DAY_TEN:
                days = 9;
                break;
            case DAY_ELEVEN:
                days = 10;
                break;
            case DAY_TWELVE:
                days = 11;
                break;
            case DAY_THIRTEEN:
                days = 12;
                break;
            case DAY_FOURTEEN:
                days = 13;
                break;
            case DAY_FIFTEEN:
                days = 14;
                break;
        }
        // Calendar.add rolls across month and year ends, so adding 1 to the last day of a month
        // yields the first of the next.
        cal.add(Calendar.DATE, days);
        return format.format(cal.getTime());
    }

    /**
     * Turns a zero-based list index into a ForecastDay, 0 to DAY_ONE through 14 to DAY_FIFTEEN,
     * matching the offsets used by getDayDate and getDayLabel. Out-of-range indexes, negatives
     * included, fall back to DAY_ONE.
     */
    public static ForecastDay dayFromIndex(int index) {
        switch (index) {
            case 0:
                return ForecastDay.DAY_ONE;
            case 1:
                return ForecastDay.DAY_TWO;
            case 2:
                return ForecastDay.DAY_THREE;
            case 3:
                return ForecastDay.DAY_FOUR;
            case 4:
                return ForecastDay.DAY_FIVE;
            case 5:
                return ForecastDay.DAY_SIX;
            case 6:
                return ForecastDay.DAY_SEVEN;
            case 7:
                return ForecastDay.DAY_EIGHT;
            case 8:
                return ForecastDay.DAY_NINE;
            case 9:
                return ForecastDay.DAY_TEN;
            case 10:
                return ForecastDay.DAY_ELEVEN;
            case 11:
                return ForecastDay.DAY_TWELVE;
            case 12:
                return ForecastDay.DAY_THIRTEEN;
            case 13:
                return ForecastDay.DAY_FOURTEEN;
            case 14:
                return ForecastDay.DAY_FIFTEEN;
            default:
                return ForecastDay.DAY_ONE;
        }
    }

    /**
     * Replaces a three-letter uppercase French weekday abbreviation with the app's localized day
     * name. All seven days are covered, and any other input, lowercase or null included, becomes
     * the empty string.
     */
    public static String translateWeekday(String dayLabel, Resources resources) {
        if ("DIM".equals(dayLabel)) {
            dayLabel = resources.getString(R.string.sunday_string);
        } else if ("SAM".equals(dayLabel)) {
            dayLabel = resources.getString(R.string.saturday_string);
        } else if ("LUN".equals(dayLabel)) {
            dayLabel = resources.getString(R.string.monday_string);
        } else if ("MAR".equals(dayLabel)) {
            dayLabel = resources.getString(R.string.tuesday_string);
        } else if ("MER".equals(dayLabel)) {
            dayLabel = resources.getString(R.string.wesnesday_string);
        } else if ("JEU".equals(dayLabel)) {
            dayLabel = resources.getString(R.string.thursday_string);
        } else if ("VEN".equals(dayLabel)) {
            dayLabel = resources.getString(R.string.friday_string);
        } else {
            dayLabel = "";
        }
        return dayLabel;
    }

    /**
     * Builds the display label for a forecast day from currentDate, which formatDayName reads as
     * yyyy-MM-dd or replaces with tomorrow when null. DAY_N uses offset N-1, so DAY_ONE is
     * currentDate itself.
     */
    public static String getDayLabel(ForecastDay forecastDay, String currentDate) {
        String result = "";

        switch (forecastDay) {
            case CURRENT:
                // CURRENT returns a fixed French word rather than a formatted date, whatever
                // currentDate holds.
                result = "Maintenant";
                break;
            case DAY_ONE:
                result = formatDayName(0, currentDate);
                break;
            case DAY_TWO:
                result = formatDayName(1, currentDate);
                break;
            case DAY_THREE:
                result = formatDayName(2, currentDate);
                break;
            case DAY_FOUR:
                result = formatDayName(3, currentDate);
                break;
            case DAY_FIVE:
                result = formatDayName(4, currentDate);
                break;
            case DAY_SIX:
                result = formatDayName(5, currentDate);
                break;
            case DAY_SEVEN:
                result = formatDayName(6, currentDate);
                break;
            case DAY_EIGHT:
                result = formatDayName(7, currentDate);
                break;
            case DAY_NINE:
                result = formatDayName(8, currentDate);
                break;
            case DAY_TEN:
                result = formatDayName(9, currentDate);
                break;
            case DAY_ELEVEN:
                result = formatDayName(10, currentDate);
                break;
            case DAY_TWELVE:
                result = formatDayName(11, currentDate);
                break;
            case DAY_THIRTEEN:
                result = formatDayName(12, currentDate);
                break;
            case DAY_FOURTEEN:
                result = formatDayName(13, currentDate);
                break;
            case DAY_FIFTEEN:
                result = formatDayName(14, currentDate);
                break;
        }

        return result;
    }

    /**
     * Builds wrap-content RelativeLayout parameters that pin a view to parent edges named in the
     * condition string, for example "TOP_RIGHT" or "BOTTOM_LEFT", with a density-scaled margin on
     * each pinned edge.
     */
    public static RelativeLayout.LayoutParams createLayoutParams(String condition, Resources resources) {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used for both width and height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        // Vertical and horizontal edges are checked independently. If both BOTTOM and TOP appear,
        // BOTTOM wins; likewise RIGHT beats LEFT below. Rule 12 is ALIGN_PARENT_BOTTOM and 10 is
        // ALIGN_PARENT_TOP.
        if (condition.contains("BOTTOM")) {
            lp.addRule(12);
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 10 dp is scaled by screen density and
            // truncated by the cast, for example 20 px at density 2.0 or 26 px at 2.625.
            lp.bottomMargin = (int) TypedValue.applyDimension(1, 10.0f, resources.getDisplayMetrics());
        } else if (condition.contains("TOP")) {
            lp.addRule(10);
            lp.topMargin = (int) TypedValue.applyDimension(1, 10.0f, resources.getDisplayMetrics());
        }
        // Rule 11 is ALIGN_PARENT_RIGHT and 9 is ALIGN_PARENT_LEFT; the 15 dp side margin gives 30
        // px at density 2.0. A string naming no edge leaves the view with no alignment rules.
        if (condition.contains("RIGHT")) {
            lp.addRule(11);
            lp.rightMargin = (int) TypedValue.applyDimension(1, 15.0f, resources.getDisplayMetrics());
        } else if (condition.contains("LEFT")) {
            lp.addRule(9);
            lp.leftMargin = (int) TypedValue.applyDimension(1, 15.0f, resources.getDisplayMetrics());
        }
        return lp;
    }

    /**
     * Formats the day that lies offset days after a yyyy-MM-dd date as abbreviated weekday, day of
     * month and abbreviated month. The output comes from dfs alone, which uses the French locale's
     * symbols.
     */
    public static String formatDayName(int offset, String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.FRANCE);
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] dayArray = {"", "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi", "Dimanche"};
        String[] monArray = {"", "Jan", "Fév", "Mars", "Avr", "Mai", "Juin", "Juil", "Aout", "Sept", "Oct", "Nov", "Déc"};
        symbols.setShortWeekdays(dayArray);
        symbols.setShortMonths(monArray);
        // This is the formatter whose output is returned; its symbols come from the platform's
        // French locale data.
        SimpleDateFormat dfs = new SimpleDateFormat("EEE dd MMM", new DateFormatSymbols(Locale.FRANCE));
        Date date = null;
        try {
            // With no date given, tomorrow's date in the default time zone is formatted and then
            // parsed like any caller-supplied string.
            if (dateString == null) {
                // without a date, tomorrow is used
                try {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 1);
                    dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(cal.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The date is parsed as local midnight; the return adds offset days plus two hours in
            // milliseconds. 86400000 * offset is computed in int before widening, which fits up to
            // offset 24 (2,073,600,000) and covers the 0-14 used by getDayLabel.
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat format1 = new SimpleDateFormat("EEE dd/MM");

        // offset days plus a fixed two-hour shift
        return dfs.format(date.getTime() + ((long) (86400000 * offset)) + ((long) 7200000));
    }

    /**
     * Returns the yyyy-MM-dd date one day after the given one, rolling over month and year ends
     * through Calendar.
     */
    public static String nextDate(String str) {
        Date startDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
        Calendar cal = Calendar.getInstance();
        try {
            startDate = format.parse(str);
            cal.setTime(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing fails, the Calendar still holds the current time from getInstance, so the
        // result is tomorrow's date.
        cal.add(Calendar.DATE, 1);
        String result = format.format(cal.getTime());
        return result;
    }

    /**
     * Chooses an umbrella fill level from a percentage: 90 and up full, 60-89 two thirds, 50-59
     * half, 20-49 one third, below 20 (negatives included) empty. For example, 55 gives the half
     * icon.
     */
    public static int getUmbrellaIcon(int percent) {
        int icon_resource = R.drawable.umberllaempty;
        if (percent >= 90) {
            icon_resource = R.drawable.umberllafull;
        } else if (percent >= 60) {
            icon_resource = R.drawable.umberlla2out3;
        } else if (percent >= 50) {
            icon_resource = R.drawable.umberllahalf;
        } else if (percent >= 20) {
            icon_resource = R.drawable.umberlla1out3;
        }
        return icon_resource;
    }

    /**
     * Wind arrow colour by speed: above 60 red, 41-60 orange, 11-40 yellow, and 10 or less,
     * negatives included, green.
     */
    public static int getWindArrowIcon(int wind) {
        int icon_resource = R.drawable.windarrow_green;
        if (wind > 60) {
            icon_resource = R.drawable.windarrow_red;
        } else if (wind > 40 && wind <= 60) {
            icon_resource = R.drawable.windarrow_orange;
        } else if (wind <= 40 && wind > 10) {
            icon_resource = R.drawable.windarrow_yellow;
        }
        return icon_resource;
    }

    /**
     * Supplies the empty initial map for windDirectionCounts.
     */
    private static HashMap<WindDirection, Integer> createWindCountMap() {
        return new HashMap();
    }

    /**
     * Supplies the empty initial map for windDirectionTotals.
     */
    private static HashMap<WindDirection, Integer> createWindTotalMap() {
        return new HashMap();
    }

    /**
     * Supplies the empty initial map for windDirectionWeights.
     */
    private static HashMap<WindDirection, Integer> createWindWeightMap() {
        return new HashMap();
    }

    /**
     * True only for EVENING and NIGHT; MORNING, NOON and null return false, since the test uses ==
     * on enum constants.
     */
    public static boolean isNightPeriod(DayPart period) {
        return period == DayPart.EVENING || period == DayPart.NIGHT;
    }

    /**
     * Divides by 1.6 in float and truncates toward zero, so 25 gives 15.625 and becomes 15, and 1
     * becomes 0.
     */
    public static int kmToMiles(int wind) {
        return (int) (((float) wind) / 1.6f);
    }

    /**
     * Rounds to the nearest multiple with Math.round, so halves go up: 12 with multiple 5 gives
     * 2.4, then 2, then 10; 13 gives 2.6, then 3, then 15; 22.5 gives 4.5, then 5, then 25.
     */
    public static long roundToMultiple(double p_num, int p_multiple) {
        return Math.round(p_num / p_multiple) * p_multiple;
    }

    /**
     * Rounds to the nearest degree: 21 gives 69.8, which becomes 70, and -18 gives -0.4, which becomes 0.
     */
    public static int celsiusToFahrenheit(int tempMin) {
        return (int) Math.round((1.8d * tempMin) + 32);
    }

    /**
     * Picks the large drawable for a condition. Conditions that look different by day and night
     * branch on isDay, while snow, rain, fog, storm and dust have one image for both.
     */
    public static int getBigIcon(WeatherCondition condition, boolean isDay) {
        // Every case and the default assign a value, so this initial value only matters if the
        // switch were to skip all paths.
        int icon_resource = R.drawable.day_partlycloudy_big;
        switch (condition) {
            case SNOW_SHOWERS_QUESTION:
                if (isDay) {
                    icon_resource = R.drawable.day_somesnow_question_big;
                    break;
                } else {
                    icon_resource = R.drawable.snow_question_big;
                    break;
                }
            case SNOW_SHOWERS:
                if (isDay) {
                    icon_resource = R.drawable.day_somesnow_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_somesnow_big;
                    break;
                }
            case CHANCE_OF_SNOW:
                icon_resource = R.drawable.snow_big;
                break;
            case SNOW:
                icon_resource = R.drawable.snow_big;
                break;
            case CHANCE_OF_RAIN_QUESTION:
                if (isDay) {
                    icon_resource = R.drawable.day_chancerain_question_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_chancerain_question_big;
                    break;
                }
            case SOME_RAIN_QUESTION:
                icon_resource = R.drawable.pluieeparse_question_big;
                break;
            case SNOW_MIXED:
                icon_resource = R.drawable.snowmixed_big;
                break;
            case CHANCE_OF_RAIN:
                if (isDay) {
                    icon_resource = R.drawable.day_chancerain_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_chancerain_big;
                    break;
                }
            case RAIN:
                icon_resource = R.drawable.rain_big;
                break;
            case HEAVY_RAIN:
                icon_resource = R.drawable.heavyrain_big;
                break;
            case SOME_RAIN:
                icon_resource = R.drawable.pluieeparse_big;
                break;
            case FEW_SHOWERS:
                if (isDay) {
                    icon_resource = R.drawable.rareaverses_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_fewshwoers_big;
                    break;
                }
            case CLOUDY:
                icon_resource = R.drawable.cloudy_big;
                break;
            case MOSTLY_CLOUDY:
                if (isDay) {
                    icon_resource = R.drawable.day_mostlycloudy_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_mostlycloudy_big;
                    break;
                }
            case QUITE_CLOUDY:
                if (isDay) {
                    icon_resource = R.drawable.day_quitecloudy_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_quitecloudy_big;
                    break;
                }
            case MOSTLY_SUNNY:
                if (isDay) {
                    icon_resource = R.drawable.day_mostlyclear_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_mostlyclear_big;
                    break;
                }
            case PARTLY_CLOUDY:
                if (isDay) {
                    icon_resource = R.drawable.day_partlycloudy_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_partlycloudy_big;
                    break;
                }
            case CLEAR:
                if (isDay) {
                    icon_resource = R.drawable.day_clear_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_clear_big;
                    break;
                }
            case FOG:
                icon_resource = R.drawable.fog_big;
                break;
            case MIST:
                if (isDay) {
                    icon_resource = R.drawable.day_mist_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_mist_big;
                    break;
                }
            case THUNDERSTORM:
                icon_resource = R.drawable.storm_big;
                break;
            case chancetstorms:
                if (isDay) {
                    icon_resource = R.drawable.day_chancestorm_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_chancestorm_big;
                    break;
                }
            case chancetstorms_question:
                if (isDay) {
                    icon_resource = R.drawable.day_chancestorm_question_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_chancestorm_question_big;
                    break;
                }
            case chancetstormswithout:
                if (isDay) {
                    icon_resource = R.drawable.day_chancestorm_without_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_chancestorm_without_big;
                    break;
                }
            case HEAVY_RAIN_STORM:
                icon_resource = R.drawable.heavyrain_storm_big;
                break;
            case DUST_LOW:
                icon_resource = R.drawable.dust_low_big;
                break;
            case DUST_LOW_QUESTION:
                icon_resource = R.drawable.dust_low_question_big;
                break;
            case DUST_HIGH:
                icon_resource = R.drawable.dust_high_big;
                break;
            case DUST_HIGH_QUESTION:
                icon_resource = R.drawable.dust_high_question_big;
                break;
            // Conditions without a case here, such as SNOW_QUESTION, SLEET, HAZY and Flurries, get
            // the partly cloudy image for the day or night.
            default:
                if (isDay) {
                    icon_resource = R.drawable.day_partlycloudy_big;
                    break;
                } else {
                    icon_resource = R.drawable.night_partlycloudy_big;
                    break;
                }
        }
        return icon_resource;
    }

    /**
     * Small-icon version of getBigIcon with the same case for case layout, using the drawables
     * without the _big suffix. Each if and else branch breaks on its own, so no case runs into the
     * next.
     */
    public static int getIcon(WeatherCondition condition, boolean isDay) {
        int icon_resource = R.drawable.day_partlycloudy;
        switch (condition) {
            case SNOW_SHOWERS_QUESTION:
                if (isDay) {
                    icon_resource = R.drawable.day_somesnow_question;
                    break;
                } else {
                    icon_resource = R.drawable.snow_question;
                    break;
                }
            case SNOW_SHOWERS:
                if (isDay) {
                    icon_resource = R.drawable.day_somesnow;
                    break;
                } else {
                    icon_resource = R.drawable.night_somesnow;
                    break;
                }
            case CHANCE_OF_SNOW:
                icon_resource = R.drawable.snow;
                break;
            case SNOW:
                icon_resource = R.drawable.snow;
                break;
            case CHANCE_OF_RAIN_QUESTION:
                if (isDay) {
                    icon_resource = R.drawable.day_chancerain_question;
                    break;
                } else {
                    icon_resource = R.drawable.night_chancerain_question;
                    break;
                }
            case SOME_RAIN_QUESTION:
                icon_resource = R.drawable.pluieeparse_question;
                break;
            case SNOW_MIXED:
                icon_resource = R.drawable.snowmixed;
                break;
            case CHANCE_OF_RAIN:
                if (isDay) {
                    icon_resource = R.drawable.day_chancerain;
                    break;
                } else {
                    icon_resource = R.drawable.night_chancerain;
                    break;
                }
            case RAIN:
                icon_resource = R.drawable.rain;
                break;
            case HEAVY_RAIN:
                icon_resource = R.drawable.heavyrain;
                break;
            case SOME_RAIN:
                icon_resource = R.drawable.pluieeparse;
                break;
            case FEW_SHOWERS:
                if (isDay) {
                    icon_resource = R.drawable.rareaverses;
                    break;
                } else {
                    icon_resource = R.drawable.night_fewshwoers;
                    break;
                }
            case CLOUDY:
                icon_resource = R.drawable.cloudy;
                break;
            case MOSTLY_CLOUDY:
                if (isDay) {
                    icon_resource = R.drawable.day_mostlycloudy;
                    break;
                } else {
                    icon_resource = R.drawable.night_mostlycloudy;
                    break;
                }
            case QUITE_CLOUDY:
                if (isDay) {
                    icon_resource = R.drawable.day_quitecloudy;
                    break;
                } else {
                    icon_resource = R.drawable.night_quitecloudy;
                    break;
                }
            case MOSTLY_SUNNY:
                if (isDay) {
                    icon_resource = R.drawable.day_mostlyclear;
                    break;
                } else {
                    icon_resource = R.drawable.night_mostlyclear;
                    break;
                }
            case PARTLY_CLOUDY:
                if (isDay) {
                    icon_resource = R.drawable.day_partlycloudy;
                    break;
                } else {
                    icon_resource = R.drawable.night_partlycloudy;
                    break;
                }
            case CLEAR:
                if (isDay) {
                    icon_resource = R.drawable.day_clear;
                    break;
                } else {
                    icon_resource = R.drawable.night_clear;
                    break;
                }
            case FOG:
                icon_resource = R.drawable.fog;
                break;
            case MIST:
                if (isDay) {
                    icon_resource = R.drawable.day_mist;
                    break;
                } else {
                    icon_resource = R.drawable.night_mist;
                    break;
                }
            case THUNDERSTORM:
                icon_resource = R.drawable.storm;
                break;
            case chancetstorms:
                if (isDay) {
                    icon_resource = R.drawable.day_chancestorm;
                    break;
                } else {
                    icon_resource = R.drawable.night_chancestorm;
                    break;
                }
            case chancetstorms_question:
                if (isDay) {
                    icon_resource = R.drawable.day_chancestorm_question;
                    break;
                } else {
                    icon_resource = R.drawable.night_chancestorm_question;
                    break;
                }
            case chancetstormswithout:
                if (isDay) {
                    icon_resource = R.drawable.day_chancestorm_without;
                    break;
                } else {
                    icon_resource = R.drawable.night_chancestorm_without;
                    break;
                }
            case HEAVY_RAIN_STORM:
                icon_resource = R.drawable.heavyrain_storm;
                break;
            case DUST_LOW:
                icon_resource = R.drawable.dust_low;
                break;
            case DUST_LOW_QUESTION:
                icon_resource = R.drawable.dust_low_question;
                break;
            case DUST_HIGH:
                icon_resource = R.drawable.dust_high;
                break;
            case DUST_HIGH_QUESTION:
                icon_resource = R.drawable.dust_high_question;
                break;
            default:
                if (isDay) {
                    icon_resource = R.drawable.day_partlycloudy;
                    break;
                } else {
                    icon_resource = R.drawable.night_partlycloudy;
                    break;
                }
        }
        return icon_resource;
    }

    /**
     * Short Arabic label for a condition; several conditions share one label, and the initial
     * value is the result for QUITE_CLOUDY and PARTLY_CLOUDY.
     */
    public static String describeShortAr(WeatherCondition condition) {
        String description = "غائم جزئيا";
        switch (condition) {
            case SNOW_SHOWERS_QUESTION:
                description = "إحتمال ثلوج";
                break;
            case SNOW_SHOWERS:
                description = "إحتمال ثلوج";
                break;
            case CHANCE_OF_SNOW:
                description = "ثلوج";
                break;
            case SNOW_QUESTION:
                description = "إحتمال ثلوج";
                break;
            case SNOW:
                description = "إحتمال ثلوج";
                break;
            case CHANCE_OF_RAIN_QUESTION:
                description = " أمطار متفرقة";
                break;
            case SOME_RAIN_QUESTION:
                description = " أمطار متفرقة";
                break;
            case SNOW_MIXED:
                description = " أمطار ثلوج ";
                break;
            case CHANCE_OF_RAIN:
                description = "إحتمال زخات";
                break;
            case RAIN:
                description = "أمطار";
                break;
            case HEAVY_RAIN:
                description = "أمطار قوية";
                break;
            case SOME_RAIN:
                description = "أمطار متفرقة";
                break;
            case FEW_SHOWERS:
                description = "زخات متفرقة";
                break;
            case CLOUDY:
                description = "غائم عموما";
                break;
            case MOSTLY_CLOUDY:
                description = " غالبا غائم";
                break;
            // These two cases break without assigning, so they return the initial label set at the
            // top.
            case QUITE_CLOUDY:
            case PARTLY_CLOUDY:
                break;
            case MOSTLY_SUNNY:
                description = "قليل السحب";
                break;
            case CLEAR:
                description = "صافي";
                break;
            case MIST:
            case FOG:
                description = "ضباب";
                break;
            case THUNDERSTORM:
                description = "عواصف رعدية";
                break;
            case chancetstorms:
                description = "عواصف رعدية";
                break;
            case chancetstorms_question:
                description = "عواصف رعدية";
                break;
            case chancetstormswithout:
                description = "عواصف رعدية";
                break;
            case HEAVY_RAIN_STORM:
                description = "عواصف رعدية";
                break;
            // No break: DUST_LOW runs into DUST_LOW_QUESTION, which assigns the same text and
            // breaks. Conditions without a case reach the default and return "".
            case DUST_LOW:
                description = "أتربة ";
            case DUST_LOW_QUESTION:
                description = "أتربة ";
                break;
            case DUST_HIGH:
                description = "غبار";
                break;
            case DUST_HIGH_QUESTION:
                description = "غبار ";
                break;
            default:
                description = "";
                break;
        }
        return description;
    }

    /**
     * Short English label for a condition. Every listed case assigns its own text, and conditions
     * without a case, such as SLEET, HAZY and Flurries, return the empty string from the default.
     */
    public static String describeShortEn(WeatherCondition condition) {
        String description = "Dust";
        switch (condition) {
            case SNOW_SHOWERS_QUESTION:
                description = "Chance snow";
                break;
            case SNOW_SHOWERS:
                description = "Snow showers";
                break;
            case CHANCE_OF_SNOW:
                description = "Chance Snow";
                break;
            case SNOW_QUESTION:
                description = "Chance snow";
                break;
            case SNOW:
                description = "Chance snow";
                break;
            case CHANCE_OF_RAIN_QUESTION:
                description = "Chance rain";
                break;
            case SOME_RAIN_QUESTION:
                description = "Light rain";
                break;
            case SNOW_MIXED:
                description = "Snow/rain";
                break;
            case CHANCE_OF_RAIN:
                description = "Rain showers";
                break;
            case RAIN:
                description = "Rain";
                break;
            case HEAVY_RAIN:
                description = "Heavy rain";
                break;
            case SOME_RAIN:
                description = "Light rain";
                break;
            case FEW_SHOWERS:
                description = "Light rain";
                break;
            case CLOUDY:
                description = "Cloudy";
                break;
            case MOSTLY_CLOUDY:
                description = "Cloudy";
                break;
            case QUITE_CLOUDY:
                description = "Mostly cloudy";
                break;
            case PARTLY_CLOUDY:
                description = "Partly cloudy";
                break;
            case MOSTLY_SUNNY:
                description = "Few clouds";
                break;
            case CLEAR:
                description = "Clear";
                break;
            case FOG:
                description = "Fog";
                break;
            case MIST:
                description = "Fog";
                break;
            case THUNDERSTORM:
                description = "Thunderstorms";
                break;
            case chancetstormswithout:
                description = "Thunderstorm";
                break;
            case chancetstorms:
                description = "Thunderstomrs";
                break;
            case chancetstorms_question:
                description = "Tthunderstomrs";
                break;
            case HEAVY_RAIN_STORM:
                description = "Heavy rain";
                break;
            case DUST_LOW:
                description = "windy/dust";
            case DUST_LOW_QUESTION:
                description = "windy/dust";
                break;
            case DUST_HIGH:
                description = "Dust";
                break;
            case DUST_HIGH_QUESTION:
                description = "Dust";
                break;
            default:
                description = "";
                break;
        }
        return description;
    }

    /**
     * Short French label for a condition. PARTLY_CLOUDY and MOSTLY_SUNNY share one label, DUST_LOW
     * runs into DUST_LOW_QUESTION with the same text, and unlisted conditions return "".
     */
    public static String describeShortFr(WeatherCondition condition) {
        String description = "Tempête sable";
        switch (condition) {
            case SNOW_SHOWERS_QUESTION:
                description = "Risque Neige";
                break;
            case SNOW_SHOWERS:
                description = "Risque Neige";
                break;
            case CHANCE_OF_SNOW:
                description = "Risque Neige";
                break;
            case SNOW_QUESTION:
                description = "Risque Neige";
                break;
            case SNOW:
                description = "Risque Neige";
                break;
            case CHANCE_OF_RAIN_QUESTION:
                description = "Risque Pluie";
                break;
            case SOME_RAIN_QUESTION:
                description = "Risque Pluie";
                break;
            case SNOW_MIXED:
                description = "Pluie Neige";
                break;
            case CHANCE_OF_RAIN:
                description = "Risque Averses";
                break;
            case RAIN:
                description = "Pluie";
                break;
            case HEAVY_RAIN:
                description = "Pluies fortes";
                break;
            case SOME_RAIN:
                description = " Pluies faibles";
                break;
            case FEW_SHOWERS:
                description = "Pluies faibles";
                break;
            case CLOUDY:
                description = "Couvert";
                break;
            case MOSTLY_CLOUDY:
                description = "Nuageux";
                break;
            case QUITE_CLOUDY:
                description = "Assez Nuageux";
                break;
            case PARTLY_CLOUDY:
            case MOSTLY_SUNNY:
                description = "Peu nuageux";
                break;
            case CLEAR:
                description = "Dégagé";
                break;
            case FOG:
                description = "Brouillard";
                break;
            case MIST:
                description = "Brouillard";
                break;
            case THUNDERSTORM:
                description = "Orages";
                break;
            case chancetstorms:
                description = "Risque Orages";
                break;
            case chancetstormswithout:
                description = "Risques Orages";
                break;
            case chancetstorms_question:
                description = "Risque Orages";
                break;
            case HEAVY_RAIN_STORM:
                description = "Pluies Fortes";
                break;
            case DUST_LOW:
                description = "Poussière";
            case DUST_LOW_QUESTION:
                description = "Poussière";
                break;
            // DUST_HIGH and DUST_HIGH_QUESTION break without assigning, so they keep the initial
            // label from the top of the method.
            case DUST_HIGH:
                break;
            case DUST_HIGH_QUESTION:
                break;
            default:
                description = "";
                break;
        }
        return description;
    }

    /**
     * Returns the display density scale, where 1.0 is the 160 dpi baseline; multiplying a dp value
     * by it gives pixels, as applyDimension does in createLayoutParams.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Chooses a fill image by percentage: 80 and up pot100, 61-79 pot75, 41-60 pot50, 16-40 pot25,
     * and 15 or less pot10.
     */
    public static int getPotIcon(int percent) {
        int icon_resource = R.drawable.pot10;
        if (percent >= 80) {
            icon_resource = R.drawable.pot100;
        }
        // This chain is separate from the check above, but for 80 or more every test fails, so
        // pot100 survives. For example, 70 gives pot75 and 15 keeps pot10.
        if (percent < 80 && percent > 60) {
            icon_resource = R.drawable.pot75;
        } else if (percent <= 60 && percent > 40) {
            icon_resource = R.drawable.pot50;
        } else if (percent <= 40 && percent > 15) {
            icon_resource = R.drawable.pot25;
        }
        return icon_resource;
    }
}
