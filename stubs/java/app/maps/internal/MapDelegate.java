// Stand-in for the Google Maps SDK's renderer (not served): the map object behind app.maps.wrap.GoogleMap. It keeps
// the markers, the camera, the camera-target bounds, the UI settings and the listeners, and draws nothing. A camera
// move made by the code ends (camera idle) on the main looper, as the SDK ends it after the next frame. The public
// methods below the delegate ones stand for the user's gestures, for tests: tap a marker or its info window, drag
// the camera to a point, interrupt a camera move.
package app.maps.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.maps.model.MarkerOptions;

public final class MapDelegate implements IGoogleMapDelegate {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MarkerDelegate> markers = new ArrayList<MarkerDelegate>();
    private final UiSettingsDelegate uiSettings = new UiSettingsDelegate();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0f);
    private LatLngBounds targetBounds;
    private int mapType = 1;
    private OnCameraIdleStub cameraIdleListener;
    private OnCameraMoveCanceledStub cameraMoveCanceledListener;
    private OnInfoWindowClickStub infoWindowClickListener;
    private OnMarkerClickStub markerClickListener;
    MarkerDelegate infoWindowMarker;

    @Override
    public IMarkerDelegate addMarker(MarkerOptions options) {
        MarkerDelegate marker = new MarkerDelegate(this, options);
        markers.add(marker);
        return marker;
    }

    @Override
    public void moveCamera(IObjectWrapper cameraUpdate) {
        CameraPosition to = (CameraPosition) ObjectWrapper.unwrap(cameraUpdate);
        // The zoom is stored as given, unlike the SDK, which keeps it within the map's minimum and
        // maximum zoom levels.
        camera = CameraPosition.fromLatLngZoom(clampToBounds(to.target), to.zoom);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                endCameraMove();
            }
        });
    }

    @Override
    public CameraPosition getCameraPosition() {
        return camera;
    }

    @Override
    public IUiSettingsDelegate getUiSettings() {
        return uiSettings;
    }

    // As in the SDK, the current camera target is brought inside the new bounds at once; null lifts them.
    @Override
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        targetBounds = bounds;
        camera = CameraPosition.fromLatLngZoom(clampToBounds(camera.target), camera.zoom);
    }

    @Override
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    @Override
    public void setOnCameraIdleListener(OnCameraIdleStub listener) {
        cameraIdleListener = listener;
    }

    @Override
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledStub listener) {
        cameraMoveCanceledListener = listener;
    }

    @Override
    public void setOnInfoWindowClickListener(OnInfoWindowClickStub listener) {
        infoWindowClickListener = listener;
    }

    @Override
    public void setOnMarkerClickListener(OnMarkerClickStub listener) {
        markerClickListener = listener;
    }

    // The markers in the order they were added.
    public List<MarkerDelegate> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<MarkerDelegate>(markers));
    }

    // A tap on the marker: the click listener gets it first; unless it returns true (consumed), the marker's info
    // window opens, the SDK's default.
    public void tapMarker(MarkerDelegate marker) {
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed) {
            marker.showInfoWindow();
        }
    }

    // A tap on the marker's info window; returns false (nothing called) when that window is not showing.
    public boolean tapInfoWindow(MarkerDelegate marker) {
        if (!marker.isInfoWindowShown()) {
            return false;
        }
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
        return true;
    }

    // A drag that leaves the camera over the given point (kept inside the target bounds); the move ends at once.
    // With scroll gestures turned off the map does not move, and false is returned.
    public boolean dragCamera(LatLng target) {
        if (!uiSettings.scrollGesturesEnabled) {
            return false;
        }
        camera = CameraPosition.fromLatLngZoom(clampToBounds(target), camera.zoom);
        endCameraMove();
        return true;
    }

    // A touch that stops a camera move where it is.
    public void interruptCameraMove() {
        if (cameraMoveCanceledListener != null) {
            cameraMoveCanceledListener.onCameraMoveCanceled();
        }
    }

    private void endCameraMove() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    private LatLng clampToBounds(LatLng point) {
        if (targetBounds == null) {
            return point;
        }
        double lat = Math.max(targetBounds.southwest.latitude, Math.min(targetBounds.northeast.latitude, point.latitude));
        double west = targetBounds.southwest.longitude;
        double east = targetBounds.northeast.longitude;
        double lng = point.longitude;
        boolean inside = west <= east ? (west <= lng && lng <= east) : (lng >= west || lng <= east);
        if (!inside) {
            // Outside the span: the nearer of its two edges, measured around the globe.
            double toWest = ((west - lng) % 360 + 360) % 360;
            double toEast = ((lng - east) % 360 + 360) % 360;
            lng = toWest < toEast ? west : east;
        }
        return new LatLng(lat, lng);
    }

    // The UI settings the app sets. The stand-in draws no controls; dragCamera obeys the scroll-gesture setting.
    public static final class UiSettingsDelegate implements IUiSettingsDelegate {

        private boolean compassEnabled = true;
        private boolean myLocationButtonEnabled = true;
        private boolean scrollGesturesEnabled = true;
        private boolean zoomGesturesEnabled = true;
        private boolean tiltGesturesEnabled = true;
        private boolean mapToolbarEnabled = true;

        @Override
        public void setCompassEnabled(boolean enabled) {
            compassEnabled = enabled;
        }

        @Override
        public void setMyLocationButtonEnabled(boolean enabled) {
            myLocationButtonEnabled = enabled;
        }

        @Override
        public void setScrollGesturesEnabled(boolean enabled) {
            scrollGesturesEnabled = enabled;
        }

        @Override
        public void setZoomGesturesEnabled(boolean enabled) {
            zoomGesturesEnabled = enabled;
        }

        @Override
        public void setTiltGesturesEnabled(boolean enabled) {
            tiltGesturesEnabled = enabled;
        }

        @Override
        public void setMapToolbarEnabled(boolean enabled) {
            mapToolbarEnabled = enabled;
        }
    }
}
