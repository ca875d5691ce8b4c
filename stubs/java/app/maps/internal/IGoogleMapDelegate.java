// Stand-in for the Google Maps SDK (not served): the map delegate that app.maps.wrap.GoogleMap forwards to
// (the SDK's IGoogleMapDelegate). MapDelegate is the stand-in's map object behind it.
package app.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import app.maps.model.MarkerOptions;

public interface IGoogleMapDelegate {

    IMarkerDelegate addMarker(MarkerOptions options) throws RemoteException;

    void moveCamera(IObjectWrapper cameraUpdate) throws RemoteException;

    CameraPosition getCameraPosition() throws RemoteException;

    IUiSettingsDelegate getUiSettings() throws RemoteException;

    void setLatLngBoundsForCameraTarget(LatLngBounds bounds) throws RemoteException;

    void setMapType(int mapType) throws RemoteException;

    void setOnCameraIdleListener(OnCameraIdleStub listener) throws RemoteException;

    void setOnCameraMoveCanceledListener(OnCameraMoveCanceledStub listener) throws RemoteException;

    void setOnInfoWindowClickListener(OnInfoWindowClickStub listener) throws RemoteException;

    void setOnMarkerClickListener(OnMarkerClickStub listener) throws RemoteException;
}
