/*
 * Holds the state of one chosen hotspot and turns inputs from the UI, location, scans and Wi-Fi
 * status into ModelChanged events. Each public Async method queues its work on a single-thread
 * executor, so tasks run one at a time in call order and the fields are written on that thread.
 * setChosenMapHotSpotDataAsync must come first: the location, connect and vote paths rely on
 * hotSpot, SSID and passwords it sets. A connect request publishes connect data, or asks for a
 * network, a password or a disconnect; later status updates for the same SSID publish votes or a
 * new password for the server.
 */
package com.dalvivia.elvavan.model.models;

import android.location.Location;
import android.net.wifi.ScanResult;

import com.dalvivia.elvavan.model.ApplicationConstants;
import com.dalvivia.elvavan.model.api.WifiApi;
import com.dalvivia.elvavan.model.enums.ChosenHSModelProperty;
import com.dalvivia.elvavan.model.enums.DistanceToHotSpot;
import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.enums.VoteType;
import com.dalvivia.elvavan.model.enums.WifiConnectionStatus;
import com.dalvivia.elvavan.model.events.ModelEvent;
import com.dalvivia.elvavan.model.pojo.HotSpotBaseInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotDetailedInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotNewPasswordInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotNewSSIDInfo;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotConnectData;
import com.dalvivia.elvavan.model.pojo.SerializableLatLng;
import com.dalvivia.elvavan.model.pojo.VoteData;
import com.dalvivia.elvavan.model.utils.HotSpotDetailedInfoPasswordsCollector;
import com.dalvivia.elvavan.model.utils.WifiManagerExtensions;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State for one hotspot chosen on the map or in the nearest list. Queued work runs on one
 * background thread in call order, so ModelChanged listeners are called from that thread.
 */
