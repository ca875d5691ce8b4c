// Reply of /api/indexstore.php with api=countryforecast (also the Firestore document countryforecast/WEATHER_ITALY, field "data").
package com.apps.managers;

import java.util.List;

/**
 * A country's forecast map: the map image URL, the alert strip (level 0 = none), the data hour and
 * the hours where morning, noon and evening start, the data date ("yyyy-MM-dd"), where the
 * calendar label sits ("TOP"/"BOTTOM" with "LEFT"/"RIGHT") and the cities on the map.
 */
public class MapData {
    /**
     * The text fields may be null; the int fields read 0 when not set, which for alertlevel means
     * no alert.
     */
    private String country;
    private String resourceurl;
    private int alertlevel;
    private String alertbrieftitle;
    private String alertbriefdescription;
    /**
     * hour, morninghour, noonhour and eveninghour are plain ints, so a missing value is 0, not
     * null.
     */
    private int hour;
    private int morninghour;
    private int noonhour;
    private int eveninghour;
    /**
     * Kept as text in yyyy-MM-dd form; parse it before comparing it with other dates.
     */
    private String date;
    /**
     * Text combining a vertical and a horizontal word; compare the words as text rather than
     * parsing them.
     */
    private String maporientation;
    private List<Forecast> forecasts;

    public String getCountry() {
        return country;
    }

    public String getResourceurl() {
        return resourceurl;
    }

    public int getAlertlevel() {
        return alertlevel;
    }

    public String getAlertbrieftitle() {
        return alertbrieftitle;
    }

    public String getAlertbriefdescription() {
        return alertbriefdescription;
    }

    public int getHour() {
        return hour;
    }

    public int getMorninghour() {
        return morninghour;
    }

    public int getNoonhour() {
        return noonhour;
    }

    public int getEveninghour() {
        return eveninghour;
    }

    public String getDate() {
        return date;
    }

    public String getMaporientation() {
        return maporientation;
    }

    /**
     * Returns the held list itself, or null when not set.
     */
    public List<Forecast> getForecasts() {
        return forecasts;
    }
}
