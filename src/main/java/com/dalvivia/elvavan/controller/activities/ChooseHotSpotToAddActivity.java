/*
 * Lists nearby Wi-Fi access points that have no database id yet so the user can pick one. In pick
 * mode the choice goes back to the caller; otherwise it opens AddHotSpotActivity prefilled with
 * that point. While the screen is resumed, location updates from the Google Play services location
 * client feed the model's map query, and a scheduled task starts Wi-Fi scans whose broadcast
 * results feed the model's physical query. The model reports through ModelChanged, and its handler
 * runs on the UI thread, restarts the scan schedule after map results, and filters physical
 * results on a single background thread before setting the list adapter. Both executors are shut
 * down in onDestroy.
 */
package com.dalvivia.elvavan.controller.activities;

import android.app.ActionBar;
import android.app.Activity;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.elvavan.R;
import com.dalvivia.elvavan.controller.adapters.NearestPhysicalHotSpotsListAdapter;
import com.dalvivia.elvavan.model.ApplicationConstants;
import com.dalvivia.elvavan.model.enums.NearestHotSpotsModelProperty;
import com.dalvivia.elvavan.model.events.IEvent;
import com.dalvivia.elvavan.model.events.IEventListener;
import com.dalvivia.elvavan.model.models.ChooseHotSpotToAddModel;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;
import com.dalvivia.elvavan.model.utils.Analytics;
import com.dalvivia.elvavan.model.utils.LocationServiceHelper;
import com.dalvivia.elvavan.model.utils.PhysicalHotSpotsUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Activity со списком ближайщий точек для добавления своей точки. */
public final class ChooseHotSpotToAddActivity extends Activity {

    /**
     * Obtained in onCreate and used both by the scan task on the executor thread and by the
     * receiver and onResume on the main thread.
     */
    private WifiManager wifiManager;

