/*
 * Wraps the map delegate in a plain Java API: each method forwards one call to the delegate and
 * rethrows a RemoteException as MapRemoteException, so callers need no RemoteException handling.
 * Markers come back as MapMarker objects, and camera moves take the CameraUpdate built by
 * CameraUpdateFactory. The UiSettings wrapper is created on the first request and then reused.
 * Listener setters wrap application callbacks in adapter stubs, or pass null to the delegate when
 * given null.
 */
package app.maps.wrap;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import app.maps.internal.IMarkerDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import app.maps.internal.IGoogleMapDelegate;
import app.maps.model.MapMarker;
import app.maps.model.MapRemoteException;
import app.maps.model.MarkerOptions;

public final class GoogleMap
{
  public static abstract interface OnCameraMoveCanceledListener
  {
    public abstract void onCameraMoveCanceled();
  }

  public static abstract interface OnMarkerClickListener
  {
    public abstract boolean onMarkerClick(MapMarker marker);
  }

  public static abstract interface OnInfoWindowClickListener
  {
    public abstract void onInfoWindowClick(MapMarker marker);
  }

  public static abstract interface OnCameraIdleListener
  {
    public abstract void onCameraIdle();
  }

  /**
   * Fixed at construction and checked for null there, so every method can call it without a null
   * test.
   */
  private final IGoogleMapDelegate delegate;
  /**
   * Cached wrapper that stays null until getUiSettings first succeeds.
   */
  private UiSettings uiSettings;

  public GoogleMap(IGoogleMapDelegate googleMap)
  {
    this.delegate = Preconditions.checkNotNull(googleMap);
  }

  public final MapMarker addMarker(MarkerOptions markerOptions)
  {
    try
    {
      IMarkerDelegate markerDelegate = this.delegate.addMarker(markerOptions);
      // A null delegate result is returned as null rather than wrapped, so callers must check the
      // returned MapMarker.
      if (markerDelegate != null) {
        return new MapMarker(markerDelegate);
      }
      return null;
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final void moveCamera(CameraUpdate cameraUpdate)
  {
    try
    {
      // cameraUpdate must not be null, because the map receives only its opaque delegate.
      this.delegate.moveCamera(cameraUpdate.getDelegate());
      return;
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final CameraPosition getCameraPosition()
  {
    try
    {
      return this.delegate.getCameraPosition();
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final UiSettings getUiSettings()
  {
    try
    {
      // Built lazily on the first call; if the remote call throws, the field stays null and the
      // next call tries again.
      if (this.uiSettings == null) {
        this.uiSettings = new UiSettings(this.delegate.getUiSettings());
      }
      return this.uiSettings;
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final void setLatLngBoundsForCameraTarget(LatLngBounds latLngbounds)
  {
    try
    {
      this.delegate.setLatLngBoundsForCameraTarget(latLngbounds);
      return;
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  /**
   * The int goes to the delegate as is, with no range check here.
   */
  public final void setMapType(int mapType)
  {
    try
    {
      this.delegate.setMapType(mapType);
      return;
    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener cameraIdleListener)
  {
    try
    {
      // A null listener is passed straight to the delegate, so no adapter is ever built around a
      // null listener.
      if (cameraIdleListener == null)
      {
        this.delegate.setOnCameraIdleListener(null);
        return; }
      this.delegate.setOnCameraIdleListener(new CameraIdleAdapter(this, cameraIdleListener));

    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final void setOnCameraMoveCanceledListener(GoogleMap.OnCameraMoveCanceledListener onCameraMoveCanceledListener)
  {
    try
    {
      if (onCameraMoveCanceledListener == null)
      {
        this.delegate.setOnCameraMoveCanceledListener(null);
        return; }
      this.delegate.setOnCameraMoveCanceledListener(new CameraMoveCanceledAdapter(this, onCameraMoveCanceledListener));

    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener)
  {
    try
    {
      if (onInfoWindowClickListener == null)
      {
        this.delegate.setOnInfoWindowClickListener(null);
        return; }
      // Each click reaches the listener through an adapter that wraps the clicked marker's
      // delegate in a new MapMarker.
      this.delegate.setOnInfoWindowClickListener(new InfoWindowClickAdapter(this, onInfoWindowClickListener));

    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }

  public final void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener onMarkerClickListener)
  {
    try
    {
      if (onMarkerClickListener == null)
      {
        this.delegate.setOnMarkerClickListener(null);
        return; }
      this.delegate.setOnMarkerClickListener(new MarkerClickAdapter(this, onMarkerClickListener));

    }
    catch (RemoteException e)
    {
      throw new MapRemoteException(e);
    }
  }
}
