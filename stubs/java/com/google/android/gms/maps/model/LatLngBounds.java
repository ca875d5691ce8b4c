// Stand-in for the Google Maps SDK (not served): a latitude/longitude rectangle from its south-west and north-east
// corners. The longitude span may cross the 180th meridian (southwest.longitude > northeast.longitude).
package com.google.android.gms.maps.model;

/**
 * Only the corners are kept; the SDK's class also has contains, including and getCenter.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