final public class ChosenMapHotSpotModel extends AbstractModel<ChosenHSModelProperty, Object>
        implements IChosenPointModel {

    /**
     * The one worker thread that serializes all queued tasks of this model.
     */
    private final ExecutorService threadPoolSingle = Executors.newSingleThreadExecutor();
    private HotSpotDetailedInfo hotSpot;
    private HotSpotStatus hotSpotStatus;
    private String SSID;
    private String securityType;
    /**
     * Stored passwords gathered from the chosen record; tried when the user has typed none.
     */
    private List<String> passwords;
    /**
     * A password typed by the user; while set it replaces the stored passwords in connect
     * attempts.
     */
    private String userPassword;
    private WifiConnectionStatus wifiConnectionStatus = WifiConnectionStatus.DISCONNECTED;
    private DistanceToHotSpot distanceToHotSpot = DistanceToHotSpot.UNKNOWN;
    /**
     * Set true only for a hotspot with UNKNOWN_PASSWORD; nothing shown here sets it back to false.
     */
    private boolean isDataNeeded = false;
    /**
     * Keeps NEW_HOTSPOT_PASSWORD to one publication per model.
     */
    private boolean isHotSpotNewPasswordInfoAlreadySent = false;
    /**
     * Keeps the PASSWORD_WORKED vote to one publication per model.
     */
    private boolean isVoteAlreadySent = false;
    /**
     * Set by a cancel and cleared at the start of each new connect attempt, so a cancelled
     * attempt's FAILED status triggers no vote.
     */
    private boolean isConnectionCancelled = false;

    @Override
    public DistanceToHotSpot getDistanceToHotSpot() {
        return distanceToHotSpot;
    }

    @Override
    public boolean isDataNeeded() {
        return isDataNeeded;
    }

    @Override
    public HotSpotStatus getHotSpotStatus() {
        return hotSpotStatus;
    }

    @Override
    public HotSpotBaseInfo getHotSpotBaseInfo() {
        return hotSpot;
    }

    private void publish(ChosenHSModelProperty property, Object value) {
        // Every event goes out through AbstractModel's listeners on the worker thread.
        super.onModelChanged(new ModelEvent<>(property, value));
    }

    /**
     * With needDownload the full record is fetched by id; the given one stays when that fails.
     */
    public void setChosenMapHotSpotDataAsync(HotSpotDetailedInfo info, boolean needDownload) {
        threadPoolSingle.execute(() -> {
            HotSpotDetailedInfo chosen = info;
            if (needDownload) {
                // The one-id list asks the server for a single record.
                Map<String, HotSpotDetailedInfo> downloaded =
                        WifiApi.getHotSpotsDetailedInfo(Collections.singletonList(info.getId()));
                // A failed download, or an answer without this id, leaves the passed record in
                // use.
                if (downloaded != null && downloaded.get(info.getId()) != null) {
                    chosen = downloaded.get(info.getId());
                }
            }
            hotSpot = chosen;
            hotSpotStatus = chosen.getStatus();
            SSID = chosen.getSSID();
            // Passwords are recomputed for each chosen record, so none carry over from a previous
            // hotspot.
            passwords = HotSpotDetailedInfoPasswordsCollector.getAllPasswords(chosen, null);

            publish(ChosenHSModelProperty.HOTSPOT_STATUS, hotSpotStatus);
            // An empty or null SSID is not published; the UI then learns of the SSID only when the
            // user picks a network.
            if (SSID != null && !SSID.isEmpty()) {
                publish(ChosenHSModelProperty.SSID, SSID);
            }
            if (chosen.getVenueTitle() != null) {
                publish(ChosenHSModelProperty.VENUE_TITLE, chosen.getVenueTitle());
            }
            if (chosen.getAddress() != null) {
                publish(ChosenHSModelProperty.ADDRESS, chosen.getAddress());
            }
            // A record without a venue type is shown as OTHERS.
            publish(ChosenHSModelProperty.VENUE_TYPE,
                    chosen.getVenueType() == null ? VenueType.OTHERS : chosen.getVenueType());
            publish(ChosenHSModelProperty.VIEWED_HOTSPOT, chosen);

            // Only a hotspot whose password is unknown asks the UI for more data.
            if (hotSpotStatus == HotSpotStatus.UNKNOWN_PASSWORD) {
                isDataNeeded = true;
                publish(ChosenHSModelProperty.THERE_ARE_NO_ACTUAL_HOTSPOT_DATA, null);
            }
        });
    }

    public void updateLocationAsync(Location location) {
        threadPoolSingle.execute(() -> {
            // Location updates before a hotspot is chosen are dropped, not replayed later.
            if (hotSpot == null) {
                return;
            }
            double distanceKm = SerializableLatLng.calculateDistanceInKm(
                    new SerializableLatLng(location), new SerializableLatLng(hotSpot));
            publish(ChosenHSModelProperty.DISTANCE_KM, distanceKm);

            // The bound is inclusive: a distance exactly equal to
            // MIN_DISTANCE_TO_HOTSPOT_FOR_CONNECT_KM counts as NEAR_THE_TARGET.
            distanceToHotSpot = distanceKm <= ApplicationConstants.MIN_DISTANCE_TO_HOTSPOT_FOR_CONNECT_KM
                    ? DistanceToHotSpot.NEAR_THE_TARGET : DistanceToHotSpot.FAR_AWAY_FROM_TARGET;
            publish(ChosenHSModelProperty.DISTANCE_TO_HOTSPOT, distanceToHotSpot);
        });
    }

    /**
     * The security type of this hotspot's network comes from the scan result with its SSID.
     */
    public void updateAvailablePhysicalHotSpotsAsync(List<ScanResult> scanResults) {
        threadPoolSingle.execute(() -> {
            // Scans before an SSID is known are ignored.
            if (scanResults == null || SSID == null) {
                return;
            }
            for (ScanResult scanResult : scanResults) {
                // The first result with the same SSID wins; with no match the previous
                // securityType stays.
                if (SSID.equals(scanResult.SSID)) {
                    securityType = WifiManagerExtensions.getScanResultSecurity(scanResult);
                    return;
                }
            }
        });
    }

    @Override
    public void beginWifiConnectivityActionAsync(boolean considerConnected) {
        threadPoolSingle.execute(() -> beginWifiConnectivityAction(considerConnected));
    }

    private void beginWifiConnectivityAction(boolean considerConnected) {
        // The checks run in a fixed order: an existing connection first asks for a disconnect,
        // then a missing SSID asks for a network, then a secured hotspot with nothing to try asks
        // for a password.
        if (considerConnected && wifiConnectionStatus == WifiConnectionStatus.CONNECTED) {
            publish(ChosenHSModelProperty.NEED_DISCONNECT_WIFI_NETWORK, null);
            return;
        }
        if (SSID == null || SSID.isEmpty()) {
            publish(ChosenHSModelProperty.NEED_USER_PHYSICAL_HOTSPOT, null);
            return;
        }
        boolean hasStoredPasswords = passwords != null && !passwords.isEmpty();
        // Example: status KNOWN_PASSWORD, passwords ["a","b"], no typed password passes all checks
        // and publishes ["a","b"]; the same hotspot with no passwords asks for one instead.
        if (hotSpotStatus != HotSpotStatus.OPEN && !hasStoredPasswords && userPassword == null) {
            publish(ChosenHSModelProperty.NEED_USER_PASSWORD, SSID);
            return;
        }
        // For an OPEN hotspot with no stored passwords the list passed may be empty or null.
        publishConnectData(userPassword == null ? passwords : Collections.singletonList(userPassword));
    }

    private void publishConnectData(List<String> connectPasswords) {
        // Each new attempt clears an earlier cancel before its connect data goes out.
        isConnectionCancelled = false;
        PhysicalHotSpotConnectData connectData = new PhysicalHotSpotConnectData();
        connectData.SSID = SSID;
        connectData.securityType = securityType;
        connectData.passwords = connectPasswords;
        publish(ChosenHSModelProperty.PHYSICAL_HOTSPOT_CONNECT_DATA, connectData);
    }

    /**
     * The network the user picked for a hotspot without SSID: its SSID goes to the server, then
     * the connection starts as after a connect click.
     */
    public void setUserPhysicalHotSpotAsync(PhysicalHotSpot physicalHotSpot) {
        threadPoolSingle.execute(() -> {
            SSID = physicalHotSpot.getSSID();
            securityType = physicalHotSpot.getSecurityType();
            publish(ChosenHSModelProperty.SSID, SSID);

            HotSpotNewSSIDInfo newSSIDInfo = new HotSpotNewSSIDInfo();
            // Without a chosen hotspot the SSID update carries a null id.
            newSSIDInfo.hotSpotId = hotSpot == null ? null : hotSpot.getId();
            newSSIDInfo.SSID = SSID;
            publish(ChosenHSModelProperty.NEW_SSID_DATA, newSSIDInfo);

            // considerConnected is false, so the disconnect check is skipped and the connect
            // checks run directly.
            beginWifiConnectivityAction(false);
        });
    }

    public void setUserPasswordAsync(String password) {
        threadPoolSingle.execute(() -> {
            // Stored so that a later CONNECTED status for this SSID sends it to the server.
            userPassword = password;
            publishConnectData(Collections.singletonList(password));
        });
    }

    @Override
    public void clearPassword() {
        // Runs at once on the caller's thread, not through the queue, so it is not ordered with
        // tasks already queued.
        userPassword = null;
    }

    /**
     * On this hotspot's network: a typed password that worked goes to the server once, stored
     * passwords get one vote that they worked, or, failing, a vote that they failed and a request
     * for the user's password. An attempt that the user cancelled is no failed password.
     */
    @Override
    public void updateWifiConnectionStatusAsync(String SSID, WifiConnectionStatus status) {
        threadPoolSingle.execute(() -> {
            // Quotes at both ends are stripped: a reported "\"Cafe\"" becomes "Cafe" for the
            // comparison.
            String currentSSID = SSID == null ? null : SSID.replaceAll("^\"|\"$", "");
            wifiConnectionStatus = status;
            // The status is stored and published for any network, before the SSID check.
            publish(ChosenHSModelProperty.WIFI_CONNECTION_STATUS, status);

            if (this.SSID == null || !this.SSID.equals(currentSSID)) {
                return;
            }
            // True only when the attempt could have used stored passwords, that is, no typed
            // password and a non-empty stored list.
            boolean usedStoredPasswords = userPassword == null && passwords != null && !passwords.isEmpty();

            if (status == WifiConnectionStatus.CONNECTED) {
                // A typed password takes precedence over a vote; hotSpot must be set to name the
                // record.
                if (userPassword != null && !userPassword.isEmpty() && hotSpot != null
                        && !isHotSpotNewPasswordInfoAlreadySent) {
                    isHotSpotNewPasswordInfoAlreadySent = true;
                    HotSpotNewPasswordInfo newPasswordInfo = new HotSpotNewPasswordInfo();
                    newPasswordInfo.hotSpotId = hotSpot.getId();
                    newPasswordInfo.password = userPassword;
                    publish(ChosenHSModelProperty.NEW_HOTSPOT_PASSWORD, newPasswordInfo);
                } else if (usedStoredPasswords && !isVoteAlreadySent) {
                    isVoteAlreadySent = true;
                    publish(ChosenHSModelProperty.VOTE_DATA, vote(VoteType.PASSWORD_WORKED));
                }
            } else if (status == WifiConnectionStatus.FAILED && usedStoredPasswords && !isConnectionCancelled) {
                publish(ChosenHSModelProperty.VOTE_DATA, vote(VoteType.PASSWORD_FAILED));
                publish(ChosenHSModelProperty.NEED_USER_PASSWORD, this.SSID);
            }
        });
    }

    private List<VoteData> vote(VoteType voteType) {
        VoteData vote = new VoteData();
        // hotSpot is non-null here because passwords is only set right after it.
        vote.hotSpotDbId = hotSpot.getId();
        vote.voteType = voteType;
        return Collections.singletonList(vote);
    }

    @Override
    public void cancelConnectivityActionAsync() {
        threadPoolSingle.execute(() -> {
            // Marks the running attempt as cancelled before asking the UI to drop the network.
            isConnectionCancelled = true;
            publish(ChosenHSModelProperty.NEED_DISCONNECT_WIFI_NETWORK, null);
        });
    }
}
