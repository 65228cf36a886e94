/*
 * Wraps an extended Google map and draws hotspot markers on it in one of two modes.
 * initMapFragment, run from onViewCreated, sets up the map and forwards each camera change along
 * with a small or normal zoom signal. drawMarkers draws a whole set of hotspots plus an optional
 * user marker, only while setMarkersVisibility has turned markers on. drawAndCenterMarker draws a
 * single hotspot and centers on it. Each redraw clears the whole map, so the two modes replace
 * each other. Every method does nothing while the map is unavailable.
 */
package com.dalvivia.elvavan.controller.fragments;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapFragment;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dalvivia.elvavan.model.pojo.HotSpotBaseInfo;

import java.util.Map;

public final class CustomMapFragment extends MapFragment
{
    private final static float NORTH_BEARING = 0;
    /**
     * Zoom below this counts as small for the listener; cluster taps also zoom to this level.
     */
    private final static float ZOOM_LEVEL_NORMAL = 11.0F;
    /**
     * Zoom used whenever the camera is centered on a location or hotspot.
     */
    private final static float ZOOM_LEVEL_MY_LOCATION = 15.0F;

    private GoogleMap googleMap;
    /**
     * Starts false, so drawMarkers only stores its data until setMarkersVisibility(true).
     */
    private boolean areMarkersVisible = false;
    /**
     * Last set passed to drawMarkers, kept so the markers can be redrawn when they are shown
     * again; only the values are drawn.
     */
    private Map<String, HotSpotBaseInfo> viewedHotSpotsInfo;
    private FragmentListener fragmentListener;
    private HotSpotBaseInfo singleViewedHotSpot;
    /**
     * Stored by drawLocation, which draws nothing itself; the position appears as a default marker
     * on the next drawMarkers while markers are visible.
     */
    private Location customUsersLocation;

    public boolean areMarkersVisible()
    {
        return areMarkersVisible;
    }

    public void setFragmentListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public interface FragmentListener
    {
    void onHotSpotMarkerClick(String hotSpotId);
    void onCameraChange(CameraPosition cameraPosition);
    void onMapSmallZoom();
    void onMapNormalZoom();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initMapFragment();
    }

    public void drawLocation(Location usersLocation) {
        customUsersLocation = usersLocation;
    }

