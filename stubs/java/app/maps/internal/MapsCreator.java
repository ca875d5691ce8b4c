// Stand-in for the Google Maps SDK (not served): the creator (the SDK's ICreator) of the factory delegates that
// app.maps.wrap.MapsInitializer installs. A camera update is the wrapped CameraPosition to move to.
package app.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class MapsCreator {

    public ICameraUpdateFactoryDelegate newCameraUpdateFactoryDelegate() throws RemoteException {
        return new ICameraUpdateFactoryDelegate() {
            @Override
            public IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) {
                return ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(latLng, zoom));
            }
        };
    }

    public IBitmapDescriptorFactoryDelegate newBitmapDescriptorFactoryDelegate() throws RemoteException {
        return new IBitmapDescriptorFactoryDelegate() {
        };
    }
}
