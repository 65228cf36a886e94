/*
 * Shows a hotspot chosen on the map, keeps its distance and connect-button state current, and
 * sends the model's results to the base class's sender service. onCreate builds the view and
 * model, subscribes to model events and passes in the hotspot from the intent extras along with
 * the last stored location. onStart binds the two services once per instance. Each onResume turns
 * Wi-Fi on, starts the periodic scan task and registers receivers, and onPause undoes all three.
 * Model events are handled on the UI thread: the base class gets first refusal, and events it
 * leaves are sent on, shown, or open the hotspot picker, whose answer comes back in
 * onActivityResult.
 */
package com.dalvivia.elvavan.controller.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.elvavan.R;
import com.dalvivia.elvavan.controller.fragments.CustomMapFragment;
import com.dalvivia.elvavan.model.AdManager;
import com.dalvivia.elvavan.model.ApplicationConstants;
import com.dalvivia.elvavan.model.enums.ChosenHSModelProperty;
import com.dalvivia.elvavan.model.events.IEvent;
import com.dalvivia.elvavan.model.events.IEventListener;
import com.dalvivia.elvavan.model.models.ChosenMapHotSpotModel;
import com.dalvivia.elvavan.model.models.IChosenPointModel;
import com.dalvivia.elvavan.model.pojo.ChosenHotSpotDetailedInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotNewSSIDInfo;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;
import com.dalvivia.elvavan.model.services.ConcreteWifiConnectorService;
import com.dalvivia.elvavan.model.services.NewHotSpotsInfoSenderService;
import com.dalvivia.elvavan.model.utils.Analytics;
import com.dalvivia.elvavan.model.utils.LocationServiceHelper;
import com.dalvivia.elvavan.view.ChosenHotSpotView;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ChosenMapHotSpotActivity extends DetailedPointActivity {
    protected ChosenMapHotSpotModel model;
    /**
     * Kept in a field so that onDestroy removes the same object it added; a fresh method reference
     * there would be a different instance and could not be matched.
     */
    private final IEventListener<ChosenHSModelProperty, Object> modelChangedListener = this::handleModelChanges;

    @Override
    protected IChosenPointModel model() {
        return model;
    }

    private void handleModelChanges(IEvent<ChosenHSModelProperty, Object> event) {
        // runOnUiThread runs the block on the main thread, which the view calls below need.
        runOnUiThread(() -> {
            ChosenHSModelProperty eventInfo = event.getEventInfo();

            // A true result from the base class's shared handler means the event is dealt with,
            // and nothing below runs for it.
            if (handleModelChanges(eventInfo, event))
                return;

            if (eventInfo == ChosenHSModelProperty.VOTE_DATA) {
                // serviceHotSpotsSender stays null until its service connection delivers it, so
                // votes that come in before the bind completes are not sent.
                if (serviceHotSpotsSender == null) return;
                serviceHotSpotsSender.sendNewVotesAsync((List) event.getObject());
            } else if (eventInfo == ChosenHSModelProperty.DISTANCE_KM) {
                // The payload must be a boxed Double; a null or another type throws here when it
                // is unboxed.
                double distanceKm = (double) event.getObject();
                mActivityView.setDistance(distanceKm);
                updateButtonState();
            } else if (eventInfo == ChosenHSModelProperty.DISTANCE_TO_HOTSPOT) {
                updateButtonState();
            } else if (eventInfo == ChosenHSModelProperty.NEW_SSID_DATA) {
                if (serviceHotSpotsSender == null) return;
                HotSpotNewSSIDInfo newSsidInfo = (HotSpotNewSSIDInfo) event.getObject();
                serviceHotSpotsSender.sendNewHotSpotSSIDAsync(newSsidInfo.hotSpotId, newSsidInfo.SSID);
            } else if (eventInfo == ChosenHSModelProperty.NEED_USER_PHYSICAL_HOTSPOT) {
                // Drops the current Wi-Fi connection, then opens the picker in physical-hotspot
                // mode. Its answer arrives in onActivityResult under
                // PICK_PHYSICAL_HOTSPOT_REQUEST_CODE.
                wifiManager.disconnect();
                Intent intent = new Intent(this, ChooseHotSpotToAddActivity.class);
                intent.putExtra(ChooseHotSpotToAddActivity.EXTRAS_PICK_PHYSICAL_HOTSPOT, true);

                startActivityForResult(intent, PICK_PHYSICAL_HOTSPOT_REQUEST_CODE);
            }
        });
    }

    /**
     * A null location, such as when nothing has been stored yet, is ignored. Otherwise it goes to
     * the model and is also saved through LocationServiceHelper.writeLocation.
     */
    private void handleLocationChanges(Location location) {
        if (location != null) {
            model.updateLocationAsync(location);
            LocationServiceHelper.writeLocation(location);
        }
    }

    /**
     * Registered in onResume and unregistered in onPause or onDestroy. lastUpdate is not declared
     * in this class, so it is shared with whatever else reads it.
     */
    private final BroadcastReceiver receiverWifiScan = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Throttle: a scan broadcast is ignored unless a full WIFI_SCAN_PERIOD_MILLIS has
            // passed since the last accepted one. With a 6000 ms period, a broadcast 4000 ms
            // after an accepted one is skipped.
            if (System.currentTimeMillis() > lastUpdate + ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS) {
                List<ScanResult> wifiScanList = wifiManager.getScanResults();
                model.updateAvailablePhysicalHotSpotsAsync(wifiScanList);
                // The time is taken after the model call, so the next period counts from the
                // moment of acceptance.
                lastUpdate = System.currentTimeMillis();
            }
        }
    };

    /**
     * Matched in onActivityResult to tell the picker's reply apart from other results.
     */
    public static final int PICK_PHYSICAL_HOTSPOT_REQUEST_CODE = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled results, or a missing extra leave the model and
        // pickedHotSpotSSID unchanged.
        if (requestCode == PICK_PHYSICAL_HOTSPOT_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                PhysicalHotSpot pickedPhysicalHotSpot = (PhysicalHotSpot) data.getSerializableExtra(ChooseHotSpotToAddActivity.EXTRAS_PICKED_PHYSICAL_HOTSPOT);
                if (pickedPhysicalHotSpot != null) {
                    model.setUserPhysicalHotSpotAsync(pickedPhysicalHotSpot);
                    pickedHotSpotSSID = pickedPhysicalHotSpot.getSSID();
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is inflated with no parent, which is what the InflateParams suppression covers.
        // setContentView then attaches it.
        mActivityView = (ChosenHotSpotView) getLayoutInflater().inflate(R.layout.activity_chosen_hotspot, null);
        mActivityView.setViewListener(this.activityViewListener);

        setContentView(mActivityView);

        mMapFragment = (CustomMapFragment) getFragmentManager().findFragmentById(R.id.fragment_custom_map);
        model = new ChosenMapHotSpotModel();
        // The subscription comes before setChosenMapHotSpotDataAsync below, so events raised while
        // that data loads reach the handler.
        model.ModelChanged.addEventListener(modelChangedListener);

        Bundle bundle = getIntent().getExtras();
        // Without extras or the hotspot extra, the model gets no hotspot and pickedHotSpotSSID and
        // pickedHotSpotStatus keep their earlier values.
        if (bundle != null) {
            Serializable extra = bundle.getSerializable(MainActivity.EXTRAS_MAP_HOTSPOT);
            if (extra != null) {
                ChosenHotSpotDetailedInfo mapHotSpotInfo = (ChosenHotSpotDetailedInfo) extra;
                model.setChosenMapHotSpotDataAsync(mapHotSpotInfo.hotSpotDetailedInfo, mapHotSpotInfo.isNeedToDownloadAdditionalData);

                pickedHotSpotSSID = mapHotSpotInfo.hotSpotDetailedInfo.getSSID();
                pickedHotSpotStatus = mapHotSpotInfo.hotSpotDetailedInfo.getStatus();
            }
        }

        // It must be set here, because onResume and the scan receiver use it without a null check.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        AdManager.getInstance().initializeAd(this, AdManager.ADType.POINT_VIEW,
                (RelativeLayout) findViewById(R.id.top_banner_holder),
                (RelativeLayout) findViewById(R.id.bottom_banner_holder));


        // Both branches feed in the stored location. Only when location services are unavailable,
        // and the hotspot isn't the current network, is the GPS dialogue shown.
        if (!LocationServiceHelper.isLocationServicesAvailable(this)) {

            handleLocationChanges(LocationServiceHelper.readLocation());

            if (!isPointedToCurrentNetwork()) {
                showGpsDialogue();
            }
        } else {
            handleLocationChanges(LocationServiceHelper.readLocation());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session starts on every start, as onStop ends it.
        Analytics.initFlurryAgent(this);

        // onStart runs on every return to the foreground. The flag keeps map setup, service
        // binding and the screen report to once per instance.
        if (isViewAlreadyInitialized)
            return;

        // Shows the waiting panel at the start of first-time setup.
        mActivityView.setWaitingPanelVisibility(true);

        // Every map gesture is turned off, so the user cannot pan, zoom, tilt or rotate away from
        // the hotspot view.
        mMapFragment.getMap().getUiSettings().setTiltGesturesEnabled(false);
        mMapFragment.getMap().getUiSettings().setZoomGesturesEnabled(false);
        mMapFragment.getMap().getUiSettings().setScrollGesturesEnabled(false);
        mMapFragment.getMap().getUiSettings().setRotateGesturesEnabled(false);

        // The services are bound through the application context. onDestroy has to unbind through
        // that same context.
        getApplicationContext().bindService(new Intent(getApplicationContext(), ConcreteWifiConnectorService.class),
                serviceConnWifiConnector, BIND_AUTO_CREATE);
        getApplicationContext().bindService(new Intent(getApplicationContext(), NewHotSpotsInfoSenderService.class),
                serviceConnHotSpotsSender, BIND_AUTO_CREATE);

        isViewAlreadyInitialized = true;

        // The screen view is reported once per instance, under a fixed name.
        Analytics.sendScreen("\u042d\u043a\u0440\u0430\u043d \u0441 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u0439 \u0442\u043e\u0447\u043a\u043e\u0439 \u043d\u0430 \u043a\u0430\u0440\u0442\u0435");
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Builds the banners again with the same holders as onCreate, because this activity
        // handles the configuration change itself.
        AdManager.getInstance().initializeAd(this, AdManager.ADType.POINT_VIEW,
                (RelativeLayout) findViewById(R.id.top_banner_holder),
                (RelativeLayout) findViewById(R.id.bottom_banner_holder));
    }

    @Override
    protected void onResume() {
        // Switches Wi-Fi on if it is off, because scan results and connections depend on it.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        // Zero delay runs runnableWifiScan at once and then every WIFI_SCAN_PERIOD_MILLIS. The
        // future is kept so that onPause can stop it.
        futureWifiScan = scheduledThreadPoolExecutor.scheduleAtFixedRate(runnableWifiScan, 0, ApplicationConstants.WIFI_SCAN_PERIOD_MILLIS, TimeUnit.MILLISECONDS);
        registerReceiver(receiverWifiNetworkStateChanged, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        registerReceiver(receiverWifiScan, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        super.onResume();
    }

    @Override
    protected void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it lets onPause and onDestroy both attempt the unregister.
        try {
            unregisterReceiver(receiverWifiNetworkStateChanged);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(receiverWifiScan);
        } catch (IllegalArgumentException ignored) {
        }

        if (futureWifiScan != null) {
            // cancel(false) lets a run already in progress finish but schedules no more runs.
            futureWifiScan.cancel(false);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        model.ModelChanged.removeEventListener(modelChangedListener);

        try {
            unregisterReceiver(receiverWifiNetworkStateChanged);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(receiverWifiScan);
        } catch (IllegalArgumentException ignored) {
        }

        if (futureWifiScan != null) {
            futureWifiScan.cancel(false);
        }
        // After shutdown the executor accepts no tasks, so this happens only in onDestroy, once
        // the activity will not resume.
        scheduledThreadPoolExecutor.shutdown();

        getApplicationContext().unbindService(serviceConnWifiConnector);
        getApplicationContext().unbindService(serviceConnHotSpotsSender);
        serviceConcreteWifiConnector = null;

        super.onDestroy();
    }

    @Override
    public void onConnectClick(String userPassword, boolean proceedPassword) {
        // The proceedPassword flag is ignored here; only the password goes to the model.
        model.setUserPasswordAsync(userPassword);
    }
}
