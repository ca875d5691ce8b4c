/*
 * Makes a single check on the system LocationManager: true when the GPS provider, the network
 * provider or both are enabled. It says nothing about permission or whether a fix exists.
 */
package app.gps;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether the device can give a location: whether a location provider (GPS or network) is
 * switched on.
 */
public class GpsHelper {

    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
