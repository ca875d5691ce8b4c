// Stand-in for the Google Maps SDK (not served): the bitmap-descriptor factory delegate that MapsInitializer
// installs. The app makes no bitmap descriptors, so it has no members.
package app.maps.internal;

public interface IBitmapDescriptorFactoryDelegate {
}
