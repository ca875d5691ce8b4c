// Stand-in for the Google Maps SDK (not served): the OnMarkerClickListener stub; MapDelegate calls it when a marker is tapped; true consumes the tap.
package app.maps.internal;

public abstract class OnMarkerClickStub {

    public abstract boolean onMarkerClick(IMarkerDelegate marker);
}
