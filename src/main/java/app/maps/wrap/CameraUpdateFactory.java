/*
 * Builds CameraUpdate objects through a static delegate that MapsInitializer.initialize installs.
 * Until that delegate is set, every factory call fails at once instead of building anything.
 */
package app.maps.wrap;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import app.maps.internal.ICameraUpdateFactoryDelegate;
import app.maps.model.MapRemoteException;

public final class CameraUpdateFactory
{

	  private static ICameraUpdateFactoryDelegate delegate;

	  public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
	    try {
	      return new CameraUpdate(getDelegate().newLatLngZoom(latLng, zoom));
	    } catch (RemoteException e) {
	      throw new MapRemoteException(e);
	    }
	  }

	  public static void setFactoryDelegate(ICameraUpdateFactoryDelegate cameraUpdateFactory) {
	    delegate = Preconditions.checkNotNull(cameraUpdateFactory);
	  }

	  private static ICameraUpdateFactoryDelegate getDelegate() {
	    // If setFactoryDelegate has not run yet, this throws with the given message, so
	    // newLatLngZoom stops before any remote call.
	    return Preconditions.checkNotNull(delegate, "CameraUpdateFactory is not initialized");
	  }
}
