// One day of a city in the reply of /api/indexstore.php api=cityforecast / cityhourlyforecast / countryforecast.
package com.apps.managers;

import java.util.List;

/**
 * The day slot ("DAY1".."DAY15"), its date ("yyyy-MM-dd"), sunrise and sunset ("HH:mm") and its
 * periods.
 */
public class Datum {
    /**
     * Nothing in the class assigns these fields, so any of them may be null.
     */
    private String day;
    private String date;
    private String sunrise;
    private String sunset;
    private List<Cd> cds;

    public String getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    /**
     * Returns the held list itself, so a caller's changes show in this object.
     */
    public List<Cd> getCds() {
        return cds;
    }
}