    /**
     * If the extended map is not ready, googleMap stays null and the other methods return without
     * effect.
     */
    public void initMapFragment() {
        googleMap = getExtendedMap();
        if (googleMap == null) return;

        googleMap.setMyLocationEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.setTrafficEnabled(false);
        googleMap.setIndoorEnabled(false);
        googleMap.setClustering(new ClusteringSettings()
                .enabled(false)
                .addMarkersDynamically(true));
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (fragmentListener != null) {
                    fragmentListener.onCameraChange(cameraPosition);

                    // Each camera change gives onCameraChange and then one zoom callback: zoom
                    // 10.5 gives onMapSmallZoom, 11.0 or more gives onMapNormalZoom, repeated as
                    // long as the camera keeps moving.
                    if (cameraPosition.zoom < ZOOM_LEVEL_NORMAL)
                        fragmentListener.onMapSmallZoom();
                    else
                        fragmentListener.onMapNormalZoom();
                }
            }
        });

        UiSettings settings = googleMap.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
    }

    public void animateCameraTo(final Location curLoc) {
        animateCameraTo(new LatLng(curLoc.getLatitude(), curLoc.getLongitude()));
    }

    public void animateCameraTo(LatLng latLng) {
        if (googleMap != null) {
            googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL_MY_LOCATION)
            );
        }
    }

    public void setMapCameraWOAnim(double latitude, double longitude) {
        if (googleMap != null) {
            // Same target and zoom as animateCameraTo, but with a 1 ms duration, so the move takes
            // effect almost at once.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), ZOOM_LEVEL_MY_LOCATION), 1, null);
        }
    }

    private void setCameraBearing(float bearing) {
        if (googleMap != null) {
            // Rebuilds the current camera with only the bearing changed, keeping target, zoom and
            // tilt.
            CameraPosition pos =
                    new CameraPosition.Builder()
                            .bearing(bearing)
                            .target(googleMap.getCameraPosition().target)
                            .zoom(googleMap.getCameraPosition().zoom)
                            .tilt(googleMap.getCameraPosition().tilt)
                            .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
        }
    }

    public void setDefaultCameraBearing() {
        setCameraBearing(NORTH_BEARING);
    }

    private void setCameraZoom(float zoom) {
        if (googleMap != null) {
            CameraPosition pos =
                    new CameraPosition.Builder()
                            .bearing(googleMap.getCameraPosition().bearing)
                            .target(googleMap.getCameraPosition().target)
                            .zoom(zoom)
                            .tilt(googleMap.getCameraPosition().tilt)
                            .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
        }
    }

    public void setDefaultCameraZoom() {
        setCameraZoom(ZOOM_LEVEL_MY_LOCATION);
    }

    public LatLng getCameraLatLng() {
        // Gives latitude 0, longitude 0 when the map is not ready, which callers cannot tell apart
        // from a real camera target.
        if (googleMap == null) return new LatLng(0, 0);

        CameraPosition cameraPosition = googleMap.getCameraPosition();
        return new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
    }

    public void setMarkersVisibility(boolean markersVisibility) {
        // Repeating the current state does nothing. The flag is stored before the map check, so a
        // change made before the map exists still governs later drawMarkers calls.
        if (areMarkersVisible == markersVisibility) return;

        areMarkersVisible = markersVisibility;

        if (googleMap == null) return;

        if (!areMarkersVisible) {
            // Hiding clears everything on the map, including the user marker and any single
            // centered marker.
            googleMap.clear();
        } else {
            drawMarkers(viewedHotSpotsInfo);
        }
    }

    public void drawMarkers(Map<String, HotSpotBaseInfo> viewedHotSpotsInfo) {
        // Stored even when nothing is drawn; setMarkersVisibility relies on it to redraw later.
        this.viewedHotSpotsInfo = viewedHotSpotsInfo;

        if (!areMarkersVisible || googleMap == null) return;

        // Each call rebuilds from scratch: clear the map, add the optional user marker, then add
        // one marker per entry.
        googleMap.clear();
        if (customUsersLocation != null) {
            googleMap.addMarker(
                    new MarkerOptions()
                            .position(new LatLng(customUsersLocation.getLatitude(), customUsersLocation.getLongitude()))
                            .icon(BitmapDescriptorFactory.defaultMarker())
            );
        }

        if (this.viewedHotSpotsInfo == null) return;

        Log.e("DEBUG", "Updating map: " + this.viewedHotSpotsInfo.size());
        for(Map.Entry<String, HotSpotBaseInfo> entry : this.viewedHotSpotsInfo.entrySet())
        {
            HotSpotBaseInfo point = entry.getValue();
            googleMap.addMarker(
                new MarkerOptions()
                    .data(point.getId())
                    .position(new LatLng(point.getLatitude(), point.getLongtitude()))
                    .icon(point.markerIcon())
            );

            // Installed inside the loop, so an empty set installs no listener; each pass replaces
            // the listener with an identical one.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (fragmentListener != null) {
                        // A cluster tap moves the camera to the cluster and then sets zoom 11; a
                        // single marker tap forwards its id. Returning true stops the map's
                        // default tap handling; with no listener, false lets it run.
                        if (marker.isCluster()) {
                            animateCameraTo(marker.getPosition());
                            setCameraZoom(ZOOM_LEVEL_NORMAL);
                            return true;
                        } else {
                            String hotSpotId = (String) marker.getData();
                            fragmentListener.onHotSpotMarkerClick(hotSpotId);
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    public void drawAndCenterMarker(HotSpotBaseInfo singleViewedHotSpot) {
        if (googleMap == null) return;

        googleMap.clear();
        this.singleViewedHotSpot = singleViewedHotSpot;

        // The map is cleared and the stored hotspot replaced before this check, so passing null
        // empties the map and stops refreshMapContent from redrawing.
        if (singleViewedHotSpot == null) return;

        googleMap.addMarker(
            new MarkerOptions()
                .data(singleViewedHotSpot.getId())
                .position(new LatLng(singleViewedHotSpot.getLatitude(), singleViewedHotSpot.getLongtitude()))
                .icon(singleViewedHotSpot.markerIcon())
        );

        setMapCameraWOAnim(singleViewedHotSpot.getLatitude(), singleViewedHotSpot.getLongtitude());
    }

    public void refreshMapContent()
    {
        if (googleMap == null) return;

        googleMap.clear();

        // Only the single centered marker is restored; markers from drawMarkers stay cleared until
        // it is called again.
        if (singleViewedHotSpot != null)
            drawAndCenterMarker(singleViewedHotSpot);
    }

    public void setMapPadding(int top, int bottom) {
        if (googleMap == null) return;

        // Left and right padding are always 0.
        googleMap.setPadding(0, top, 0, bottom);
    }
}
