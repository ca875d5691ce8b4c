// Stand-in for the Google Maps SDK (not served): its RuntimeRemoteException, the unchecked form of a
// RemoteException from a map delegate.
package app.maps.model;

import android.os.RemoteException;

public final class MapRemoteException extends RuntimeException {

    public MapRemoteException(RemoteException e) {
        super(e);
    }
}
