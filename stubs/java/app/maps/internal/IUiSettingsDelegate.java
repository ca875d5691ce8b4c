// Stand-in for the Google Maps SDK (not served): the UI-settings delegate that app.maps.wrap.UiSettings forwards to.
package app.maps.internal;

import android.os.RemoteException;

public interface IUiSettingsDelegate {

    void setCompassEnabled(boolean enabled) throws RemoteException;

    void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

    void setScrollGesturesEnabled(boolean enabled) throws RemoteException;

    void setZoomGesturesEnabled(boolean enabled) throws RemoteException;

    void setTiltGesturesEnabled(boolean enabled) throws RemoteException;

    void setMapToolbarEnabled(boolean enabled) throws RemoteException;
}
