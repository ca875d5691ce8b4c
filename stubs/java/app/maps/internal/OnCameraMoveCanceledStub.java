// Stand-in for the Google Maps SDK (not served): the OnCameraMoveCanceledListener stub; MapDelegate calls it when a camera move is interrupted.
package app.maps.internal;

public abstract class OnCameraMoveCanceledStub {

    public abstract void onCameraMoveCanceled();
}
