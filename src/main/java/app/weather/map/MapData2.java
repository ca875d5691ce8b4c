// Not a server reply: the points MapFrame draws, built by the map tiles from MapData (api=countryforecast) or from CityStore.
package app.weather.map;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one map, in drawing order. The list is live: callers add to it directly.
 */
public class MapData2 {
    /**
     * Starts empty and no method here replaces it, so getPoints always returns the same list
     * instance.
     */
    private List<MapPoint> points = new ArrayList<>();

    public List<MapPoint> getPoints() {
        return points;
    }
}
