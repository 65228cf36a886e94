/*
 * Main map screen. It forwards location fixes, camera moves, wifi scan results and connectivity
 * changes into MainModel's async methods. The model answers through its ModelChanged event, which
 * handleModelChanges runs on the UI thread to draw markers, open detail screens, start a wifi
 * connection behind a waiting dialog, or animate the autoconnect icon. onCreate builds the view,
 * map listener and model, and starts and binds the two services on the application context.
 * onResume creates the location client, schedules periodic wifi scans and registers three
 * receivers. onPause undoes those, and onDestroy also stops the services, detaches the model
 * listener and shuts the executor down.
 */
package com.dalvivia.elvavan.controller.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.CameraPosition;
import com.elvavan.R;
import com.dalvivia.elvavan.controller.adapters.SpinnerNavAdapter;
import com.dalvivia.elvavan.controller.dialogs.ConnectionWaitingDialogFragment;
import com.dalvivia.elvavan.controller.fragments.CustomMapFragment;
import com.dalvivia.elvavan.model.AdManager;
import com.dalvivia.elvavan.model.ApplicationConstants;
import com.dalvivia.elvavan.model.Helpers;
import com.dalvivia.elvavan.model.enums.HotSpotFilter;
import com.dalvivia.elvavan.model.enums.MainModelProperty;
import com.dalvivia.elvavan.model.enums.WifiConnectionStatus;
import com.dalvivia.elvavan.model.events.IEvent;
import com.dalvivia.elvavan.model.events.IEventListener;
import com.dalvivia.elvavan.model.models.MainModel;
import com.dalvivia.elvavan.model.pojo.ChosenHotSpotDetailedInfo;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotBundleData;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotConnectData;
import com.dalvivia.elvavan.model.services.ConcreteWifiConnectorService;
import com.dalvivia.elvavan.model.services.NewHotSpotsInfoSenderService;
import com.dalvivia.elvavan.model.utils.Analytics;
import com.dalvivia.elvavan.model.utils.HttpUtils;
import com.dalvivia.elvavan.model.utils.LocationServiceHelper;
import com.dalvivia.elvavan.view.MainView;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the action bar's list-navigation callback, so spinner picks become hotspot filters,
 * and as the waiting dialog's listener, so its cancel button stops a pending connection.
 */
public class MainActivity extends Activity implements ActionBar.OnNavigationListener, ConnectionWaitingDialogFragment.DialogListener {
    /**
     * Intent extra key under which the chosen hotspot's detailed info is handed to
     * ChosenMapHotSpotActivity.
     */
    public static final String EXTRAS_MAP_HOTSPOT = "map_hotspot";

    /**
     * Request code for the runtime location permission; onRequestPermissionsResult matches on it.
     */
    private static final int MY_PERMISSION_REQUEST_READ_FINE_LOCATION = 111;
    /**
     * Request code given to startActivityForResult for the add-hotspot screen and checked again in
     * onActivityResult.
     */
    public static final int ADD_HOTSPOT_REQUEST_CODE = 1;

