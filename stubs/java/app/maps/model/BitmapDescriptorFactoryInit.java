// Stand-in for the Google Maps SDK (not served): the initializer of BitmapDescriptorFactory, holding the factory
// delegate that app.maps.wrap.MapsInitializer installs.
package app.maps.model;

import app.maps.internal.IBitmapDescriptorFactoryDelegate;

public final class BitmapDescriptorFactoryInit {

    private static IBitmapDescriptorFactoryDelegate delegate;

    private BitmapDescriptorFactoryInit() {
    }

    public static void setDelegate(IBitmapDescriptorFactoryDelegate factoryDelegate) {
        if (delegate == null) {
            if (factoryDelegate == null) {
                throw new NullPointerException("delegate must not be null");
            }
            delegate = factoryDelegate;
        }
    }
}
