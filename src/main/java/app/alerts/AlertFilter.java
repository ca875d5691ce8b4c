/*
 * Matches registered alert entries against a list of cities and returns one narrowed entry per
 * severity list that names any city. The five setters register entries by stamping each with its
 * alert type and appending it to the shared alerts list; filterAlerts then reads that list, so
 * entries must be set before filtering.
 */
package app.alerts;

import app.weather.AlertType;
import app.weather.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class AlertFilter {
    /**
     * Every non-null entry passed to a setter, in call order; setting the same kind twice keeps
     * both here, while the matching field holds only the last.
     */
    private List<AlertEntry> alerts = new ArrayList<>();
    private AlertEntry coldAlert;
    private AlertEntry heatAlert;
    private AlertEntry rainAlert;
    private AlertEntry stormsAlert;
    private AlertEntry windAlert;

    // Méthode de filtrage
    public List<AlertEntry> filterAlerts(List<AppConfig> cities) {
        // Each severity list of an alert is checked separately, and each matching list yields a
        // new entry carrying only that list and the source type, so one alert can give up to three
        // results; e.g. lowKeys [X] and highKeys [X] with a city icon X give two entries, with
        // levels 1 and 3.
        List<AlertEntry> filteredAlerts = new ArrayList<>();

        // Each city contributes both its icon and its url as match codes.
        List<String> cityCodes=new ArrayList<>();
        for(var c: cities){
            cityCodes.add(c.getIcon());
            cityCodes.add(c.getUrl());
        }

        // Filtrage de base
        for (var alert : alerts) {

            var lowKeys = alert.getLowKeys();
            var mediumKeys=alert.getMediumKeys();
            var highKeys = alert.getHighKeys();

            // Vérifier la condition minimale sur cities
            if (matchesAny(lowKeys, cityCodes)) {

                AlertEntry alertEntry = new AlertEntry();
                alertEntry.setLowKeys(lowKeys);
                alertEntry.setAlertType(alert.getAlertType());
                filteredAlerts.add(alertEntry);

            }

            // Vérifier la condition minimale sur cities
            if (matchesAny(mediumKeys, cityCodes)) {

                AlertEntry alertEntry = new AlertEntry();
                alertEntry.setMediumKeys(mediumKeys);
                alertEntry.setAlertType(alert.getAlertType());
                filteredAlerts.add(alertEntry);

            }



            if(matchesAny(highKeys, cityCodes)) {

                AlertEntry alertEntry = new AlertEntry();
                alertEntry.setHighKeys(highKeys);
                alertEntry.setAlertType(alert.getAlertType());
                filteredAlerts.add(alertEntry);

            }

        }

        return filteredAlerts;
    }

    // Méthode utilitaire pour vérifier si l'un des éléments d'une liste existe dans une autre
    private boolean matchesAny(List<String> alertFields, List<String> cities) {
        // A null severity list never matches, and an empty city list also gives false; the first
        // shared value ends the search.
        if (alertFields != null) {
            for (String city : cities) {
                if (alertFields.contains(city)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Passing null clears the field but leaves any earlier entry in alerts. The given entry's own
     * type is overwritten with COLD, so the caller's object changes too; the other setters follow
     * the same pattern with their own type.
     */
    public void setColdAlert(AlertEntry coldAlert) {

        this.coldAlert = coldAlert;

        if(coldAlert != null) {

            coldAlert.setAlertType(AlertType.COLD);
            alerts.add(coldAlert);

        }

    }

    public void setHeatAlert(AlertEntry heatAlert) {
        this.heatAlert = heatAlert;

        if(heatAlert != null) {

            heatAlert.setAlertType(AlertType.HEAT);
            alerts.add(heatAlert);

        }

    }

    public void setRainAlert(AlertEntry rainAlert) {

        this.rainAlert = rainAlert;

        if(rainAlert != null) {

            rainAlert.setAlertType(AlertType.RAIN);
            alerts.add(rainAlert);

        }
    }

    public void setStormsAlert(AlertEntry stormsAlert) {

        this.stormsAlert = stormsAlert;

        if(stormsAlert != null) {

            stormsAlert.setAlertType(AlertType.STORMS);
            alerts.add(stormsAlert);

        }

    }

    public void setWindAlert(AlertEntry windAlert) {

        this.windAlert = windAlert;

        if(windAlert != null) {

            windAlert.setAlertType(AlertType.WIND);
            alerts.add(windAlert);

        }

    }

    public AlertEntry getColdAlert() {
        return coldAlert;
    }

    public AlertEntry getHeatAlert() {
        return heatAlert;
    }

    public AlertEntry getRainAlert() {
        return rainAlert;
    }

    public AlertEntry getStormsAlert() {
        return stormsAlert;
    }

    public AlertEntry getWindAlert() {
        return windAlert;
    }
}
