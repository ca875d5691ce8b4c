// One city of the reply of /api/indexstore.php api=cityforecast / cityhourlyforecast, and of api=countryforecast (MapData.forecasts).
package com.apps.managers;

import java.util.List;

/**
 * A city with its map position (x, y as fractions of the map), coordinates, GMT offset in hours
 * and its days. Numbers other than gmtlag come as text; CityStore checks them before parsing.
 */
public class Forecast {
    /**
     * The text fields stay null when not set, so check them before use.
     */
    private String cityid;
    private String name;
    private String x;
    private String y;
    private String latitude;
    private String longitude;
    /**
     * A primitive int, so it reads 0 rather than null when not set, unlike the text fields.
     */
    private int gmtlag;
    private List<Datum> data;

    public String getCityid() {
        return cityid;
    }

    public String getName() {
        return name;
    }

    /**
     * x and y are text; parse them before scaling by the map's drawn size to get positions.
     */
    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getGmtlag() {
        return gmtlag;
    }

    public List<Datum> getData() {
        return data;
    }
}
