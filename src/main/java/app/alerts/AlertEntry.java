/*
 * Holds one alert's area keys split into low, medium and high lists, plus its alert type, and
 * derives a numeric level from which lists are filled. AlertFilter builds one entry per matched
 * severity list, so getLevel then reports that list's severity.
 */
package app.alerts;

import java.util.List;

import app.weather.AlertType;

public class AlertEntry {
    /**
     * Defaults to WIND until a setter or AlertFilter stamps the real type.
     */
    private AlertType alertType=AlertType.WIND;
    private List<String> lowKeys;
    private List<String> mediumKeys;
    private List<String> highKeys;

    /**
     * The highest non-empty list wins: high gives 3, else medium gives 2, else 1, which is also
     * returned when every list is null or empty.
     */
    public int getLevel(){
        if(highKeys !=null && !highKeys.isEmpty()){
            return 3;
        } else if(mediumKeys !=null && !mediumKeys.isEmpty()){
            return 2;
        } else {
            return 1;
        }
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public List<String> getLowKeys() {
        return lowKeys;
    }

    public List<String> getMediumKeys() {
        return mediumKeys;
    }

    public List<String> getHighKeys() {
        return highKeys;
    }

    public void setAlertType(AlertType alertType) {
        this.alertType = alertType;
    }

    public void setLowKeys(List<String> lowKeys) {
        this.lowKeys = lowKeys;
    }

    public void setMediumKeys(List<String> mediumKeys) {
        this.mediumKeys = mediumKeys;
    }

    public void setHighKeys(List<String> highKeys) {
        this.highKeys = highKeys;
    }
}
