/*
 * Prepares the map library once per process. It obtains a creator for the given context, then
 * installs the camera-update and bitmap-descriptor factory delegates, which CameraUpdateFactory
 * needs before it can build updates. It returns 0 on success and on repeat calls.
 */
package app.maps.wrap;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

import app.common.ServiceException;
import app.maps.internal.MapsCreator;
import app.maps.internal.MapsInitializerDelegate;
import app.maps.model.BitmapDescriptorFactoryInit;
import app.maps.model.MapRemoteException;

public final class MapsInitializer
{
  private static boolean initialized;

  public static synchronized int initialize(Context context) {
    Preconditions.checkNotNull(context, "Context is null");
    if (initialized) {
      return 0;
    }
    MapsCreator creator;
    try
    {
      creator = MapsInitializerDelegate.getCreator(context);
    }
    catch (ServiceException e)
    {
      // A service error returns its code without setting the flag, so a later call tries again.
      return e.errorCode;
    }
    try
    {
      CameraUpdateFactory.setFactoryDelegate(creator.newCameraUpdateFactoryDelegate());
      BitmapDescriptorFactoryInit.setDelegate(creator.newBitmapDescriptorFactoryDelegate());
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
    initialized = true;
    return 0;
  }
}
