/*
 * Place record read by Gson: admin areas, country, country code and name come from named JSON
 * keys, and region, timezone, code, description, coordinates, map position and favorite carry
 * defaults. CityForecast keeps one Place and forwards its name, coordinate and map getters and
 * setters to it. toString builds the label shown for the place.
 */
package app.weather;

import com.google.gson.annotations.SerializedName;

// 地点类
public class Place {
    @SerializedName("admin1") // 主要管理区
    private String admin1;
    @SerializedName("admin2") // 次要管理区
    private String admin2;
    @SerializedName("country_code") // 国家代码
    private String countryCode = "";
    @SerializedName("country") // 国家
    private String country;
    @SerializedName("name") // 名称
    private String name;
    private String region = ""; // 地区
    private String timezone = ""; // 时区
    private String code = "-1"; // 代码
    private String description = ""; // 描述
    /**
     * These defaults stand until a setter runs; CityStore sets coordinates only when they parse,
     * so a city without them reports 15.0, 30.0.
     */
    private double latitude = 15.0; // 纬度
    private double longitude = 30.0; // 经度
    /**
     * Unset map coordinates stay 0, which CityForecast.isOnMap reads as off the map.
     */
    private float mapX; // 地图X坐标
    private float mapY; // 地图Y坐标
    private boolean favorite = false; // 是否收藏

    @Override
    public String toString() {
        // Region is optional: null or empty gives "name - country", otherwise "name - region -
        // country". Without a country (a place the web map names) only the name is shown.
        if (country == null) {
            return name;
        }
        // For example, name "Lyon", region "" and country "France" give "Lyon - France", while
        // region "Rhône" gives "Lyon - Rhône - France".
        if (region == null || region.equals("")) {
            return name + " - " + country;
        } else {
            return name + " - " + region + " - " + country;
        }

    }

    public String getAdmin1() {
        return admin1;
    }

    public String getAdmin2() {
        return admin2;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getCode() {
        return code;
    }

    public float getMapX() {
        return mapX;
    }

    public float getMapY() {
        return mapY;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLatitude(double latitude2) {
        this.latitude = latitude2;
    }

    public void setLongitude(double longitude2) {
        this.longitude = longitude2;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    public void setTimezone(String timezone2) {
        this.timezone = timezone2;
    }

    public void setCode(String code2) {
        this.code = code2;
    }

    public void setMapX(float mapX2) {
        this.mapX = mapX2;
    }

    public void setMapY(float mapY2) {
        this.mapY = mapY2;
    }

    public void setRegion(String region2) {
        this.region = region2;
    }


}