    /**
     * A single thread runs the periodic startScan task, so scans never overlap. onPause only
     * cancels the scheduled task; the executor itself is shut down in onDestroy.
     */
    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);

    private MainView mActivityView;
    private CustomMapFragment mMapFragment;

    private MainModel model;
    /**
     * Time in milliseconds of the last scan result forwarded to the model. Starting at 0 lets the
     * first broadcast through.
     */
    private long lastUpdate = 0;
    private WifiManager wifiManager;
    /**
     * Handle from scheduleAtFixedRate, replaced on every onResume and cancelled in onPause and
     * onDestroy.
     */
    private ScheduledFuture futureWifiScan = null;
    /**
     * Set when the bound service connects and cleared when it disconnects, so every caller checks
     * for null first.
     */
    private ConcreteWifiConnectorService serviceConcreteWifiConnector;
    private LocationClient locationClient;
    /**
     * Stays null until the first fix arrives. It decides whether the camera jumps to a new fix and
     * whether camera moves trigger a hotspot refresh.
     */
    private Location lastKnownLocation = null;
    /**
     * Captured in onCreateOptionsMenu; its icon is animated when the model reports
     * AUTOCONNECT_ACTION.
     */
    private MenuItem mConnectMenuItem;
    /**
     * The most recently shown waiting dialog. It is dismissed on success, failure, a CONNECTED
     * status or missing hotspot data.
     */
    private ConnectionWaitingDialogFragment connectionWaitingDialog;

    /**
     * Translates wifi network-state broadcasts into model status updates. Only the DISCONNECTED
     * and CONNECTED states are reported; every other state is ignored.
     */
    private final BroadcastReceiver receiverWifiNetworkStateChanged = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            // A broadcast without network info carries nothing to report.
            if (netInfo == null)
                return;

            switch (netInfo.getState()) {
                case DISCONNECTED:
                    model.updateWifiConnectionStatusAsync(null, WifiConnectionStatus.DISCONNECTED);
                    break;
                case CONNECTED:
                    // The SSID comes from the wifi info extra of the same broadcast.
                    model.updateWifiConnectionStatusAsync(wifiInfo.getSSID(), WifiConnectionStatus.CONNECTED);
                    break;
            }
        }
    };

    /**
     * Throttles scan results so the model gets at most one batch per WIFI_SCAN_PERIOD_MILLIS. With
     * a 10000 ms period and lastUpdate at 1000, results arriving at 8000 are dropped and results
     * at 11001 are forwarded.
     */
    private final BroadcastReceiver receiverWifiScan = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (System.currentTimeMillis() > lastUpdate + ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS) {
                model.updateAvailablePhysicalHotSpotsAsync(wifiManager.getScanResults());
                lastUpdate = System.currentTimeMillis();
            }
        }
    };

    /**
     * When online, it hides the offline banner and forces a hotspot refresh around the current
     * camera centre. When offline, it restores the model and shows the banner.
     */
    private final BroadcastReceiver receiverConnectivity = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (HttpUtils.isInternetConnectionAvailable(MainActivity.this)) {
                mActivityView.setOfflineMessageVisibility(false);
                if (mMapFragment != null)
                    model.forceGetHotSpotsBaseInfoAsync(mMapFragment.getCameraLatLng());
            } else {
                model.restoreModel();
                mActivityView.setOfflineMessageVisibility(true);
            }
        }
    };

    /**
     * Receives camera, zoom and marker events from the map fragment.
     */
    private final CustomMapFragment.FragmentListener mapFragmentListener = new CustomMapFragment.FragmentListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // The compass view follows the camera's bearing on every move.
            mActivityView.setCompassBearing(cameraPosition.bearing);

            Log.e("DEBUG", "attempt to update map");
            // A refresh is requested when no fix is known yet, when markers are shown, or before
            // the model's first update. After a fix and a first update, moves at small zoom, where
            // markers are hidden, fetch nothing.
            if (lastKnownLocation == null
                    || (mMapFragment != null && mMapFragment.areMarkersVisible())
                    || !model.isAtLeastOnceUpdate()) {
                Log.e("DEBUG", "request update");
                model.getHotSpotsBaseInfoAsync(cameraPosition.target);
            }
        }

        // Small zoom hides the markers and shows the zoom hint; onMapNormalZoom reverses both.
        @Override
        public void onMapSmallZoom() {
            mActivityView.showZoomMessage();
            mMapFragment.setMarkersVisibility(false);
        }

        @Override
        public void onMapNormalZoom() {
            mActivityView.hideZoomMessage();
            mMapFragment.setMarkersVisibility(true);
        }

        @Override
        public void onHotSpotMarkerClick(String id) {
            // Clicks on markers without an id are ignored.
            if (id == null)
                return;

            model.getChosenHotSpotDetailedInfoAsync(id);
        }
    };

    /**
     * The connector service may call back off the UI thread, so both callbacks post to the UI
     * thread before touching the dialog.
     */
    private final ConcreteWifiConnectorService.ServiceListener wifiConnectorListener = new ConcreteWifiConnectorService.ServiceListener() {
        public void onConnectionSuccessful(final String SSID) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // dismissAllowingStateLoss lets the dismissal go through even after state has
                    // been saved. Any other exception is only logged.
                    try {
                        if (connectionWaitingDialog != null)
                            connectionWaitingDialog.dismissAllowingStateLoss();
                    } catch (Exception ex) {
                        Log.e(android.app.DialogFragment.class.getSimpleName(), ex.toString());
                    }
                }
            });
        }

        public void onFailedToConnect(final String SSID) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (connectionWaitingDialog != null)
                            connectionWaitingDialog.dismissAllowingStateLoss();
                    } catch (Exception ex) {
                        Log.e(android.app.DialogFragment.class.getSimpleName(), ex.toString());
                    }
                    // Only failure is reported to the model here, with the SSID. A success reaches
                    // the model through the network-state receiver.
                    model.updateWifiConnectionStatusAsync(SSID, WifiConnectionStatus.FAILED);
                }
            });
        }
    };

    /**
     * Model events may fire on any thread, so each one is re-posted to the UI thread before it is
     * handled.
     */
    private final IEventListener<MainModelProperty, Object> modelChangedListener = event -> runOnUiThread(() -> handleModelChanges(event));

    /**
     * The binder is cast to LocalBinder to reach the service object directly. The activity's
     * listener is attached on connect and detached on disconnect.
     */
    private final ServiceConnection serviceConnWifiConnector = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ConcreteWifiConnectorService.LocalBinder localBinder = (ConcreteWifiConnectorService.LocalBinder) binder;
            serviceConcreteWifiConnector = localBinder.getService();
            serviceConcreteWifiConnector.setServiceListener(wifiConnectorListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceConcreteWifiConnector.setServiceListener(null);
            serviceConcreteWifiConnector = null;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_HOTSPOT_REQUEST_CODE && resultCode == RESULT_OK)
            Toast.makeText(this, getString(R.string.hotspot_data_added_successfully), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.initFlurryAgent(this);
        Analytics.sendScreen("Главный экран");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When Helpers reports that Play Services are needed, setup stops here, and the view, map,
        // model and services are never created.
        if (Helpers.isGPlayServicesNeeded(this))
            return;

        mActivityView = (MainView) View.inflate(this, R.layout.activity_main, null);
        // Handles the view's own buttons: geolocation, compass and the zoom hint.
        mActivityView.setViewListener(new MainView.ViewListener() {
            @Override
            public void onGeolocationClick() {
                // Centring needs both available location services and a known fix; if either is
                // missing, the GPS alert is shown instead.
                if (!LocationServiceHelper.isLocationServicesAvailable((MainActivity.this)) || lastKnownLocation == null) {
                    LocationServiceHelper.showGPSAlert(MainActivity.this);
                    return;
                }

                if (mMapFragment != null)
                    mMapFragment.animateCameraTo(lastKnownLocation);
            }

            @Override
            public void onCompassClick() {
                if (mMapFragment != null)
                    mMapFragment.setDefaultCameraBearing();
            }

            @Override
            public void onZoomMessageClick() {
                if (mMapFragment == null)
                    return;

                // With location services on, the hint resets the zoom. Otherwise it falls back to
                // the last known fix, if there is one.
                if (LocationServiceHelper.isLocationServicesAvailable(MainActivity.this))
                    mMapFragment.setDefaultCameraZoom();
                else if (lastKnownLocation != null)
                    mMapFragment.animateCameraTo(lastKnownLocation);
            }
        });

        setContentView(mActivityView);

        // The title is replaced by a spinner whose positions onNavigationItemSelected maps to
        // filters.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(new SpinnerNavAdapter(this), this);
        }

        // The map fragment comes from the inflated layout, and its listener is set before any
        // camera events can arrive.
        mMapFragment = (CustomMapFragment) getFragmentManager().findFragmentById(R.id.fragment_custom_map);
        mMapFragment.setFragmentListener(mapFragmentListener);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // The model is created and observed before the services start, so no model event is
        // missed.
        model = new MainModel(this);
        model.ModelChanged.addEventListener(modelChangedListener);

        // Both services use the application context, and onDestroy stops and unbinds them through
        // the same context. BIND_AUTO_CREATE creates the connector service if it isn't running.
        getApplicationContext().startService(new Intent(getApplicationContext(), NewHotSpotsInfoSenderService.class));
        getApplicationContext().bindService(new Intent(getApplicationContext(), ConcreteWifiConnectorService.class), serviceConnWifiConnector, Context.BIND_AUTO_CREATE);

        // Without location services, the location saved by writeLocation in handleLocationChanged
        // is read back and drawn, then the GPS alert is shown.
        if (!LocationServiceHelper.isLocationServicesAvailable(this)) {
            handleLocationChanged(LocationServiceHelper.readLocation());
            if (lastKnownLocation != null)
                mMapFragment.drawLocation(lastKnownLocation);
            LocationServiceHelper.showGPSAlert(this);
        }
    }

    @Override
    protected void onResume() {
        // A new location client is built on each resume, because onPause disconnects the previous
        // one.
        locationClient = new LocationClient(this, new GooglePlayServicesClient.ConnectionCallbacks() {
            LocationListener locationListener = location -> handleLocationChanged(location);

            @Override
            public void onConnected(Bundle bundle) {
                try {
                    // The client's last location is used only when there is no internet
                    // connection; otherwise the code waits for regular updates.
                    if (!HttpUtils.isInternetConnectionAvailable(MainActivity.this)) {
                        Location location = locationClient.getLastLocation();
                        if (location != null)
                            handleLocationChanged(location);
                    }
                } catch (Exception ex) {
                    Log.e(android.app.ListFragment.class.getSimpleName(), ex.toString());
                }
                // Continuous high-accuracy updates every UPDATE_INTERVAL_MILLIS go to
                // handleLocationChanged.
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(ApplicationConstants.UPDATE_INTERVAL_MILLIS);
                locationClient.requestLocationUpdates(locationRequest, locationListener);
            }

            @Override
            public void onDisconnected() {
                // Removes the listener's updates and drops the client; errors during removal are
                // ignored.
                if (locationClient != null) {
                    try {
                        locationClient.removeLocationUpdates(locationListener);
                    } catch (Exception ignore) {
                    }
                    locationClient = null;
                }
            }
        }, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.d(getClass().getSimpleName(), connectionResult.toString());
            }
        });

        // On API 23 and above, if neither fine nor coarse location is granted, fine location is
        // requested unless a rationale should be shown, and the client is not connected. In every
        // other case the client connects at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MainActivity.MY_PERMISSION_REQUEST_READ_FINE_LOCATION);
            }
        } else {
            locationClient.connect();
        }

        // The first scan starts immediately and then repeats every WIFI_SCAN_PERIOD_MILLIS.
        // Results arrive through receiverWifiScan.
        futureWifiScan = scheduledThreadPoolExecutor.scheduleAtFixedRate(() -> wifiManager.startScan(), 0, ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS, TimeUnit.MILLISECONDS);

        registerReceiver(receiverConnectivity, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(receiverWifiNetworkStateChanged, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        registerReceiver(receiverWifiScan, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Ads are set up again only when AdManager reports that they were interrupted.
        if (AdManager.getInstance().wasInterrupted(this))
            AdManager.getInstance().initializeAd(this, AdManager.ADType.MAP_VIEW, (RelativeLayout) findViewById(R.id.top_banner_holder), (RelativeLayout) findViewById(R.id.bottom_banner_holder));

        // super.onResume runs last, after all the resume setup above.
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MainActivity.MY_PERMISSION_REQUEST_READ_FINE_LOCATION: {
                // The answer arrives while the permission screen has this one paused. After a
                // grant, the onResume that follows builds and connects the location client with
                // the permission now held, so nothing is started here.
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        // Each receiver is unregistered in its own try block. An IllegalArgumentException for one
        // that isn't registered is ignored, so the remaining ones are still removed.
        try {
            unregisterReceiver(receiverConnectivity);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            unregisterReceiver(receiverWifiNetworkStateChanged);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            unregisterReceiver(receiverWifiScan);
        } catch (IllegalArgumentException ignore) {
        }
        // cancel(false) stops further scans but lets a startScan already running finish.
        if (futureWifiScan != null)
            futureWifiScan.cancel(false);
        if (locationClient != null)
            locationClient.disconnect();

        super.onPause();
    }

    @Override
    protected void onStop() {
        Analytics.stopFlurryAgent(this);
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AdManager.getInstance().initializeAd(this, AdManager.ADType.MAP_VIEW, (RelativeLayout) findViewById(R.id.top_banner_holder), (RelativeLayout) findViewById(R.id.bottom_banner_holder));
    }

    @Override
    protected void onDestroy() {
        // Repeats the pause cleanup as well as stopping and unbinding the services, ignoring
        // IllegalArgumentException for anything already undone.
        try {
            getApplicationContext().stopService(new Intent(getApplicationContext(), NewHotSpotsInfoSenderService.class));
        } catch (IllegalArgumentException ignore) {
        }
        try {
            getApplicationContext().unbindService(serviceConnWifiConnector);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            unregisterReceiver(receiverConnectivity);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            unregisterReceiver(receiverWifiNetworkStateChanged);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            unregisterReceiver(receiverWifiScan);
        } catch (IllegalArgumentException ignore) {
        }

        if (futureWifiScan != null)
            futureWifiScan.cancel(false);
        // model is null when onCreate returned early.
        if (model != null)
            model.ModelChanged.removeEventListener(modelChangedListener);
        serviceConcreteWifiConnector = null;
        // After shutdown no new scans can be scheduled on this executor.
        scheduledThreadPoolExecutor.shutdown();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The autoconnect item is kept so its icon can be animated later.
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        mConnectMenuItem = menu.findItem(R.id.action_autoconnect_hotspot);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add-hotspot expects a result, handled in onActivityResult; autoconnect only toggles the
        // model's state.
        switch (item.getItemId()) {
            case R.id.action_add_hotspot:
                Intent intentAddHotSpot = new Intent(this, ChooseHotSpotToAddActivity.class);
                startActivityForResult(intentAddHotSpot, ADD_HOTSPOT_REQUEST_CODE);
                break;
            case R.id.action_about:
                Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                break;
            case R.id.action_nearest_hotspots:
                Intent intentHotSpotList = new Intent(this, NearestHotSpotsActivity.class);
                startActivity(intentHotSpotList);
                break;
            case R.id.action_autoconnect_hotspot:
                model.switchAutoConnectActionAsync();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Spinner positions 0 to 3 select ALL, FREE, KNOWN and UNKNOWN. Any other position is not
        // handled and returns false.
        switch (itemPosition) {
            case 0:
                model.filterHotSpotsAsync(HotSpotFilter.ALL);
                return true;
            case 1:
                model.filterHotSpotsAsync(HotSpotFilter.FREE);
                return true;
            case 2:
                model.filterHotSpotsAsync(HotSpotFilter.KNOWN);
                return true;
            case 3:
                model.filterHotSpotsAsync(HotSpotFilter.UNKNOWN);
                return true;
        }
        return false;
    }

    /**
     * Cancels the service's connection attempt if it is bound, and always tells the model to
     * cancel its pending action.
     */
    public void onCancelConnectionWaitClick() {
        if (serviceConcreteWifiConnector != null)
            serviceConcreteWifiConnector.cancelConnectingAsync();
        model.cancelConnectivityActionAsync();
    }

    /**
     * Null fixes are ignored. Only the first fix moves the camera. After 3000 ms it replays
     * onCameraChange with the camera's position at that moment, so hotspots are fetched around the
     * new centre. Every fix is then stored, saved and sent to the model.
     */
    private void handleLocationChanged(Location location) {
        if (location == null)
            return;
        if (lastKnownLocation == null) {
            if (mMapFragment != null)
                mMapFragment.animateCameraTo(location);
            // The Handler is tied to the calling thread's Looper; the runnable then posts to the
            // UI thread.
            Handler handler = new Handler();
            handler.postDelayed(() -> runOnUiThread(() -> {
                if (mMapFragment != null && mMapFragment.getMap() != null) {
                    mapFragmentListener.onCameraChange(mMapFragment.getMap().getCameraPosition());
                }
            }), 3000);
        }
        lastKnownLocation = location;
        LocationServiceHelper.writeLocation(location);
        model.updateLocationAsync(location);
    }

    private void handleModelChanges(IEvent<MainModelProperty, Object> event) {
        // Dispatches on the property the model changed; properties without a case are ignored.
        switch (event.getEventInfo()) {
            case VIEWED_HOTSPOTS:
                //noinspection unchecked
                if (mMapFragment != null)
                    mMapFragment.drawMarkers((Map) event.getObject());
                break;
            case CHOSEN_HOTSPOT_DETAILED_INFO:
                ChosenHotSpotDetailedInfo chosenHotSpot = (ChosenHotSpotDetailedInfo) event.getObject();
                // A null detailed info opens nothing.
                if (chosenHotSpot == null)
                    return;
                Intent intentDescription = new Intent(this, ChosenMapHotSpotActivity.class);
                intentDescription.putExtra(EXTRAS_MAP_HOTSPOT, chosenHotSpot);
                startActivity(intentDescription);
                break;
            case PHYSICAL_HOTSPOT_CONNECT_DATA:
                // If the connector service isn't bound, the connect request is dropped and no
                // dialog is shown.
                if (serviceConcreteWifiConnector != null) {
                    PhysicalHotSpotConnectData data = (PhysicalHotSpotConnectData) event.getObject();

                    // The connection starts first, then a non-cancelable waiting dialog opens; it
                    // is closed only by the callbacks, by model events, or by
                    // onCancelConnectionWaitClick.
                    serviceConcreteWifiConnector.connectConcreteWifiNetworkAsync(data.SSID, data.passwords, data.securityType);

                    Bundle bundle = new Bundle();
                    bundle.putString(ConnectionWaitingDialogFragment.EXTRA_SSID, data.SSID);
                    try {
                        connectionWaitingDialog = new ConnectionWaitingDialogFragment();
                        connectionWaitingDialog.setArguments(bundle);
                        connectionWaitingDialog.setCancelable(false);
                        connectionWaitingDialog.show(getFragmentManager(), ConnectionWaitingDialogFragment.class.getSimpleName());
                    } catch (Exception ex) {
                        Log.e(android.app.DialogFragment.class.getSimpleName(), ex.toString());
                    }
                }
                break;
            case ALREADY_CONNECTED:
                Toast.makeText(this, getString(R.string.already_connected), Toast.LENGTH_SHORT).show();
                break;
            case WIFI_CONNECTION_STATUS:
                // Only CONNECTED dismisses the dialog here; other statuses do nothing in this
                // handler.
                switch ((WifiConnectionStatus) event.getObject()) {
                    case CONNECTED:
                        try {
                            if (connectionWaitingDialog != null)
                                connectionWaitingDialog.dismissAllowingStateLoss();
                        } catch (Exception ex) {
                            Log.e(android.app.DialogFragment.class.getSimpleName(), ex.toString());
                        }
                        break;
                }
                break;
            // Without current hotspot data no connection is attempted, so the waiting dialog is
            // closed.
            case THERE_ARE_NO_ACTUAL_HOTSPOT_DATA:
                try {
                    if (connectionWaitingDialog != null)
                        connectionWaitingDialog.dismissAllowingStateLoss();
                } catch (Exception ex) {
                    Log.e(android.app.DialogFragment.class.getSimpleName(), ex.toString());
                }
                break;
            case CONNECTED_PHYSICAL_HOTSPOT_BUNDLE_DATA:
                // Opens the physical hotspot screen, using NearestHotSpotsActivity's extra key.
                PhysicalHotSpotBundleData data = (PhysicalHotSpotBundleData) event.getObject();
                Intent intent = new Intent(this, ChosenPhysicalHotSpotActivity.class);
                intent.putExtra(NearestHotSpotsActivity.EXTRAS_PHYSICAL_HOTSPOT_CONNECTION_DATA, data);
                startActivity(intent);
                break;
            case AUTOCONNECT_ACTION:
                // The menu icon must be an AnimationDrawable; true starts the animation and false
                // stops it.
                boolean isAutoConnecting = (boolean) event.getObject();

                AnimationDrawable animation = (AnimationDrawable) mConnectMenuItem.getIcon();
                if (isAutoConnecting)
                    animation.start();
                else
                    animation.stop();
                break;
        }
    }
}
