/*
 * Forwards marker clicks from the internal stub to the application listener as a new MapMarker,
 * and returns the listener's boolean result to the stub.
 */
package app.maps.wrap;

import app.maps.internal.IMarkerDelegate;

import app.maps.internal.OnMarkerClickStub;
import app.maps.model.MapMarker;

final class MarkerClickAdapter extends OnMarkerClickStub
{
  private final GoogleMap.OnMarkerClickListener listener;

  MarkerClickAdapter(GoogleMap map, GoogleMap.OnMarkerClickListener onMarkerClickLisener)
  {
    this.listener = onMarkerClickLisener;
  }

  @Override
  public final boolean onMarkerClick(IMarkerDelegate markerDelegate)
  {
    return this.listener.onMarkerClick(new MapMarker(markerDelegate));
  }
}
