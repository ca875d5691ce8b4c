/*
 * fetchLocation compares the providers' cached fixes and falls back to one live request. The
 * callback runs either inside the call or later on the main looper.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Finds the device's current location through Android's LocationManager. The callers check the
 * location permission first. The newest last known fix of an enabled provider (GPS, then network)
 * is reported at once; when there is none, a single fresh fix is requested from the first enabled
 * provider and reported on the main thread when it arrives. With no provider enabled, or without
 * the permission, nothing is reported.
 */
public class LocationHelper {

    /**
     * Order matters: the first enabled entry is the one asked for a fresh fix, so GPS is used when
     * both are on.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public interface LocationCallback {
        void onLocationResult(Location location);
    }

    public void fetchLocation(Context context, final LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The newest fix is chosen by its time: a GPS fix with time 1000 ms loses to a network
            // fix with time 5000 ms.
            Location newest = null;
            String enabledProvider = null;
            for (String provider : PROVIDERS) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                if (enabledProvider == null) {
                    enabledProvider = provider;
                }
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            if (newest != null) {
                callback.onLocationResult(newest);
            } else if (enabledProvider != null) {
                // Only one update is delivered for this request. Passing the main looper puts the
                // callback on the UI thread.
                locationManager.requestSingleUpdate(enabledProvider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onLocationResult(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // The provider calls throw SecurityException when the permission is missing, and in
            // that case the callback never runs.
            Log.w("LocationHelper", "No location permission", e);
        }
    }
}
