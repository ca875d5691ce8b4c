/*
 * Bridges camera-move-canceled events from the internal stub to an application
 * OnCameraMoveCanceledListener, forwarding each callback directly and adding no arguments or
 * state.
 */
package app.maps.wrap;

import app.maps.internal.OnCameraMoveCanceledStub;

final class CameraMoveCanceledAdapter extends OnCameraMoveCanceledStub
{
  private final GoogleMap.OnCameraMoveCanceledListener listener;

  CameraMoveCanceledAdapter(GoogleMap map, GoogleMap.OnCameraMoveCanceledListener onCameraMoveCanceledListener)
  {
    this.listener = onCameraMoveCanceledListener;
  }

  @Override
  public final void onCameraMoveCanceled()
  {
    this.listener.onCameraMoveCanceled();
  }
}
