/*
 * Receives info-window clicks from the internal stub and, for each event, hands the application
 * listener a new MapMarker that wraps the clicked marker's delegate.
 */
package app.maps.wrap;

import app.maps.internal.IMarkerDelegate;

import app.maps.internal.OnInfoWindowClickStub;
import app.maps.model.MapMarker;

final class InfoWindowClickAdapter extends OnInfoWindowClickStub
{
  private final GoogleMap.OnInfoWindowClickListener listener;

  InfoWindowClickAdapter(GoogleMap map, GoogleMap.OnInfoWindowClickListener infoWindowClickListener)
  {
    this.listener = infoWindowClickListener;
  }

  @Override
  public final void onInfoWindowClick(IMarkerDelegate markerDelegate)
  {
    this.listener.onInfoWindowClick(new MapMarker(markerDelegate));
  }
}
