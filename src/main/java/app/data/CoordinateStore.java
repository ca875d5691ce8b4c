/*
 * Persists one string per city name in a private preferences file. save writes it with apply(),
 * and getCoordinates reads it back by the same name.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, per chosen city name, the place value the city pickers store with it (the city's
 * "nearby" field, kept in Place's timezone slot). The values live in the preferences file
 * "coordinates", so they outlast the app. The app registers one store with the ServiceLocator
 * under CoordinateStore.class.getName().
 */
public class CoordinateStore {

    private final SharedPreferences prefs;

    public CoordinateStore(Context context) {
        prefs = context.getSharedPreferences("coordinates", Context.MODE_PRIVATE);
    }

    /**
     * Stores the value under the city name, replacing an earlier one.
     */
    public void save(String cityName, String coordinates) {
        // apply() writes to disk in the background, but SharedPreferences updates its in-memory
        // copy first, so a read right afterwards already sees the value.
        prefs.edit().putString(cityName, coordinates).apply();
    }

    /**
     * The value last stored for the city name, or null.
     */
    public String getCoordinates(String cityName) {
        // Returns null both for an unknown name and before any save.
        return prefs.getString(cityName, null);
    }
}
