// Stand-in for the Google Maps SDK (not served): a marker kept by MapDelegate, made from MarkerOptions. Its
// getters let a test read what the app set (title, snippet, whether the info window shows).
package app.maps.internal;

import com.google.android.gms.maps.model.LatLng;

import app.maps.model.MarkerOptions;

public final class MarkerDelegate implements IMarkerDelegate {

    private final MapDelegate map;
    private LatLng position;
    private String title;
    private final String snippet;

    MarkerDelegate(MapDelegate map, MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    // The map shows one info window at a time: showing this one hides any other.
    @Override
    public void showInfoWindow() {
        map.infoWindowMarker = this;
    }

    public boolean isInfoWindowShown() {
        return map.infoWindowMarker == this;
    }
}
