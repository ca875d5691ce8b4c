/*
 * Plain settings for one dashboard tile, stored in preferences as JSON with Gson and read back the
 * same way. Its field names are therefore the JSON keys, and renaming one makes saved tiles lose
 * that setting. Gson builds instances through the implicit no-argument constructor, so a key
 * absent from the JSON keeps the initial value declared here. getKind turns the stored type string
 * into a WidgetType.
 */
package com.apps.mainpage;

import java.util.HashMap;
import java.util.Map;

public class WidgetConfig {


    private boolean visible = true;

    private boolean refreshable = true;

    /**
     * Holds a WidgetType key such as "hourlycity", not the enum constant name; it is null until
     * setType.
     */
    private String type;

    /**
     * Inactive by default; each of the home page's fixed tiles is set active.
     */
    private boolean active = false;

    private String cityName = "";

    /**
     * Unlike cityName, this starts as null, and tiles without a city, such as the map and alert
     * tiles, keep it null.
     */
    private String cityId;

    private String regionCode = "";

    /**
     * Position number; the home page sets it only on its map tile, and the others stay 0.
     */
    private int index;

    private boolean titleVisible = true;

    private String label="";

    private Map<String, String> extras = new HashMap<>();


    public boolean isRefreshable() {
        return refreshable;
    }
    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }
    public String getCityName() {
        return cityName;
    }
    public String getCityId() {
        return cityId;
    }
    public String getRegionCode() {
        return regionCode;
    }
    public int getIndex() {
        return index;
    }
    public Map<String, String> getExtras() {
        return extras;
    }
    public String getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }
    public boolean isActive() {
        return active;
    }
    public boolean isTitleVisible() {
        return titleVisible;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }
    public void setExtras(Map<String, String> extras) {
        // Keeps the caller's map itself, so later changes to that map show through getExtras;
        // passing null replaces the empty default.
        this.extras = extras;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Compares the stored string against each type's key in turn and returns the first match, so
     * "ephemeris" gives EPHEMERIS. A type with no branch here, such as INTERACTIVE_MAP, and a null
     * type both fall through to ADD_WIDGET, because equals is called on the constant's key and
     * returns false for null.
     */
    public WidgetType getKind() {
        if (WidgetType.MAP.getKey().equals(type))
            return WidgetType.MAP;
        if (WidgetType.MAP_ADDITIONAL.getKey().equals(type))
            return WidgetType.MAP_ADDITIONAL;
        if (WidgetType.CITY.getKey().equals(type))
            return WidgetType.CITY;
        if (WidgetType.EPHEMERIS.getKey().equals(type))
            return WidgetType.EPHEMERIS;
        if (WidgetType.NEWS.getKey().equals(type))
            return WidgetType.NEWS;
        if (WidgetType.MAP.getKey().equals(type))
            return  WidgetType.MAP;
        if (WidgetType.CITY_IMAGE.getKey().equals(type))
            return WidgetType.CITY_IMAGE;
        if (WidgetType.HOURLY.getKey().equals(type))
            return WidgetType.HOURLY;
        if (WidgetType.CITY_ONE_DAY.getKey().equals(type))
            return WidgetType.CITY_ONE_DAY;
        if (WidgetType.CITY_ONE_PERIOD.getKey().equals(type))
            return  WidgetType.CITY_ONE_PERIOD;
        if (WidgetType.ALERT.getKey().equals(type))
            return WidgetType.ALERT;
        if (WidgetType.SATELITE.getKey().equals(type))
            return WidgetType.SATELITE;
        if (WidgetType.NATIVE_ADD.getKey().equals(type))
            return WidgetType.NATIVE_ADD;
        if (WidgetType.ALERT_IMAGE.getKey().equals(type))
            return WidgetType.ALERT_IMAGE;
        if (WidgetType.RADAR.getKey().equals(type))
            return  WidgetType.RADAR;
        if (WidgetType.CITY_HIGH_LOW_TEMPERATURE.getKey().equals(type))
            return WidgetType.CITY_HIGH_LOW_TEMPERATURE;
        if (WidgetType.GOOGLE_MAP.getKey().equals(type))
            return WidgetType.GOOGLE_MAP;
        if (WidgetType.HUMIDITY.getKey().equals(type))
            return WidgetType.HUMIDITY;
        return WidgetType.ADD_WIDGET;
    }


}