    /** Обновлятель wifi точек. */
    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);

    /** Фрагмент со списком. */
    private ListFragment mListFragment;

    /**
     * A new client is created on each onResume and disconnected in onPause.
     */
    private LocationClient locationClient;

    /** Была ли произведена инициализация отображения. */
    private boolean isViewInitialized = false;

    /** Текущие местоположение. */
    private Location recentLocation;

    /**
     * Unix-time последнего обновления.
     */
    private long lastUpdate = 0;

    /**
     * Created in onCreate. Its ModelChanged event drives the list, and the listener is removed in
     * onDestroy.
     */
    private ChooseHotSpotToAddModel model;

    /**
     * Extra keys shared with AddHotSpotActivity and with callers. MY_LOCATION and PHYSICAL_HOTSPOT
     * carry data to the add form, PICK_PHYSICAL_HOTSPOT is a boolean mode flag, and
     * PICKED_PHYSICAL_HOTSPOT carries the chosen point back in the result.
     */
    public static final String EXTRAS_MY_LOCATION = "my_location";
    public static final String EXTRAS_PICK_PHYSICAL_HOTSPOT = "pick_physical_hotspot";
    public static final String EXTRAS_PHYSICAL_HOTSPOT = "physical_hotspot";
    public static final String EXTRAS_PICKED_PHYSICAL_HOTSPOT = "picked_physical_hotspot";

    /**
     * Запускает сканирование Wi-Fi сетей.
     */
    private final Runnable runnableWifiScan = () -> {
        // Runs on the executor's single thread, not the UI thread. Scan results come back later as
        // the SCAN_RESULTS_AVAILABLE broadcast handled by receiverWifiScan.
        wifiManager.startScan();
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is the AddHotSpotActivity launch from the list. Once a point is added,
        // this screen closes too and passes RESULT_OK up.
        if ((requestCode == MainActivity.ADD_HOTSPOT_REQUEST_CODE) && (resultCode == RESULT_OK))
        {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearest_hotspots);

        // Without location services, a dialog asks the user to enable them, and the handler passed
        // in leaves the screen through onBackPressed.
        if (!LocationServiceHelper.isLocationServicesAvailable(this)) {
            LocationServiceHelper.showGPSAlert(this, R.string.enable_gps_for_adding, (dialogInterface, i) -> this.onBackPressed());
        }

        // Инициализация фрагмента.
        if (findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the fragment itself, so a new one is
            // added only on first creation, which keeps two lists from stacking in the container.
            if (savedInstanceState == null) {
                mListFragment = new ListFragment();
                getFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, mListFragment).commit();
            } else {
                mListFragment = (ListFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
            }
        }

        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // The receiver is registered here and in onRestart, and unregistered in onStop and
        // onDestroy. The unregister calls catch IllegalArgumentException for when it is already
        // unregistered.
        registerReceiver(receiverWifiScan, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // The model lives as long as the activity. Its listener is added here and removed in
        // onDestroy.
        model = new ChooseHotSpotToAddModel(this);
        model.ModelChanged.addEventListener(this.modelChangedListener);

        final ActionBar ab = getActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session starts on every start, as onStop ends it.
        Analytics.initFlurryAgent(this);
        // The title change and screen event happen once per instance. In pick mode the title asks
        // for a network to connect to instead of one to add.
        if (isViewInitialized) return;

        ActionBar ab = getActionBar();
        if (ab != null)
        {
            if (getIntent().getBooleanExtra(EXTRAS_PICK_PHYSICAL_HOTSPOT, false))
            {
                ab.setTitle(R.string.choose_wifi_hotspot_to_connect);
            }
        }

        isViewInitialized = true;
        Analytics.sendScreen("Экран выбора точки для добавления");
    }

    @Override
    protected void onResume() {
        // Подписка на обновления местоположения.
        locationClient = new LocationClient(this, new GooglePlayServicesClient.ConnectionCallbacks() {
            // The method reference is kept in a field so that the same listener object goes to
            // both requestLocationUpdates and removeLocationUpdates.
            private LocationListener locationListener = ChooseHotSpotToAddActivity.this::handleLocationChanges;

            @Override
            public void onConnected(Bundle bundle) {
                final LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Each fix from this request is delivered to handleLocationChanges.
                locationRequest.setInterval(ApplicationConstants.UPDATE_INTERVAL_MILLIS);
                locationClient.requestLocationUpdates(locationRequest, this.locationListener);
            }

            @Override
            public void onDisconnected() {
                if (locationClient != null) {
                    try {
                        locationClient.removeLocationUpdates(this.locationListener);
                    } catch (final Exception e) {
                        // ignore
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
        // connect returns at once; updates are only requested after onConnected fires.
        locationClient.connect();

        // WifiScan
        futureWifiScan = scheduledThreadPoolExecutor.scheduleAtFixedRate(runnableWifiScan, 0,
                ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS, TimeUnit.MILLISECONDS);

        // Событие на элемент списка.
        try {
            // The click listener is attached again on each resume. getListView throws when the
            // fragment's view does not exist yet, and the surrounding catch prints that exception.
            if (mListFragment != null)
            {
                mListFragment.getListView().setOnItemClickListener((parent, view, position, id) -> {
                    // The adapter holds PhysicalHotSpot items. The mode flag from the launch
                    // intent decides whether the item is returned to the caller or sent to the add
                    // form.
                    final PhysicalHotSpot selectedItem = (PhysicalHotSpot) parent.getAdapter().getItem(position);
                    if (getIntent().getBooleanExtra(EXTRAS_PICK_PHYSICAL_HOTSPOT, false))
                    {
                        /* физическая точка выбрана из списка для подключения */

                        Intent responseIntent = new Intent();
                        responseIntent.putExtra(EXTRAS_PICKED_PHYSICAL_HOTSPOT, selectedItem);
                        setResult(RESULT_OK, responseIntent);
                        finish();
                    }
                    else
                    {
                        /* точка выбрана из списка для дальнейшего дообавления роутера */

                        final Intent intent = new Intent(this, AddHotSpotActivity.class);
                        intent.putExtra(EXTRAS_PHYSICAL_HOTSPOT, selectedItem);
                        // recentLocation is null until the first fix arrives. In that case
                        // AddHotSpotActivity shows its location-unknown toast and finishes.
                        intent.putExtra(EXTRAS_MY_LOCATION, recentLocation);
                        startActivityForResult(intent, MainActivity.ADD_HOTSPOT_REQUEST_CODE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Scanning needs Wi-Fi, so it is switched on, if it is off, on every resume.
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // cancel(false) lets a scan already running finish but stops later runs. The executor
        // itself stays alive until onDestroy, so onResume can schedule again.
        if (futureWifiScan != null) {
            futureWifiScan.cancel(false);
        }

        if (locationClient != null) {
            locationClient.disconnect();
        }

        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-registers the receiver that onStop unregistered, so scan broadcasts are only handled
        // while the screen is started.
        registerReceiver(receiverWifiScan, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    protected void onStop() {
        try {
            unregisterReceiver(receiverWifiScan);
        } catch (final IllegalArgumentException e) {
        }

        Analytics.stopFlurryAgent(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(receiverWifiScan);
        } catch (final IllegalArgumentException e) {
        }

        if (futureWifiScan != null) {
            futureWifiScan.cancel(false);
        }

        if (model != null) {
            model.ModelChanged.removeEventListener(this.modelChangedListener);
        }
        // Shutting down after cancelling means model events that still reach handleModelChanges
        // find isShutdown true and stop there.
        scheduledThreadPoolExecutor.shutdown();
        threadPoolSingle.shutdown();
        super.onDestroy();
    }

    /**
     * Слушатель событий получения данных с Wi-Fi
     */
    private final BroadcastReceiver receiverWifiScan = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Throttles model queries to at most one per WIFI_SCAN_PERIOD_MILLIS. With lastUpdate
            // at t, a broadcast acts only when the current time is strictly past t plus the
            // period, so one arriving exactly at t plus the period is skipped. lastUpdate starts
            // at 0, so the first broadcast always passes.
            final boolean mustUpdate = System.currentTimeMillis() > (ChooseHotSpotToAddActivity.this.lastUpdate + ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS);
            if (mustUpdate) {
                ChooseHotSpotToAddActivity.this.model.getNearestPhysicalHotSpotsInfoAsync(wifiManager.getScanResults());
                ChooseHotSpotToAddActivity.this.lastUpdate = System.currentTimeMillis();
            }
        }
    };

    /**
     * Обработчик фоновых задач.
     */
    private ExecutorService threadPoolSingle = Executors.newSingleThreadExecutor();

    /**
     * Задача на сканирование Wi-Fi сетей.
     */
    private ScheduledFuture futureWifiScan = null;

    /**
     * Событие при изменении модели.
     */
	private final IEventListener<NearestHotSpotsModelProperty, Object> modelChangedListener = event -> runOnUiThread(() -> {
		// Handling is posted to the UI thread, so the list fragment and futureWifiScan are only
		// touched there.
		handleModelChanges(event);
	});

    private void handleModelChanges(final IEvent<NearestHotSpotsModelProperty, Object> event) {
        final NearestHotSpotsModelProperty eventInfo = event.getEventInfo();

        // An event posted before onDestroy finds the executors shut down and is dropped.
        if (scheduledThreadPoolExecutor.isShutdown()) {
            return;
        }

        // Map results reset the scan schedule: the old future is cancelled and a new one runs a
        // scan at once with delay 0. The Wi-Fi query therefore follows each location-based query.
        if (eventInfo == NearestHotSpotsModelProperty.NEAREST_MAP_HOTSPOTS) {
            /* пришли точки из карт */

            // возобновить работу сканера физических точек
            if (futureWifiScan != null) {
                futureWifiScan.cancel(false);
            }
            futureWifiScan = scheduledThreadPoolExecutor.scheduleAtFixedRate(runnableWifiScan, 0,
                    ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS, TimeUnit.MILLISECONDS);
        } else
            if (eventInfo == NearestHotSpotsModelProperty.NEAREST_PHYSICAL_HOTSPOTS) {
                /* точки из Wi-Fi получены - обновить список */

                // На отдельном потоке удаляем из списка точки, уже имеющие id в базе.
                threadPoolSingle.execute(() -> {
                    // The event payload is cast unchecked to a list of PhysicalHotSpot. If the
                    // filtered result is null, the current adapter stays and the list is only
                    // marked as shown.
                    final List<PhysicalHotSpot> physicalHotSpotsWithoutDbId = PhysicalHotSpotsUtils.removePhysicalHotSpotsWithDbId(
                            (List<PhysicalHotSpot>) event.getObject());

                    runOnUiThread(() -> {
                        // Установка аданптера для списка.
                        try {
                            if (physicalHotSpotsWithoutDbId != null) {
                                mListFragment.setListAdapter(new NearestPhysicalHotSpotsListAdapter(this, physicalHotSpotsWithoutDbId));
                            }
                            mListFragment.setListShown(true);
                        } catch (final Exception e) {
                            Log.e("ListFragment", e.toString());
                        }
                    });
                });
            }
    }

    private void handleLocationChanges(Location location) {
        // Null fixes are ignored. Each other fix starts a map query, becomes the location handed
        // to the add form, and is stored through LocationServiceHelper.
        if (location == null)
        {
            return;
        }

        model.getNearestMapHotSpotsAsync(location.getLatitude(), location.getLongitude());

        recentLocation = location;
        LocationServiceHelper.writeLocation(location);
    }
}
