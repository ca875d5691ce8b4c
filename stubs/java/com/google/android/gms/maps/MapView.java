// Stand-in for the Google Maps SDK (not served): MapView, a plain view that draws no tiles. It holds one map
// object (app.maps.internal.MapDelegate); onCreate runs MapsInitializer, as the SDK's does; getMapAsync hands the map
// (app.maps.wrap.GoogleMap over that object) to the callback on the main looper. getMapDelegate() is for tests: its
// methods stand for the user's taps and drags on the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.maps.internal.MapDelegate;
import app.maps.wrap.GoogleMap;
import app.maps.wrap.MapsInitializer;
import app.maps.wrap.OnMapReadyCallback;

public class MapView extends FrameLayout {

    private final MapDelegate map = new MapDelegate();
    private final GoogleMap googleMap = new GoogleMap(map);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * savedInstanceState is ignored, where the SDK's MapView restores the map's state from it.
     */
    public void onCreate(Bundle savedInstanceState) {
        MapsInitializer.initialize(getContext());
    }

    // Nothing is drawn, so there is no rendering to resume.
    public void onResume() {
    }

    /**
     * Works from any thread here; the SDK's getMapAsync throws IllegalStateException when not
     * called on the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    public MapDelegate getMapDelegate() {
        return map;
    }
}
