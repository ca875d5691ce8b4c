/*
 * Callback through which code receives a GoogleMap once the map is ready.
 */
package app.maps.wrap;

public  interface OnMapReadyCallback
{
  public abstract void onMapReady(GoogleMap map);
}
