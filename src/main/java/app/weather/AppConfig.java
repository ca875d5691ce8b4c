/*
 * Mutable configuration record whose string, number and flag fields all start with values: empty
 * strings, 0.0, display flags on and premium off. Getters therefore return no null until a setter
 * passes one. A second set of alert-city accessors reads and writes the same backing fields under
 * other names. A record serves either as a config entry or as an alert city, and writing through
 * one name changes what the other name returns.
 */
package app.weather;

public class AppConfig {
    private String code = "";
    private String name = "";
    private String label = "";
    private Double minValue = 0.0;
    private Double maxValue = 0.0;
    private String icon = "";
    private String url = "";

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void setShowNotifications(boolean showNotifications) {
        this.showNotifications = showNotifications;
    }

    /**
     * The three display flags start true, so banners, ads and notifications read as enabled until
     * a setter turns them off.
     */
    private boolean showBanner = true;
    private boolean showAds = true;
    private boolean showNotifications = true;
    private boolean premium = false;
    private String color = "";

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the boxed Double, which is null only after setMinValue(null); unboxing it then
     * throws NullPointerException.
     */
    public Double getMinValue() {
        return minValue;
    }

    public String getColor() {
        return color;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShowBanner() {
        return showBanner;
    }

    public boolean isShowAds() {
        return showAds;
    }

    public boolean isShowNotifications() {
        return showNotifications;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // The alert-city record's fields under the names the alert screens use: the searched name and the
    // alternate name are the city's alert codes (icon, url), the country code is code, the shown name
    // is label, and latitude/longitude are minValue/maxValue.
    private String coordinates = "";

    /**
     * Writes icon, so setIcon and setSearchName overwrite each other and getIcon returns whichever
     * ran last.
     */
    public void setSearchName(String searchName) {
        this.icon = searchName;
    }

    public void setArabicName(String arabicName) {
        this.url = arabicName;
    }

    public void setCountryCode(String countryCode) {
        this.code = countryCode;
    }

    public String getCountryCode() {
        return code;
    }

    public void setDisplayName(String displayName) {
        this.label = displayName;
    }

    public String getDisplayName() {
        return label;
    }

    /**
     * The primitive value is boxed into minValue, so getMinValue and getLatitude return the same
     * number; for example, setLatitude(48.85) makes getMinValue() return 48.85.
     */
    public void setLatitude(double latitude) {
        this.minValue = latitude;
    }

    public Double getLatitude() {
        return minValue;
    }

    public void setLongitude(double longitude) {
        this.maxValue = longitude;
    }

    public Double getLongitude() {
        return maxValue;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }
}
