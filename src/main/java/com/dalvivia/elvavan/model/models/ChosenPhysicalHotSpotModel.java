/*
 * Holds the state of one selected physical Wi-Fi hotspot and turns user and system actions into
 * model events for listeners. setPhysicalHotSpotInfoAsync loads the hotspot's id, location,
 * status, passwords and labels and publishes them. beginWifiConnectivityActionAsync and
 * tryConnectWithUserPasswordAsync then publish a password request, connect data or a disconnect
 * request. updateWifiConnectionStatusAsync reports status changes and, once the device is
 * connected to this SSID, publishes at most one new-password or new-hotspot record. Most work runs
 * on one single-thread executor, so tasks run one at a time in submission order, share fields
 * without locks, and call listeners on that worker thread.
 */
package com.dalvivia.elvavan.model.models;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.dalvivia.elvavan.model.enums.ChosenHSModelProperty;
import com.dalvivia.elvavan.model.enums.DistanceToHotSpot;
import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.enums.WifiConnectionStatus;
import com.dalvivia.elvavan.model.events.ModelEvent;
import com.dalvivia.elvavan.model.pojo.HotSpotBaseInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotNewPasswordInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotToAddInfo;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotBundleData;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotConnectData;
import com.dalvivia.elvavan.model.pojo.SerializableLatLng;
import com.dalvivia.elvavan.model.utils.GeocoderExtensions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final public class ChosenPhysicalHotSpotModel extends AbstractModel<ChosenHSModelProperty, Object>
        implements IChosenPointModel {

    private Context context;
    private String SSID;
    /**
     * Stays DISCONNECTED until the first status update, and beginWifiConnectivityActionAsync uses
     * it to choose between connecting and disconnecting.
     */
    private WifiConnectionStatus wifiConnectionStatus = WifiConnectionStatus.DISCONNECTED;
    /**
     * Password typed by the user, where null means none. When set, it replaces the stored password
     * list on connect.
     */
    private String userPassword;
    /**
     * Null or empty means the hotspot is not stored yet, which selects the add-hotspot path once
     * connected.
     */
    private String hotSpotDbId = null;
    private List<String> passwords;
    private String securityType;
    private HotSpotStatus hotSpotStatus;
    /**
     * One worker thread runs every queued task in order, so fields written by one task are seen by
     * later ones without extra locking.
     */
    private ExecutorService threadPoolSingle = Executors.newSingleThreadExecutor();
    /**
     * These two flags make each record publish at most once per model instance, since nothing
     * resets them.
     */
    private boolean isHotSpotNewPasswordInfoAlreadySent = false;
    private boolean isHotSpotToAddInfoAlreadySent = false;
    private SerializableLatLng hotSpotLoc;
    private HotSpotBaseInfo hotSpotBaseInfo;
    private boolean isDataNeeded = false;

    public ChosenPhysicalHotSpotModel(Context context) {
        this.context = context;
        this.userPassword = null;
    }

    @Override
    public DistanceToHotSpot getDistanceToHotSpot() {
        // Distance is not tracked here, so callers always get null.
        return null;
    }

    @Override
    public boolean isDataNeeded() {
        return isDataNeeded;
    }

    @Override
    public HotSpotStatus getHotSpotStatus() {
        return hotSpotStatus;
    }

    /**
     * The SSID, title and address setters ignore null, which leaves the earlier value in place and
     * fires no event.
     */
    private void setSSID(String s) {
        if (s == null)
            return;
        SSID = s;
        super.onModelChanged(new ModelEvent<>(ChosenHSModelProperty.SSID, SSID));
    }

    private void setVenueTitle(String s) {
        if (s == null)
            return;
        super.onModelChanged(new ModelEvent<>(ChosenHSModelProperty.VENUE_TITLE, s));
    }

    @Override
    public HotSpotBaseInfo getHotSpotBaseInfo() {
        return hotSpotBaseInfo;
    }

    private void setAddress(String s) {
        if (s == null)
            return;
        super.onModelChanged(new ModelEvent<>(ChosenHSModelProperty.ADDRESS, s));
    }

    /**
     * A missing venue type is still published, as OTHERS, so listeners always get a venue type
     * after loading.
     */
    private void setVenueType(VenueType venueType) {
        if (venueType == null) {
            venueType = VenueType.OTHERS;
        }
        super.onModelChanged(new ModelEvent<>(ChosenHSModelProperty.VENUE_TYPE, venueType));
    }

    /**
     * The field is overwritten even with null, but only a non-null value is published.
     */
    private void setViewedHotSpot(HotSpotBaseInfo hotSpotBaseInfo) {
        this.hotSpotBaseInfo = hotSpotBaseInfo;
        if (hotSpotBaseInfo == null)
            return;
        super.onModelChanged(new ModelEvent<>(ChosenHSModelProperty.VIEWED_HOTSPOT, hotSpotBaseInfo));
    }

    private void setConnectData(PhysicalHotSpotConnectData physicalHotSpotConnectData) {
        super.onModelChanged(new ModelEvent<>(ChosenHSModelProperty.PHYSICAL_HOTSPOT_CONNECT_DATA,
                physicalHotSpotConnectData));
    }

    private void setWifiConnectionStatus(WifiConnectionStatus wifiConnectionStatus) {
        this.wifiConnectionStatus = wifiConnectionStatus;
        super.onModelChanged(new ModelEvent<>(ChosenHSModelProperty.WIFI_CONNECTION_STATUS,
                this.wifiConnectionStatus));
    }

    private void setNeedUserPassword(String SSID) {
        super.onModelChanged(new ModelEvent<>(ChosenHSModelProperty.NEED_USER_PASSWORD, SSID));
    }

    private void setNeedDisconnectWifiNetwork() {
        super.onModelChanged(new ModelEvent<>(ChosenHSModelProperty.NEED_DISCONNECT_WIFI_NETWORK, null));
    }

    private void setHotSpotNewPasswordInfo(HotSpotNewPasswordInfo hotSpotNewPasswordInfo) {
        super.onModelChanged(new ModelEvent<>(ChosenHSModelProperty.NEW_HOTSPOT_PASSWORD, hotSpotNewPasswordInfo));
    }

    private void setHotSpotToAddInfo(HotSpotToAddInfo hotSpotToAddInfo) {
        super.onModelChanged(new ModelEvent<>(ChosenHSModelProperty.NEW_HOTSPOT, hotSpotToAddInfo));
    }

    /**
     * False only clears the flag quietly. True also publishes an event, so listeners hear only
     * about missing data.
     */
    private void setThereAreNoActualHotSpotData(boolean thereAreNoActualHotSpotData) {
        this.isDataNeeded = thereAreNoActualHotSpotData;
        if (thereAreNoActualHotSpotData) {
            super.onModelChanged(new ModelEvent<>(ChosenHSModelProperty.THERE_ARE_NO_ACTUAL_HOTSPOT_DATA, null));
        }
    }

    @Override
    public void updateWifiConnectionStatusAsync(String SSID, WifiConnectionStatus wifiConnectionStatus) {
        threadPoolSingle.execute(() -> {
            // Before an SSID is loaded, status reports are dropped rather than kept for later.
            if (this.SSID == null) {
                return;
            }
            // Strip surrounding quotes that Android adds to SSIDs
            String currentSSID = SSID;
            if (currentSSID != null) {
                currentSSID = currentSSID.replaceAll("^\"|\"$", "");
            }
            //Update status and push event
            setWifiConnectionStatus(wifiConnectionStatus);

            //Is event for this model?
            if (currentSSID == null ||
                    !this.SSID.equals(currentSSID) ||
                    !wifiConnectionStatus.equals(WifiConnectionStatus.CONNECTED)) {
                // The status is published for any network, but the steps below run only when this
                // SSID is now connected. For example, CONNECTED to another SSID, or DISCONNECTED
                // from this one, stops here.
                return;
            }

            // A stored hotspot joined with a typed password yields a new-password record for
            // hotSpotDbId. This check comes before the add-hotspot path.
            if (notEmpty(this.userPassword) && notEmpty(this.hotSpotDbId) &&
                    !isHotSpotNewPasswordInfoAlreadySent) {
                isHotSpotNewPasswordInfoAlreadySent = true;
                final HotSpotNewPasswordInfo hotSpotNewPasswordInfo = new HotSpotNewPasswordInfo();
                hotSpotNewPasswordInfo.hotSpotId = hotSpotDbId;
                hotSpotNewPasswordInfo.password = userPassword;
                setHotSpotNewPasswordInfo(hotSpotNewPasswordInfo);
                return;
            }

            // hotSpotStatus is non-null here, because SSID is only set by the loading task, which
            // defaults the status first. An unstored hotspot is offered for adding when it is open
            // or has a typed password and its location is known.
            if (!notEmpty(this.hotSpotDbId) && (hotSpotStatus.equals(HotSpotStatus.OPEN) ||
                    notEmpty(this.userPassword)) && !isHotSpotToAddInfoAlreadySent && hotSpotLoc != null) {
                isHotSpotToAddInfoAlreadySent = true;
                final HotSpotToAddInfo hotSpotToAddInfo = new HotSpotToAddInfo();
                hotSpotToAddInfo.lat = hotSpotLoc.lat;
                hotSpotToAddInfo.lng = hotSpotLoc.lon;
                hotSpotToAddInfo.ssid = this.SSID;
                hotSpotToAddInfo.password = userPassword;
                try {
                    // Asks for up to five addresses at the hotspot location and lets
                    // GeocoderExtensions build one string. This blocking lookup delays later
                    // queued tasks, and an IOException leaves an empty address instead of stopping
                    // the add.
                    List<Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(hotSpotLoc.lat, hotSpotLoc.lon, 5);
                    hotSpotToAddInfo.address = GeocoderExtensions.getAddress(addresses);
                } catch (IOException e) {
                    hotSpotToAddInfo.address = "";
                }
                // With no venue data for a new hotspot, the SSID serves as title and OTHERS as
                // type.
                hotSpotToAddInfo.venueTitle = this.SSID;
                hotSpotToAddInfo.venueType = VenueType.OTHERS;
                setHotSpotToAddInfo(hotSpotToAddInfo);
                return;
            }
        });
    }

    /**
     * Treats null and "" alike, while a whitespace-only string counts as not empty.
     */
    private boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    @Override
    public void clearPassword() {
        // After clearing, the next connect falls back to stored passwords, or asks again for
        // UNKNOWN_PASSWORD hotspots.
        this.userPassword = null;
    }

    /**
     * Stores the typed password for later connect and status tasks, and publishes connect data
     * that tries only that password.
     */
    public void tryConnectWithUserPasswordAsync(String password) {
        threadPoolSingle.execute(() -> {
            // Before hotspot info is loaded there is nothing to connect to, so the password is not
            // even stored.
            if (SSID == null)
                return;

            this.userPassword = password;
            List<String> passwords = new ArrayList<>();
            passwords.add(this.userPassword);

            //Create ConnectData and push event
            PhysicalHotSpotConnectData physicalHotSpotConnectData = new PhysicalHotSpotConnectData();
            physicalHotSpotConnectData.SSID = SSID;
            physicalHotSpotConnectData.passwords = passwords;
            physicalHotSpotConnectData.securityType = securityType;
            setConnectData(physicalHotSpotConnectData);
        });
    }

    public void setPhysicalHotSpotInfoAsync(PhysicalHotSpotBundleData physicalHotSpotBundleData) {
        // Cleared on the caller's thread, so isDataNeeded reads false at once, before the queued
        // load decides whether data is needed again.
        setThereAreNoActualHotSpotData(false);

        threadPoolSingle.execute(() -> {
            this.hotSpotDbId = physicalHotSpotBundleData.hotSpotDbId;
            this.hotSpotLoc = physicalHotSpotBundleData.serializableLatLng;
            this.hotSpotStatus = physicalHotSpotBundleData.physicalHotSpotStatus;
            // A missing status counts as UNKNOWN_PASSWORD, which also flags that data is needed
            // and prompts for a password on connect.
            if (this.hotSpotStatus == null) {
                this.hotSpotStatus = HotSpotStatus.UNKNOWN_PASSWORD;
            }
            passwords = physicalHotSpotBundleData.passwords;
            this.securityType = physicalHotSpotBundleData.securityType;
            setSSID(physicalHotSpotBundleData.SSID);
            setVenueTitle(physicalHotSpotBundleData.venueTitle);
            setAddress(physicalHotSpotBundleData.address);
            setVenueType(physicalHotSpotBundleData.venueType);

            if (this.hotSpotLoc != null) {
                // The viewed hotspot carries an empty id string and is published only when a
                // location was given.
                setViewedHotSpot(new HotSpotBaseInfo("", hotSpotStatus,
                        hotSpotLoc.lat, hotSpotLoc.lon));
            }

            if (this.hotSpotStatus != null &&
                    this.hotSpotStatus == HotSpotStatus.UNKNOWN_PASSWORD) {
                setThereAreNoActualHotSpotData(true);
            }
        });
    }

    @Override
    public void beginWifiConnectivityActionAsync(boolean considerConnected) {
        threadPoolSingle.execute(() -> {
            //Set need pass dialog if necessary
            if ((!considerConnected ||
                    !wifiConnectionStatus.equals(WifiConnectionStatus.CONNECTED)) &&
                    hotSpotStatus != null &&
                    hotSpotStatus == HotSpotStatus.UNKNOWN_PASSWORD &&
                    userPassword == null) {
                // Asks for a password when the hotspot's password is unknown and none was typed.
                // If considerConnected is true and the device is already connected, it skips the
                // prompt and goes on to disconnect.
                setNeedUserPassword(SSID);
                return;
            }

            //Set (dis)connect
            if (wifiConnectionStatus.equals(WifiConnectionStatus.CONNECTED)) {
                // When already connected, the action becomes a disconnect request.
                setNeedDisconnectWifiNetwork();
            } else {
                PhysicalHotSpotConnectData physicalHotSpotConnectData = new PhysicalHotSpotConnectData();
                physicalHotSpotConnectData.SSID = SSID;
                // For example, with stored passwords [a, b] and no typed password both are sent,
                // but after the user types c only [c] is sent.
                if (userPassword == null) {
                    physicalHotSpotConnectData.passwords = passwords;
                } else {
                    List<String> passwords = new ArrayList<>();
                    passwords.add(userPassword);
                    physicalHotSpotConnectData.passwords = passwords;
                }
                physicalHotSpotConnectData.securityType = securityType;
                setConnectData(physicalHotSpotConnectData);
            }
        });
    }

    @Override
    public void cancelConnectivityActionAsync() {
        // Runs on the caller's thread rather than the worker, so listeners get the disconnect
        // request without waiting for queued tasks.
        setNeedDisconnectWifiNetwork();
    }

}
