// Stand-in for the Google Maps SDK (not served): the OnCameraIdleListener stub; MapDelegate calls it when a camera move ends.
package app.maps.internal;

public abstract class OnCameraIdleStub {

    public abstract void onCameraIdle();
}
