// Stand-in for the Google Maps SDK (not served): the Marker that app.maps.wrap.GoogleMap hands out; each call
// forwards to the marker delegate and rethrows RemoteException as MapRemoteException.
package app.maps.model;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import app.maps.internal.IMarkerDelegate;

public final class MapMarker {

    private final IMarkerDelegate delegate;

    public MapMarker(IMarkerDelegate delegate) {
        if (delegate == null) {
            throw new NullPointerException("null reference");
        }
        this.delegate = delegate;
    }

    public LatLng getPosition() {
        try {
            return delegate.getPosition();
        } catch (RemoteException e) {
            throw new MapRemoteException(e);
        }
    }

    public void setPosition(LatLng position) {
        try {
            delegate.setPosition(position);
        } catch (RemoteException e) {
            throw new MapRemoteException(e);
        }
    }

    public String getTitle() {
        try {
            return delegate.getTitle();
        } catch (RemoteException e) {
            throw new MapRemoteException(e);
        }
    }

    public void setTitle(String title) {
        try {
            delegate.setTitle(title);
        } catch (RemoteException e) {
            throw new MapRemoteException(e);
        }
    }

    public void showInfoWindow() {
        try {
            delegate.showInfoWindow();
        } catch (RemoteException e) {
            throw new MapRemoteException(e);
        }
    }

    // Two wrappers of one marker (the click listeners get a new wrapper each time) are equal.
    @Override
    public boolean equals(Object o) {
        return o instanceof MapMarker && ((MapMarker) o).delegate.equals(delegate);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }
}
