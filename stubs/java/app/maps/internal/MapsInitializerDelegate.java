// Stand-in for the Google Maps SDK (not served): finds the maps creator for app.maps.wrap.MapsInitializer. The
// stand-in's renderer is always present, so ServiceException is never thrown here.
package app.maps.internal;

import android.content.Context;

import app.common.ServiceException;

public final class MapsInitializerDelegate {

    private MapsInitializerDelegate() {
    }

    public static MapsCreator getCreator(Context context) throws ServiceException {
        return new MapsCreator();
    }
}
