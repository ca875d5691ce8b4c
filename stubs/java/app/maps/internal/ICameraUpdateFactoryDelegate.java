// Stand-in for the Google Maps SDK (not served): builds the camera updates of app.maps.wrap.CameraUpdateFactory.
// The stand-in's update is the wrapped CameraPosition to move to.
package app.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;

public interface ICameraUpdateFactoryDelegate {

    IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException;
}
