/*
 * Shows a physical hotspot passed in through the intent extras and lets the user try a password on
 * it. When the model reports NEW_HOTSPOT and the user chose to proceed, the activity marks the
 * hotspot as having a known password, redraws its marker and submits it through the sender
 * service. The proceedPassword flag limits that submission to one per qualifying connect click.
 * Setup follows the same lifecycle as the map variant, but with no scan executor or scan receiver.
 */
package com.dalvivia.elvavan.controller.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.elvavan.R;
import com.dalvivia.elvavan.controller.fragments.CustomMapFragment;
import com.dalvivia.elvavan.model.enums.ChosenHSModelProperty;
import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.events.IEvent;
import com.dalvivia.elvavan.model.events.IEventListener;
import com.dalvivia.elvavan.model.models.ChosenPhysicalHotSpotModel;
import com.dalvivia.elvavan.model.models.IChosenPointModel;
import com.dalvivia.elvavan.model.pojo.HotSpotToAddInfo;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotBundleData;
import com.dalvivia.elvavan.model.services.ConcreteWifiConnectorService;
import com.dalvivia.elvavan.model.services.NewHotSpotsInfoSenderService;
import com.dalvivia.elvavan.model.utils.Analytics;
import com.dalvivia.elvavan.model.utils.LocationServiceHelper;
import com.dalvivia.elvavan.view.ChosenHotSpotView;

import java.io.Serializable;

public final class ChosenPhysicalHotSpotActivity extends DetailedPointActivity {
    private ChosenPhysicalHotSpotModel model;
    /**
     * It starts true. Each connect click sets it, and it goes back to false after a submission, so
     * later NEW_HOTSPOT events are ignored until the next click with true.
     */
    private boolean proceedPassword = true;

    /**
     * Held in a field so that onDestroy can remove this exact listener instance.
     */
    private final IEventListener<ChosenHSModelProperty, Object> modelChangedListener = this::processModelChanges;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivityView = (ChosenHotSpotView) getLayoutInflater().inflate(R.layout.activity_chosen_hotspot, null);
        mActivityView.setViewListener(this.activityViewListener);
        setContentView(mActivityView);

        mMapFragment = (CustomMapFragment) getFragmentManager().findFragmentById(R.id.fragment_custom_map);
        // This model is given the activity as its context.
        model = new ChosenPhysicalHotSpotModel(this);
        model.ModelChanged.addEventListener(modelChangedListener);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        // Unlike the map variant, the alert here is shown straight away, with no stored location
        // read first.
        if (!LocationServiceHelper.isLocationServicesAvailable(this)) {
            LocationServiceHelper.showGPSAlert(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session starts on every start, as onStop ends it.
        Analytics.initFlurryAgent(this);

        if (isViewAlreadyInitialized)
            return;

        // getExtras is not null-checked, so the activity has to be started with extras present.
        Bundle bundle = getIntent().getExtras();
        Serializable physicalHotSpotConnectedExtra = bundle.getSerializable(NearestHotSpotsActivity.EXTRAS_PHYSICAL_HOTSPOT_CONNECTION_DATA);
        if (physicalHotSpotConnectedExtra != null) {
            PhysicalHotSpotBundleData pickedHotSpot = (PhysicalHotSpotBundleData) physicalHotSpotConnectedExtra;
            // The model is fed in onStart rather than onCreate, and the isViewAlreadyInitialized
            // guard keeps it to the first start.
            model.setPhysicalHotSpotInfoAsync(pickedHotSpot);

            pickedHotSpotSSID = pickedHotSpot.SSID;
            pickedHotSpotStatus = pickedHotSpot.physicalHotSpotStatus;
        }

        mMapFragment.getMap().getUiSettings().setTiltGesturesEnabled(false);
        mMapFragment.getMap().getUiSettings().setZoomGesturesEnabled(false);
        mMapFragment.getMap().getUiSettings().setScrollGesturesEnabled(false);
        mMapFragment.getMap().getUiSettings().setRotateGesturesEnabled(false);

        getApplicationContext().bindService(new Intent(getApplicationContext(), ConcreteWifiConnectorService.class),
                serviceConnWifiConnector, BIND_AUTO_CREATE);
        getApplicationContext().bindService(new Intent(getApplicationContext(), NewHotSpotsInfoSenderService.class),
                serviceConnHotSpotsSender, BIND_AUTO_CREATE);

        isViewAlreadyInitialized = true;

        Analytics.sendScreen("\u042d\u043a\u0440\u0430\u043d c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u0439 \u0430\u043a\u0442\u0438\u0432\u043d\u043e\u0439 \u0442\u043e\u0447\u043a\u043e\u0439");
    }

    @Override
    protected IChosenPointModel model() {
        return this.model;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the network-state receiver is registered here, and onPause and onDestroy remove it.
        registerReceiver(receiverWifiNetworkStateChanged, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    protected void onPause() {
        try {
            unregisterReceiver(receiverWifiNetworkStateChanged);
        } catch (IllegalArgumentException ignored) {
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

        getApplicationContext().unbindService(serviceConnWifiConnector);
        getApplicationContext().unbindService(serviceConnHotSpotsSender);
        serviceConcreteWifiConnector = null;

        super.onDestroy();
    }

    @Override
    public void onConnectClick(String userPassword, boolean proceedPassword) {
        // The flag is stored before the model call, so the NEW_HOTSPOT handler sees this click's
        // choice.
        this.proceedPassword = proceedPassword;
        model.tryConnectWithUserPasswordAsync(userPassword);
    }

    protected void processModelChanges(IEvent<ChosenHSModelProperty, Object> event) {
        runOnUiThread(() -> {
            ChosenHSModelProperty eventInfo = event.getEventInfo();

            if (handleModelChanges(eventInfo, event))
                return;

            if (eventInfo == ChosenHSModelProperty.NEW_HOTSPOT) {
                if (!proceedPassword)
                    return;

                Log.e("DEBUG", "register new hotspot");

                // If the service is not bound yet, this returns before any change and leaves
                // proceedPassword true, so a later NEW_HOTSPOT can still submit.
                if (serviceHotSpotsSender == null)
                    return;

                if (model.getHotSpotBaseInfo() != null) {
                    model.getHotSpotBaseInfo().setStatus(HotSpotStatus.KNOWN_PASSWORD);
                }
                mMapFragment.drawAndCenterMarker(model.getHotSpotBaseInfo());

                // A null payload skips the send, but the status change and the marker redraw above
                // have still happened.
                HotSpotToAddInfo newHotSpot = (HotSpotToAddInfo) event.getObject();
                if (newHotSpot != null) {
                    serviceHotSpotsSender.sendNewHotSpotAsync(newHotSpot.lat, newHotSpot.lng, newHotSpot.ssid,
                            newHotSpot.password, newHotSpot.venueTitle, newHotSpot.address, newHotSpot.venueType);
                }

                // Reset even when the payload was null, so only one NEW_HOTSPOT per click is acted
                // on.
                proceedPassword = false;
            }
        });
    }
}
