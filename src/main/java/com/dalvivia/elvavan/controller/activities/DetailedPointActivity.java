/*
 * Base screen for one chosen hotspot that turns model property events into title, view, map and
 * dialog updates and drives Wi-Fi connection attempts. A connect click may disconnect first and
 * then asks the model to act; the model answers with events whose connect data goes to a bound
 * connector service, while a waiting dialog is shown. The service callbacks dismiss that dialog
 * and either report failure or reopen the password prompt. The flag passwordDialogStartShowing is
 * shared by the prompt, the failure callback and the dismiss callback, and tells whether a failure
 * should be read as a wrong password. The model comes from model(), which returns null here, so
 * model work happens only where a subclass overrides it.
 */
package com.dalvivia.elvavan.controller.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.elvavan.R;
import com.dalvivia.elvavan.controller.dialogs.ConnectionWaitingDialogFragment;
import com.dalvivia.elvavan.controller.dialogs.EnterPasswordDialogFragment;
import com.dalvivia.elvavan.controller.fragments.CustomMapFragment;
import com.dalvivia.elvavan.model.enums.ChosenHSModelProperty;
import com.dalvivia.elvavan.model.enums.DistanceToHotSpot;
import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.enums.WifiConnectionStatus;
import com.dalvivia.elvavan.model.events.IEvent;
import com.dalvivia.elvavan.model.models.IChosenPointModel;
import com.dalvivia.elvavan.model.pojo.HotSpotBaseInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotNewPasswordInfo;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotConnectData;
import com.dalvivia.elvavan.model.services.ConcreteWifiConnectorService;
import com.dalvivia.elvavan.model.services.NewHotSpotsInfoSenderService;
import com.dalvivia.elvavan.model.utils.Analytics;
import com.dalvivia.elvavan.model.utils.LocationServiceHelper;
import com.dalvivia.elvavan.model.utils.WifiManagerExtensions;
import com.dalvivia.elvavan.view.ChosenHotSpotView;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Implements both dialog listener interfaces, so the waiting dialog and the password dialog report
 * their button clicks and dismissals back to this activity.
 */
public class DetailedPointActivity extends Activity implements ConnectionWaitingDialogFragment.DialogListener, EnterPasswordDialogFragment.DialogListener {

    protected ChosenHotSpotView mActivityView;

    protected ConnectionWaitingDialogFragment mConnectionWaitingDialog;

    protected CustomMapFragment mMapFragment;

    protected EnterPasswordDialogFragment mPasswordDialog;

