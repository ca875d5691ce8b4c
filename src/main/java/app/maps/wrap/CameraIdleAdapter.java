/*
 * Bridges camera-idle events from the map's internal stub to an application OnCameraIdleListener,
 * forwarding each call unchanged.
 */
package app.maps.wrap;

import app.maps.internal.OnCameraIdleStub;

final class CameraIdleAdapter extends OnCameraIdleStub
{
  private final GoogleMap.OnCameraIdleListener listener;

  CameraIdleAdapter(GoogleMap map, GoogleMap.OnCameraIdleListener onCameraIdleListener)
  {
    this.listener = onCameraIdleListener;
  }

  @Override
  public final void onCameraIdle()
  {
    this.listener.onCameraIdle();
  }
}
