// Stand-in for android-maps-extensions' GoogleMap, a plain map with no tiles: it keeps the camera,
// the flags and the markers, and places each marker's view by a Web Mercator projection around the
// camera target.
package com.androidmapsextensions;

import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final int MARKER_SIZE_PX = 48;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private ClusteringSettings clusteringSettings;
    private boolean myLocationEnabled;
    private boolean buildingsEnabled;
    private boolean trafficEnabled;
    private boolean indoorEnabled;
    private int paddingTop;
    private int paddingBottom;

    GoogleMap(FrameLayout view) {
        this.view = view;
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> placeMarkers());
    }

    /**
     * This stub only stores the flag; Google Maps throws a SecurityException when location
     * permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setClustering(ClusteringSettings clusteringSettings) {
        this.clusteringSettings = clusteringSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * The left and right padding are ignored here, and only top and bottom move the markers'
     * centre line; Google Maps applies all four sides.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingTop = top;
        paddingBottom = bottom;
        placeMarkers();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The update is applied at once, durationMs is ignored and onFinish runs before the method
     * returns, whereas Google Maps animates over the given duration and calls onFinish when the
     * animation ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cameraPosition = update.apply(cameraPosition);
        placeMarkers();
        reportCameraChange();
        if (callback != null) {
            callback.onFinish();
        }
    }

    void reportCameraChange() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(view.getContext(), options);
        marker.setOnClickListener(v -> {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        });
        markers.add(marker);
        view.addView(marker, new FrameLayout.LayoutParams(MARKER_SIZE_PX, MARKER_SIZE_PX));
        placeMarker(marker);
        return marker;
    }

    public void clear() {
        for (Marker marker : markers) {
            view.removeView(marker);
        }
        markers.clear();
    }

    private void placeMarkers() {
        for (Marker marker : markers) {
            placeMarker(marker);
        }
    }

    private void placeMarker(Marker marker) {
        double worldSize = 256 * Math.pow(2, cameraPosition.zoom);
        double dx = (mercatorX(marker.getPosition()) - mercatorX(cameraPosition.target)) * worldSize;
        double dy = (mercatorY(marker.getPosition()) - mercatorY(cameraPosition.target)) * worldSize;
        int centreY = paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2;
        marker.setX((float) (view.getWidth() / 2.0 + dx - MARKER_SIZE_PX / 2.0));
        marker.setY((float) (centreY + dy - MARKER_SIZE_PX));
    }

    private static double mercatorX(LatLng latLng) {
        return latLng.longitude / 360 + 0.5;
    }

    private static double mercatorY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