    /**
     * One worker thread, so scans scheduled through it run one at a time.
     */
    protected final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * Maps CONNECTED to a status update carrying the SSID from the Wi-Fi info extra, and
     * DISCONNECTED to one with a null SSID; every other network state is ignored. Nothing happens
     * when the network info extra or the model is absent.
     */
    protected final BroadcastReceiver receiverWifiNetworkStateChanged = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            final WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            final IChosenPointModel model = model();
            if (networkInfo != null && model != null) {
                switch (networkInfo.getState()) {
                    case CONNECTED:
                        model.updateWifiConnectionStatusAsync(wifiInfo.getSSID(), WifiConnectionStatus.CONNECTED);
                        break;
                    case DISCONNECTED:
                        model.updateWifiConnectionStatusAsync(null, WifiConnectionStatus.DISCONNECTED);
                        break;
                }
            }
        }
    };

    /**
     * True once a password prompt has been shown and neither a success nor a cancel has reset it;
     * while true, a connect failure clears the stored password and reprompts instead of reporting
     * FAILED.
     */
    private boolean passwordDialogStartShowing = false;

    protected HotSpotStatus pickedHotSpotStatus = null;

    protected long lastUpdate = 0;

    /**
     * SSID of the hotspot on screen; compared with the device's current SSID to choose between
     * connecting and disconnecting.
     */
    protected String pickedHotSpotSSID = null;

    protected ConcreteWifiConnectorService serviceConcreteWifiConnector;

    protected NewHotSpotsInfoSenderService serviceHotSpotsSender;

    protected ScheduledFuture futureWifiScan = null;

    protected WifiManager wifiManager;

    protected boolean isViewAlreadyInitialized = false;

    protected final Runnable runnableWifiScan = new Runnable() {

        @Override
        public void run() {
            // Needs wifiManager to be set before this runnable is scheduled.
            wifiManager.startScan();
        }
    };

    protected final ChosenHotSpotView.ViewListener activityViewListener = new ChosenHotSpotView.ViewListener() {

        @Override
        public void onConnectClick() {

            final IChosenPointModel model = model();
            // With no model the click does nothing.
            if (model == null) {
                return;
            }
            // Captured once, before any disconnect, and passed unchanged to the model after the
            // delay.
            final boolean pointedToCurrentNetwork = isPointedToCurrentNetwork();
            // Location services are checked only when joining a different network whose status is
            // known and not UNKNOWN_PASSWORD; if they are off, an alert is shown and the attempt
            // stops. When already on the picked network this check is skipped.
            if (!pointedToCurrentNetwork && model.getHotSpotStatus() != null
                    && model.getHotSpotStatus() != HotSpotStatus.UNKNOWN_PASSWORD) {
                if (!LocationServiceHelper.isLocationServicesAvailable(DetailedPointActivity.this)) {
                    showGpsDialogue();
                    return;
                }
            }

            // disconnect from the current network first and give it time before connecting
            int delay = 0;
            if (!pointedToCurrentNetwork && model.getHotSpotStatus() != null
                    && model.getHotSpotStatus() != HotSpotStatus.UNKNOWN_PASSWORD) {
                // Example: switching networks waits 2000 ms after disconnect; otherwise delay
                // stays 0 and the action is posted at once.
                delay = 2000;
                Log.e("DEBUG", "manually disconnecting");
                wifiManager.disconnect();
                // The button loader covers the wait and is hidden again inside the delayed
                // runnable.
                runOnUiThread(() -> mActivityView.setButtonLoaderVisible(true));
            }
            // The no-argument Handler posts to the looper of the calling thread, which for a click
            // is the main thread.
            new Handler().postDelayed(() -> {
                runOnUiThread(() -> mActivityView.setButtonLoaderVisible(false));
                model.beginWifiConnectivityActionAsync(pointedToCurrentNetwork);
            }, delay);
        }

        @Override
        public void onHotSpotInfoViewSizeChanged(int heightInPixels) {
            final ActionBar actionBar = getActionBar();
            // Uses 0 as the action bar height when there is no action bar, then redraws the map
            // with the new padding.
            mMapFragment.setMapPadding(actionBar == null? 0 : actionBar.getHeight(), heightInPixels);
            mMapFragment.refreshMapContent();
        }
    };

    protected final ServiceConnection serviceConnWifiConnector = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds only for the local binder of ConcreteWifiConnectorService;
            // registering the listener routes connect results back to wifiConnectorListener.
            final ConcreteWifiConnectorService.LocalBinder localBinder = (ConcreteWifiConnectorService.LocalBinder) iBinder;
            serviceConcreteWifiConnector = localBinder.getService();
            serviceConcreteWifiConnector.setServiceListener(wifiConnectorListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Unregisters the listener before dropping the reference, so the service stops calling
            // into this activity.
            serviceConcreteWifiConnector.setServiceListener(null);
            serviceConcreteWifiConnector = null;
        }
    };

    protected final ServiceConnection serviceConnHotSpotsSender = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            final NewHotSpotsInfoSenderService.LocalBinder localBinder = (NewHotSpotsInfoSenderService.LocalBinder) iBinder;
            serviceHotSpotsSender = localBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceHotSpotsSender = null;
        }
    };

    protected final ConcreteWifiConnectorService.ServiceListener wifiConnectorListener = new ConcreteWifiConnectorService.ServiceListener() {

        @Override
        public void onFailedToConnect(String SSID) {
            // Work is moved to the main thread because dialogs and the model are touched here,
            // whatever thread the service reports on.
            runOnUiThread(() -> {
                try {
                    if (mConnectionWaitingDialog != null) {
                        // dismissAllowingStateLoss avoids failing when the activity state is
                        // already saved; any other exception is printed and ignored.
                        mConnectionWaitingDialog.dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final IChosenPointModel model = model();
                // After a prompt was shown, a failure means a bad password: the stored password is
                // cleared and, if no prompt is open, processNeedPassword reopens it and, seeing
                // the flag set, shows the wrong-password toast. Otherwise the model is told the
                // connection FAILED.
                if (passwordDialogStartShowing) {
                    if (model != null) {
                        model.clearPassword();
                    }
                    if (mPasswordDialog == null) {
                        processNeedPassword(SSID);
                    }
                } else {
                    if (model != null) {
                        model.updateWifiConnectionStatusAsync(SSID, WifiConnectionStatus.FAILED);
                    }
                }
            });
        }

        @Override
        public void onConnectionSuccessful(String SSID) {
            // Reset before posting, so a later failure is no longer read as a wrong password.
            passwordDialogStartShowing = false;
            runOnUiThread(() -> {
                try {
                    if (mConnectionWaitingDialog != null) {
                        mConnectionWaitingDialog.dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    };

    protected final boolean isPointedToCurrentNetwork() {
        final String userSSID = WifiManagerExtensions.getUserSSID();
        // True only when both SSIDs are non-null and equal; for example, a null current SSID gives
        // false.
        return userSSID != null && pickedHotSpotSSID != null
                && userSSID.equals(pickedHotSpotSSID);
    }

    protected IChosenPointModel model() {
        // Every caller checks for null, so with this base version the model-driven paths return
        // early.
        return null;
    }

    protected void setActionBarTitle(String title) {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The action bar home button behaves like back.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onStop() {
        Analytics.stopFlurryAgent(this);
        super.onStop();
    }

    @Override
    public void onDismiss(boolean positiveButtonClicked) {
        if (!positiveButtonClicked) {
            Log.e("DEBUG", "cancel");
            // The prompt flag resets only when the prompt was cancelled; after a typed password a
            // failure still means a bad password. The dialog reference is always cleared so a
            // later request can open a new one.
            passwordDialogStartShowing = false;
        }
        mPasswordDialog = null;
    }

    @Override
    public void onCancelClick() {
        mPasswordDialog = null;
    }

    @Override
    public void onConnectClick(String userPassword, boolean proceedPassword) {

    }

    @Override
    public void onCancelConnectionWaitClick() {
        // Dismisses the waiting dialog, cancels the service attempt and cancels the model action,
        // skipping each step whose target is absent.
        runOnUiThread(() -> {
            try {
                if (mConnectionWaitingDialog != null) {
                    mConnectionWaitingDialog.dismissAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (serviceConcreteWifiConnector != null) {
                serviceConcreteWifiConnector.cancelConnectingAsync();
            }
            final IChosenPointModel model = model();
            if (model != null) {
                model.cancelConnectivityActionAsync();
            }
        });
    }

    /**
     * Returns true on every path, so handleModelChanges always reports the event as handled. If a
     * prompt is already open nothing more happens. Example: the first request finds the flag
     * false, shows no toast and sets it; a failed connect then clears the reference via onDismiss,
     * comes back here with the flag true and shows the wrong-password toast.
     */
    private boolean processNeedPassword(String SSID) {

        final Bundle args = new Bundle();
        args.putString(EnterPasswordDialogFragment.EXTRA_SSID, SSID);
        if (mPasswordDialog != null) {
            return true;
        }
        try {
            mPasswordDialog = new EnterPasswordDialogFragment();
            mPasswordDialog.setArguments(args);
            mPasswordDialog.show(getFragmentManager(), EnterPasswordDialogFragment.class.getSimpleName());
            if (passwordDialogStartShowing) {
                Toast.makeText(this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
            }
            passwordDialogStartShowing = true;
        } catch (Exception e) {
            // No prompt is showing, so a later request may open one.
            mPasswordDialog = null;
            e.printStackTrace();
        }
        return true;
    }

    private void showConnectionDialogue(String SSID) {
        runOnUiThread(() -> {
            final Bundle args = new Bundle();
            args.putString(ConnectionWaitingDialogFragment.EXTRA_SSID, SSID);
            // A dialog already added blocks a second one, so repeated connect-data events show a
            // single waiting dialog.
            if (mConnectionWaitingDialog != null && mConnectionWaitingDialog.isAdded()) {
                return;
            }
            try {
                mConnectionWaitingDialog = new ConnectionWaitingDialogFragment();
                mConnectionWaitingDialog.setArguments(args);
                // Not cancelable, so back press or an outside touch does not dismiss it.
                mConnectionWaitingDialog.setCancelable(false);
                mConnectionWaitingDialog.show(getFragmentManager(), ConnectionWaitingDialogFragment.class.getSimpleName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns true when the property was handled and false otherwise, so a caller can handle the
     * rest. Each property expects a matching object type in the event; the casts below rely on
     * that.
     */
    protected boolean handleModelChanges(ChosenHSModelProperty propertyName, IEvent<ChosenHSModelProperty, Object> event) {

        if (event != null && event.getEventInfo() != null) {
            Log.e("DEBUG", "receive event " + event.getEventInfo());
        }
        // Checked before the null check on propertyName; the password is dropped, yet still
        // reported as handled, when the sender service is not bound.
        if (propertyName == ChosenHSModelProperty.NEW_HOTSPOT_PASSWORD) {
            if (serviceHotSpotsSender == null) {
                return true;
            }
            final HotSpotNewPasswordInfo passwordData = (HotSpotNewPasswordInfo) event.getObject();
            serviceHotSpotsSender.sendNewHotSpotPasswordAsync(passwordData.hotSpotId, passwordData.password);
            return true;
        }
        if (propertyName == null) {
            return false;
        }

        switch (propertyName) {
            case HOTSPOT_STATUS:

                final HotSpotStatus status = (HotSpotStatus) event.getObject();
                // A null status is treated as handled without changing the title.
                if (status == null) {
                    return true;
                }
                setActionBarTitle(status.title(this));
                break;
                // HOTSPOT_STATUS and SSID both set the title, so whichever event arrives last
                // wins.
                case SSID:
                    setActionBarTitle((String) event.getObject());
                    break;
                case VENUE_TITLE:
                    mActivityView.setVenueTitle((String) event.getObject());
                    break;
                case ADDRESS:
                    mActivityView.setAddress((String) event.getObject());
                    break;
                case NEED_DISCONNECT_WIFI_NETWORK:
                        if (wifiManager != null) {
                            wifiManager.disconnect();
                        }
                    break;
                case WIFI_CONNECTION_STATUS:
                    Log.e("DEBUG", "status: " + ((WifiConnectionStatus) event.getObject()).name());
                    // The button is recomputed from the model and the current SSID, not from the
                    // status in the event.
                    updateButtonState();
                    break;
                case NEED_USER_PASSWORD:
                    final String SSID = (String) event.getObject();
                    return processNeedPassword(SSID);
                case PHYSICAL_HOTSPOT_CONNECT_DATA:
                    // Connect data is dropped, yet still reported as handled, when the connector
                    // service is not bound; otherwise the service receives the candidate passwords
                    // and security type, and the waiting dialog shows the SSID.
                    if (serviceConcreteWifiConnector == null) {
                        return true;
                    }
                    final PhysicalHotSpotConnectData connectData = (PhysicalHotSpotConnectData) event.getObject();
                    serviceConcreteWifiConnector.connectConcreteWifiNetworkAsync(connectData.SSID,
                            connectData.passwords, connectData.securityType);
                    showConnectionDialogue(connectData.SSID);
                    break;
                case THERE_ARE_NO_ACTUAL_HOTSPOT_DATA:
                    updateButtonState();
                    break;
                case VENUE_TYPE:
                    mActivityView.setVenueType((VenueType) event.getObject());
                    // Arrival of the venue type hides the waiting panel.
                    mActivityView.setWaitingPanelVisibility(false);
                    break;
                case VIEWED_HOTSPOT:
                    final HotSpotBaseInfo venue = (HotSpotBaseInfo) event.getObject();
                    mMapFragment.drawAndCenterMarker(venue);
                    break;
                // Properties not listed fall through as unhandled.
                default:
                    return false;
            }
            return true;
    }

    protected void updateButtonState() {
        final IChosenPointModel model = model();
        if (model == null) {
            return;
        }
        // A distance other than the two listed values leaves the message and button as they were.
        final DistanceToHotSpot distanceToHotSpot = model.getDistanceToHotSpot();
        if (distanceToHotSpot == DistanceToHotSpot.FAR_AWAY_FROM_TARGET) {
            mActivityView.setMessage(getString(R.string.come_closer_to_hotspot));
            mActivityView.setConnectionButtonEnabled(false);
            mActivityView.setConnectionButtonVisible(false);
        } else if (distanceToHotSpot == DistanceToHotSpot.NEAR_THE_TARGET) {
            mActivityView.setMessage(null);
            mActivityView.setConnectionButtonEnabled(true);
            mActivityView.setConnectionButtonVisible(true);
        }
        // The no-data message replaces whatever message the distance step set.
        if (model.isDataNeeded()) {
            mActivityView.setMessage(getString(R.string.there_are_no_active_data));
        }
        final String userSSID = WifiManagerExtensions.getUserSSID();
        if (userSSID == null) {
            mActivityView.setConnectButtonText(getString(R.string.connect));
        } else if (pickedHotSpotSSID != null && userSSID.equals(pickedHotSpotSSID)) {
            mActivityView.setConnectButtonText(getString(R.string.disconnect));
            mActivityView.setMessage(null);
        } else {
            mActivityView.setConnectButtonText(getString(R.string.connect));
        }
    }

    protected void showGpsDialogue(){
        // Reached from a connect click when location services are off; the connect attempt has
        // already stopped.
        LocationServiceHelper.showGPSAlert(this, R.string.no_gps_concrete, null);
    }
}
