/*
 * Hands a location chosen by page script in a WebView to the LocationListener given at
 * construction, passing latitude, longitude and the string array unchanged; with a null listener
 * the call is dropped.
 */
package app.city;

import android.webkit.JavascriptInterface;

/**
 * JS -> Java bridge for location selection.
 */
public class JsLocationBridge {

    private LocationListener listener;

    public interface LocationListener {
        void onLocationChosen(double lat, double lon, String[] res);
    }

    public JsLocationBridge(LocationListener listener){
        this.listener = listener;
    }

    @JavascriptInterface
    public void onLocationSelected(double lat, double lon, String[] res){
        if (listener != null) listener.onLocationChosen(lat, lon, res);
    }
}
