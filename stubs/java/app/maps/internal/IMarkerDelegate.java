// Stand-in for the Google Maps SDK (not served): the marker delegate that app.maps.model.MapMarker forwards to
// (the SDK's IMarkerDelegate). MarkerDelegate is the stand-in's marker.
package app.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface IMarkerDelegate {

    LatLng getPosition() throws RemoteException;

    void setPosition(LatLng position) throws RemoteException;

    String getTitle() throws RemoteException;

    void setTitle(String title) throws RemoteException;

    void showInfoWindow() throws RemoteException;
}
