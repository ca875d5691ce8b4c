// Not a server reply: one city of a MapData2, from a Forecast of api=countryforecast (x, y) or from a stored city.
package app.weather.map;

/**
 * A city on the map: its id (the CityStore key), name, position as fractions of the map's width
 * and height, and coordinates.
 */
public class MapPoint {
    private String id;
    private String name;
    /**
     * Fraction of the map's width, parsed from the forecast's x string; 0.5 sits at the horizontal
     * centre.
     */
    private float x;
    /**
     * Fraction of the map's height, parsed the same way from the forecast's y string.
     */
    private float y;
    /**
     * Latitude and longitude stay 0.0 unless set; the points CountryMapFragment builds set only
     * id, name, x and y.
     */
    private double latitude;
    private double longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
