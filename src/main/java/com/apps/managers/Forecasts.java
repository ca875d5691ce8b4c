// Reply of /api/indexstore.php with api=cityforecast or api=cityhourlyforecast (also the Firestore "data" text of those keys).
package com.apps.managers;

import java.util.List;

/**
 * The reply's list of city forecasts.
 */
public class Forecasts {
    /**
     * Stays null until set, so check it before iterating.
     */
    private List<Forecast> forecasts;

    public List<Forecast> getForecasts() {
        return forecasts;
    }
}
