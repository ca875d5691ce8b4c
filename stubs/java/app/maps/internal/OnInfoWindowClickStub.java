// Stand-in for the Google Maps SDK (not served): the OnInfoWindowClickListener stub; MapDelegate calls it when a marker's info window is tapped.
package app.maps.internal;

public abstract class OnInfoWindowClickStub {

    public abstract void onInfoWindowClick(IMarkerDelegate marker);
}
