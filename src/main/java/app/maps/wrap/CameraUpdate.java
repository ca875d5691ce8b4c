/*
 * Holds the opaque wrapper that describes a camera change, so GoogleMap.moveCamera can pass it
 * back to the map delegate.
 */
package app.maps.wrap;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class CameraUpdate
{
  private final IObjectWrapper delegate;

  CameraUpdate(IObjectWrapper wrapper) {
    this.delegate = Preconditions.checkNotNull(wrapper);
  }

  public final IObjectWrapper getDelegate() {
    return this.delegate;
  }
}
