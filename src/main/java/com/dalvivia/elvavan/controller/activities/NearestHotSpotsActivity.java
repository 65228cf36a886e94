/*
 * Shows a two-tab list of nearby hot spots: the map tab lists hot spots fetched for a location,
 * and the active tab lists physical hot spots built from Wi-Fi scan results. Location updates from
 * a LocationClient and periodic Wi-Fi scans drive asynchronous requests on NearestHotSpotsModel.
 * The model answers through its ModelChanged event, which is moved onto the UI thread and routed
 * by property in handleModelChanges. mSelectedTab decides which results are shown and which are
 * dropped, and what a list click asks the model for. The model's answer to a click opens a detail
 * activity, and the scroll position saved then makes the next location update be skipped.
 */
package com.dalvivia.elvavan.controller.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.elvavan.R;
import com.dalvivia.elvavan.controller.adapters.NearestMapHotSpotsListAdapter;
import com.dalvivia.elvavan.controller.adapters.NearestPhysicalHotSpotsListAdapter;
import com.dalvivia.elvavan.model.ApplicationConstants;
import com.dalvivia.elvavan.model.enums.NearestHotSpotsModelProperty;
import com.dalvivia.elvavan.model.events.IEvent;
import com.dalvivia.elvavan.model.events.IEventListener;
import com.dalvivia.elvavan.model.models.NearestHotSpotsModel;
import com.dalvivia.elvavan.model.pojo.ChosenHotSpotDetailedInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotDetailedInfo;
import com.dalvivia.elvavan.model.pojo.NearestMapHotSpot;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotBundleData;
import com.dalvivia.elvavan.model.pojo.SerializableLatLng;
import com.dalvivia.elvavan.model.utils.Analytics;
import com.dalvivia.elvavan.model.utils.HttpUtils;
import com.dalvivia.elvavan.model.utils.LocationServiceHelper;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NearestHotSpotsActivity extends Activity implements ActionBar.TabListener {

    /**
     * Extra key to pass or retrieve physical hot spot connection info
     */
    public static final String EXTRAS_PHYSICAL_HOTSPOT_CONNECTION_DATA = "phys_hs_conn_data";

    /**
     * Tab tags, compared with mSelectedTab; because TAB_ON_THE_MAP is 0, the map tab is assumed
     * until onTabSelected stores another value.
     */
    private static final int TAB_ON_THE_MAP = 0;
    private static final int TAB_ACTIVE = 1;

    /**
     * A single worker thread runs runnableWifiScan off the UI thread; onDestroy shuts it down.
     */
    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    private ListFragment mListFragment;
    private NearestHotSpotsModel model;
    private WifiManager wifiManager;
    private Location latestLocation;
    /**
     * Defaults to 0 (TAB_ON_THE_MAP) and changes only in onTabSelected after the tab's request has
     * been made.
     */
    private int mSelectedTab;
    private LocationClient locationClient;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button, enabled as "up" in onCreate, behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runnable which triggers Wifi Scanning procedure
     */
    private final Runnable runnableWifiScan = new Runnable() {
        @Override
        public void run() {
            // Runs on the executor thread; the results come back as a SCAN_RESULTS_AVAILABLE
            // broadcast to receiverWifiScan.
            wifiManager.startScan();
        }
    };

    /**
     * First visible row, saved when a detail screen is opened. While it is non-zero, the next
     * handleLocationChanged call only resets it to 0, so that update neither hides nor reloads the
     * list.
     */
    private int mListOffset = 0;

    /**
     * Schedules period of wi-fi scanning
     */
    private ScheduledFuture futureWifiScan = null;

    /**
     * last time when wifi scan was performed
     */
    private long lastUpdate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nearest_hotspots);

        final ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // The tabs are added before mListFragment is assigned below, so any onTabSelected call
            // made while adding them returns at its null check.
            actionBar
                    .addTab(actionBar.newTab().setText(getResources().getText(R.string.on_the_map))
                            .setTabListener(this).setTag(TAB_ON_THE_MAP));

            actionBar
                    .addTab(actionBar.newTab().setText(getResources().getText(R.string.active))
                            .setTabListener(this).setTag(TAB_ACTIVE));

            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Set up the list fragment only if the layout has a container for it.
        if (findViewById(R.id.fragment_container) != null) {

            // When restored from a previous state, reuse the existing fragment
            // instead of adding an overlapping one.
            if (savedInstanceState == null) {
                // Create the list fragment
                mListFragment = new ListFragment();
                // Add the fragment to the 'fragment_container' FrameLayout
                getFragmentManager().beginTransaction().add(R.id.fragment_container, mListFragment).commit();
            } else {
                // After a restore, the fragment manager has already re-added the fragment, so it
                // is looked up rather than created.
                mListFragment = ((ListFragment) getFragmentManager().findFragmentById(R.id.fragment_container));
            }
        }

        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // Registered here and again in onRestart, unregistered in onStop and onDestroy, which
        // keeps it registered only while the activity is started.
        registerReceiver(receiverWifiScan, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        model = new NearestHotSpotsModel(this);
        // Removed again in onDestroy.
        model.ModelChanged.addEventListener(modelChangedListener);

        // No stored location yet: request hot spots without coordinates
        if (LocationServiceHelper.readLocation() == null) {
            model.getNearestMapHotSpotsAsync();
        }

        if (!LocationServiceHelper.isLocationServicesAvailable(this)) {
            // Without location services, the stored location is the only source.
            // handleLocationChanged ignores null, so with nothing stored only the request above
            // runs.
            handleLocationChanged(LocationServiceHelper.readLocation());

            LocationServiceHelper.showGPSAlert(this);
        }
    }

    /**
     * State of initializing this view since reuse of same view instance may occur by Android system.
     */
    private boolean isViewAlreadyInitialized = false;

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session starts on every start, as onStop ends it.
        Analytics.initFlurryAgent(this);

        // The screen report happens only on the first start of this instance.
        if (isViewAlreadyInitialized) {
            return;
        }

        isViewAlreadyInitialized = true;
        Analytics.sendScreen("Экран ближайших точек");
    }

    @Override
    protected void onResume() {
        // Zeroing lastUpdate makes the receiver's time check pass, so the latest scan results are
        // sent at once. The null intent is acceptable because onReceive does not read it.
        if (mSelectedTab == TAB_ACTIVE) {
            lastUpdate = 0;
            receiverWifiScan.onReceive(this, null);
        }

        // A new future is created on each resume, with the first scan after a delay of 0. onPause
        // cancels it.
        futureWifiScan = scheduledThreadPoolExecutor.scheduleAtFixedRate(
                runnableWifiScan, 0, ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS, TimeUnit.MILLISECONDS);

        try {
            // Any exception, for instance when mListFragment is null, is printed and resume goes
            // on without a click listener.
            assignListClickListener();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A new client is created on every resume and disconnected in onPause; its callbacks run
        // only after connect() succeeds.
        locationClient = new LocationClient(this, new GooglePlayServicesClient.ConnectionCallbacks() {
            private LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    handleLocationChanged(location);
                }
            };

            @Override
            public void onConnected(Bundle bundle) {
                try {
                    // Offline, stored hot spots are restored around the client's last location,
                    // then around latestLocation, and without coordinates if both are null.
                    if (!HttpUtils.isInternetConnectionAvailable(NearestHotSpotsActivity.this)) {

                        // Offline: restore stored hot spots around the latest known location
                        Location location = locationClient.getLastLocation();

                        if (location == null) {
                            location = latestLocation;
                        }

                        if (location != null) {
                            model.restoreNearestMapHotSpotsAsync(location.getLatitude(), location.getLongitude());
                        } else {
                            model.restoreNearestMapHotSpotsAsync();
                        }

                        Toast.makeText(NearestHotSpotsActivity.this,
                                NearestHotSpotsActivity.this.getString(R.string.dot_offline_modes), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Updates are requested whether or not the device is online, since this runs after
                // the offline branch; each update goes to handleLocationChanged.
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(ApplicationConstants.UPDATE_INTERVAL_MILLIS);

                locationClient.requestLocationUpdates(locationRequest, locationListener);
            }

            @Override
            public void onDisconnected() {
                // Stops the listener and drops the client; failures while removing it are ignored,
                // because the client is discarded anyway.
                if (locationClient != null) {
                    try {
                        locationClient.removeLocationUpdates(locationListener);
                    } catch (Exception ex) {
                    }

                    locationClient = null;
                }
            }
        }, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.d(this.getClass().getSimpleName(), connectionResult.toString());
            }
        });

        // Connecting is asynchronous; onConnected or onConnectionFailed is called later.
        locationClient.connect();

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (futureWifiScan != null) {
            // cancel(false) lets a scan that is already running finish, but stops further periodic
            // runs.
            futureWifiScan.cancel(false);
        }

        if (locationClient != null) {
            locationClient.disconnect();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        try {
            // onRestart registers the receiver again, so stop/restart cycles stay balanced.
            unregisterReceiver(receiverWifiScan);
        } catch (IllegalArgumentException e) {
            // Receiver was not registered
        }

        Analytics.stopFlurryAgent(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        registerReceiver(receiverWifiScan, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    protected void onDestroy() {
        try {
            // When onStop has already unregistered the receiver, the IllegalArgumentException is
            // caught here.
            unregisterReceiver(receiverWifiScan);
        } catch (IllegalArgumentException e) {
            // Receiver was not registered
        }

        if (futureWifiScan != null) {
            futureWifiScan.cancel(false);
        }

        model.ModelChanged.removeEventListener(modelChangedListener);
        // Stops the scan thread after the future is cancelled, so runnableWifiScan is not run
        // again.
        scheduledThreadPoolExecutor.shutdown();

        super.onDestroy();
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (mListFragment == null) {
            return;
        }

        // The tag is the Integer set when the tab was created in onCreate.
        final int position = (Integer) tab.getTag();

        if (position == TAB_ON_THE_MAP) {
            // The answer comes back as NEAREST_MAP_HOTSPOTS through modelChangedListener.
            model.getNearestMapHotSpotsAsync();
        } else {
            // Wi-Fi is switched on if needed so that startScan can produce results for the active
            // tab. The receiver still applies its time check, so results arriving within
            // WIFI_SCAN_PERIOD_MILLIS of the last update are ignored.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }

            wifiManager.startScan();
        }

        mSelectedTab = position;
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (mListFragment == null) {
            return;
        }

        try {
            // Hides the list, which shows the fragment's progress view, until a model result calls
            // setListShown(true).
            mListFragment.setListShown(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    private void handleLocationChanged(Location location) {
        // Consumes the offset saved when a detail screen was opened: this one update is skipped
        // and later ones go through.
        if (mListOffset != 0) {
            mListOffset = 0;
            return;
        }

        if (location == null) {
            return;
        }

        if (latestLocation != null) {
            // This compares references, so only the same Location object is skipped; a new object
            // with equal coordinates still reloads the list.
            if (latestLocation == location) {
                return;
            }
        }

        try {
            // If mListFragment is null, the exception is printed and the request below is still
            // made.
            mListFragment.setListShown(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        model.getNearestMapHotSpotsAsync(location.getLatitude(), location.getLongitude());

        latestLocation = location;
        // Once saved, readLocation no longer returns null. That lifts the early exit in
        // handleModelChanges and the request without coordinates in onCreate.
        LocationServiceHelper.writeLocation(latestLocation);
    }

    /**
     * Posts each event to the UI thread, because handleModelChanges changes the list fragment and
     * starts activities.
     */
    private final IEventListener<NearestHotSpotsModelProperty, Object> modelChangedListener =
            new IEventListener<NearestHotSpotsModelProperty, Object>() {
                @Override
                public void onEvent(final IEvent<NearestHotSpotsModelProperty, Object> e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleModelChanges(e);
                        }
                    });
                }
            };

    /**
     * Receiver, which should be notified when wireless scanning is completed
     */
    private final BroadcastReceiver receiverWifiScan = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes only when more than WIFI_SCAN_PERIOD_MILLIS have elapsed since lastUpdate;
            // with lastUpdate set to 0, any current time passes.
            if (System.currentTimeMillis() > lastUpdate + ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS) {
                // Reads the latest scan results from WifiManager rather than from the intent, so
                // this also works for the null-intent call in onResume.
                model.getNearestPhysicalHotSpotsInfoAsync(wifiManager.getScanResults());
                lastUpdate = System.currentTimeMillis();
            }
        }
    };

    private void handleModelChanges(IEvent<NearestHotSpotsModelProperty, Object> e) {
        Location location = LocationServiceHelper.readLocation();
        Log.e("DEBUG", "receive " + e.getEventInfo().name());
        // With no stored location on the map tab, an event without data ends here with the error
        // text and an empty list. Hot spots restored without coordinates and details still show.
        if (location == null && mSelectedTab == TAB_ON_THE_MAP && e.getObject() == null) {
            mListFragment.setEmptyText(getString(R.string.cannot_retrieve_nearest_hotspots));
            mListFragment.setListAdapter(null);
            return;
        }

        switch (e.getEventInfo()) {
            case NEAREST_MAP_HOTSPOTS:
                // A map result that arrives after the user has switched to the active tab is
                // dropped rather than replacing the Wi-Fi list.
                if (mSelectedTab == TAB_ACTIVE) {
                    return;
                }

                try {
                    List<NearestMapHotSpot> items = (List<NearestMapHotSpot>) e.getObject();
                    // A null or empty list clears the adapter and shows the error text instead.
                    if (items != null && items.size() > 0) {
                        mListFragment.setListAdapter(new NearestMapHotSpotsListAdapter(this, items));
                    } else {
                        mListFragment.setEmptyText(getString(R.string.cannot_retrieve_nearest_hotspots));
                        mListFragment.setListAdapter(null);
                    }

                    mListFragment.setListShown(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case NEAREST_PHYSICAL_HOTSPOTS:
                // A Wi-Fi result that arrives while the map tab is showing is dropped.
                if (mSelectedTab == TAB_ON_THE_MAP) {
                    return;
                }

                try {
                    List<PhysicalHotSpot> items = (List<PhysicalHotSpot>) e.getObject();

                    // Unlike the map branch, a null or empty result keeps the previous adapter,
                    // and the list is shown again anyway.
                    if (items != null && items.size() > 0) {
                        mListFragment.setListAdapter(new NearestPhysicalHotSpotsListAdapter(this, items));
                    }

                    mListFragment.setListShown(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case PHYSICAL_HOTSPOT_BUNDLE_DATA:
                PhysicalHotSpotBundleData physicalHotSpotBundleData = (PhysicalHotSpotBundleData) e.getObject();

                // Missing coordinates are filled from latestLocation; if that is also null, they
                // stay null.
                if (physicalHotSpotBundleData.serializableLatLng == null && latestLocation != null) {
                    physicalHotSpotBundleData.serializableLatLng = new SerializableLatLng(latestLocation);
                }

                if (mListFragment != null) {
                    // The first visible row, as in the map branch. handleLocationChanged only cares
                    // whether it is zero.
                    mListOffset = mListFragment.getListView().getFirstVisiblePosition();
                }

                Intent intentActivePoint = new Intent(this, ChosenPhysicalHotSpotActivity.class);
                // Sent to ChosenPhysicalHotSpotActivity under
                // EXTRAS_PHYSICAL_HOTSPOT_CONNECTION_DATA.
                intentActivePoint.putExtra(EXTRAS_PHYSICAL_HOTSPOT_CONNECTION_DATA, physicalHotSpotBundleData);
                startActivity(intentActivePoint);
                break;
            case CHOSEN_HOTSPOT_DETAILED_INFO:
                // Wraps the fetched details with isNeedToDownloadAdditionalData set to false
                // before they are passed to ChosenMapHotSpotActivity.
                ChosenHotSpotDetailedInfo chosenHotSpotDetailedInfo = new ChosenHotSpotDetailedInfo();
                chosenHotSpotDetailedInfo.hotSpotDetailedInfo = (HotSpotDetailedInfo) e.getObject();
                chosenHotSpotDetailedInfo.isNeedToDownloadAdditionalData = false;

                if (mListFragment != null) {
                    mListOffset = mListFragment.getListView().getFirstVisiblePosition();
                }

                Intent intentMapPoint = new Intent(this, ChosenMapHotSpotActivity.class);
                intentMapPoint.putExtra(MainActivity.EXTRAS_MAP_HOTSPOT, chosenHotSpotDetailedInfo);
                startActivity(intentMapPoint);
                break;
        }
    }

    /**
     * Assigns action to appropriate action on list item click.
     */
    private void assignListClickListener() {
        // Each click only starts a model request; the answer comes back as
        // PHYSICAL_HOTSPOT_BUNDLE_DATA or CHOSEN_HOTSPOT_DETAILED_INFO, and handleModelChanges
        // opens the detail screen.
        mListFragment.getListView().setOnItemClickListener((parent, view, position, id) -> {
            Object object = parent.getAdapter().getItem(position);

            switch (mSelectedTab) {
                case TAB_ON_THE_MAP:
                    // The map tab falls through to the NearestMapHotSpot check below.
                    break;
                case TAB_ACTIVE:
                    if (object instanceof PhysicalHotSpot) {
                        PhysicalHotSpot ph = (PhysicalHotSpot) object;
                        // The answer comes back as PHYSICAL_HOTSPOT_BUNDLE_DATA.
                        model.getPhysicalHotSpotBundleDataAsync(
                                ph.getSSID(), ph.getSecurityType(), ph.getHotSpotStatus());
                        return;
                    }
                    // Items on the active tab that are not PhysicalHotSpot also reach the
                    // NearestMapHotSpot check.
                    break;
                default:
                    return;
            }

            if (object instanceof NearestMapHotSpot) {
                NearestMapHotSpot nmhs = (NearestMapHotSpot) object;
                // Looks up the details by database id; they arrive as
                // CHOSEN_HOTSPOT_DETAILED_INFO.
                model.getHotSpotDetailedInfoAsync(nmhs.getHotSpotDbId());
            }
        });
    }
}
