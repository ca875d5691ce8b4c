/*
 * Forwards map UI toggles to the settings delegate: compass, location button, toolbar, and scroll,
 * zoom and tilt gestures. Each setter makes one remote call and rethrows any RemoteException as
 * MapRemoteException.
 */
package app.maps.wrap;

import android.os.RemoteException;

import app.maps.internal.IUiSettingsDelegate;
import app.maps.model.MapRemoteException;

public final class UiSettings
{
  /**
   * GoogleMap.getUiSettings builds this wrapper from the map delegate and caches it, so repeated
   * requests share one instance and one delegate.
   */
  private final IUiSettingsDelegate delegate;

  UiSettings(IUiSettingsDelegate delegate)
  {
    this.delegate = delegate;
  }

  public final void setCompassEnabled(boolean enabled)
  {
    try
    {
      // No state is stored locally, so the current settings are known only to the delegate, and
      // this wrapper offers no getters.
      this.delegate.setCompassEnabled(enabled);
      return;
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final void setMyLocationButtonEnabled(boolean enabled)
  {
    try
    {
      this.delegate.setMyLocationButtonEnabled(enabled);
      return;
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final void setScrollGesturesEnabled(boolean enabled)
  {
    try
    {
      this.delegate.setScrollGesturesEnabled(enabled);
      return;
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final void setZoomGesturesEnabled(boolean enabled)
  {
    try
    {
      this.delegate.setZoomGesturesEnabled(enabled);
      return;
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final void setTiltGesturesEnabled(boolean enabled)
  {
    try
    {
      this.delegate.setTiltGesturesEnabled(enabled);
      return;
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final void setMapToolbarEnabled(boolean enabled)
  {
    try
    {
      this.delegate.setMapToolbarEnabled(enabled);
      return;
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }
}
