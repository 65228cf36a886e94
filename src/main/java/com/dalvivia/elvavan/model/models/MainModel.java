/*
 * Holds the app's hotspot state and runs all of its work on a cached thread pool, with each task
 * locking syncObj around the shared fields and publishing changes as ModelEvents through
 * AbstractModel.onModelChanged. One path loads hotspots for a map position: a base-info request
 * within a 100 km radius, then grouping and filtering into the viewed map, then a bulk download of
 * detailed records that is saved through HotSpotDetailedInfoDao. A second path drives
 * auto-connect: location and scan updates rebuild a list of physical hotspots, and tryAutoConnect
 * starts walking that list. beginNewWifiConnectivityAttempt publishes connect data for one entry
 * at a time, and a reported FAILED status moves on to the next entry while the action is still
 * wanted, until CONNECTED or the end of the list. The constructor queues restoreModel, which loads
 * the saved records only when there is no internet connection.
 */
package com.dalvivia.elvavan.model.models;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dalvivia.elvavan.model.api.WifiApi;
import com.dalvivia.elvavan.model.dao.HotSpotDetailedInfoDao;
import com.dalvivia.elvavan.model.enums.HotSpotFilter;
import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.MainModelProperty;
import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.enums.WifiConnectionStatus;
import com.dalvivia.elvavan.model.events.ModelEvent;
import com.dalvivia.elvavan.model.pojo.ChosenHotSpotDetailedInfo;
import com.dalvivia.elvavan.model.pojo.GroupedHotSpotBaseInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotBaseInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotDetailedInfo;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotBundleData;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotConnectData;
import com.dalvivia.elvavan.model.pojo.SerializableLatLng;
import com.dalvivia.elvavan.model.utils.Analytics;
import com.dalvivia.elvavan.model.utils.HotSpotDetailedInfoPasswordsCollector;
import com.dalvivia.elvavan.model.utils.HotSpotDetailedInfoSearcher;
import com.dalvivia.elvavan.model.utils.HttpUtils;
import com.dalvivia.elvavan.model.utils.PhysicalHotSpotsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MainModel extends AbstractModel<MainModelProperty, Object> {

    /**
     * Serves as both the request radius sent to WifiApi and the distance a new position must move
     * from the last request point before another request is made.
     */
    private static final int NEIGHBOURS_HOT_SPOTS_REQUEST_RADIUS_KM = 100;

    /**
     * Guards every mutable field below. Java intrinsic locks are reentrant, so locked methods that
     * call other locked methods, such as filterHotSpotsAsync calling updateViewedHotSpots, do not
     * deadlock.
     */
    private final Object syncObj = new Object();

    /**
     * The map last published as VIEWED_HOTSPOTS, chosen by hotSpotFilter.
     * getChosenHotSpotDetailedInfoAsync falls back to it when no detailed record exists.
     */
    private Map<String, HotSpotBaseInfo> viewedHotSpotsInfo;

    /**
     * Set only from a successful request or from restoreModel. It is never set back to null, so a
     * non-null check stays true in later lock blocks.
     */
    private GroupedHotSpotBaseInfo groupedHotSpotBaseInfo;

    /**
     * The point of the last request that was started. Null forces the next request. It is set
     * before the network call, so nearby calls are denied while that call is in flight.
     */
    private SerializableLatLng latestRequestCoordinate = null;
    /**
     * Detailed records for the area around the last device location. They are used to find
     * passwords by SSID and to build physical hotspots. A failed lookup keeps the previous map.
     */
    private Map<String, HotSpotDetailedInfo> nearestMapHotSpots;

    /**
     * Every async method queues its work here. A cached pool can run tasks at the same time, so
     * the order in which methods are called is not the order in which their tasks run.
     */
    private ExecutorService threadPoolCached = Executors.newCachedThreadPool();

    private List<ScanResult> latestScanResults;

    /**
     * The candidate list that checkedPhysicalHotSpotIndex walks during an attempt. It is not
     * replaced while isConnectionInProcess is true, so the index stays valid.
     */
    private List<PhysicalHotSpot> availablePhysicalHotSpots;

    private WifiConnectionStatus wifiConnectionStatus;

    /**
     * Updated on each location update outside an attempt. It gives the default position for the
     * connected bundle.
     */
    private SerializableLatLng lastKnownLocation;

    private Context context = null;

    /**
     * Keyed by hotspot db id, as the lookup in getChosenHotSpotDetailedInfoAsync shows. It comes
     * from the bulk download or from restoreModel and is written out by saveModel.
     */
    private Map<String, HotSpotDetailedInfo> hotSpotsDetailedInfo;

    private HotSpotFilter hotSpotFilter = HotSpotFilter.ALL;


    /**
     * When false, a FAILED status ends the running attempt instead of trying the next hotspot. It
     * is cleared on cancel or when auto-connect is switched off, and resetConnectionAuxData sets
     * it back to true.
     */
    private boolean isConnectivityActionNeeded = true;
    //TODO: put all these into a component class maybe
    private boolean isConnectionInProcess;
    private boolean isAutoConnectingEnabled = false;
    /**
     * Index of the last hotspot tried. A value of -1 means none yet, so the first increment in
     * beginNewWifiConnectivityAttempt gives 0.
     */
    private int checkedPhysicalHotSpotIndex = -1;

    /**
     * Set after the first request task that passes the distance check has finished, whether or not
     * its request succeeded.
     */
    private boolean atLeastOnceUpdate = false;


    public MainModel(Context context) {

        isConnectionInProcess = false;
        wifiConnectionStatus = WifiConnectionStatus.DISCONNECTED;

        this.context = context;

        //load model
        threadPoolCached.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (syncObj) {
                    // Runs under the lock, so tasks queued after construction wait for the restore
                    // if it takes syncObj first.
                    restoreModel();
                }
            }
        });
    }

    private void setViewedHotSpotsInfo(Map<String, HotSpotBaseInfo> hotSpotsInfo){
        synchronized (syncObj) {
            viewedHotSpotsInfo = hotSpotsInfo;
            // Publishes the same map reference that was just stored.
            super.onModelChanged(new ModelEvent<Object>(
                    MainModelProperty.VIEWED_HOTSPOTS,
                    viewedHotSpotsInfo));
        }
    }

    private void setChosenHotSpotDetailedInfo(ChosenHotSpotDetailedInfo chosenHotSpotInfo) {
        synchronized (syncObj) {
            // Publishes without storing anything, so the chosen info lives only in the event.
            super.onModelChanged(new ModelEvent<Object>(
                    MainModelProperty.CHOSEN_HOTSPOT_DETAILED_INFO,
                    chosenHotSpotInfo));
        }
    }

    /**
     * Takes no lock itself. It is only called from inside a syncObj block, as are the other
     * setters without a lock below.
     */
    private void setWifiConnectionStatus(WifiConnectionStatus status){
        wifiConnectionStatus = status;
        super.onModelChanged(new ModelEvent<Object>(
                MainModelProperty.WIFI_CONNECTION_STATUS,
                wifiConnectionStatus));
    }

    private void setConnectData(PhysicalHotSpotConnectData connectData) {
        super.onModelChanged(new ModelEvent<Object>(
                MainModelProperty.PHYSICAL_HOTSPOT_CONNECT_DATA,
                connectData));
    }

    private void setConnectedPhysicalHotSpotBundleData(PhysicalHotSpotBundleData connectedPhysicalHotSpotBundleData) {
        super.onModelChanged(new ModelEvent<Object>(
                MainModelProperty.CONNECTED_PHYSICAL_HOTSPOT_BUNDLE_DATA,
                connectedPhysicalHotSpotBundleData));
    }

    private void setThereAreNoActualHotSpotData() {
        // The event carries a null value and works only as a signal that no candidate could be
        // tried.
        super.onModelChanged(new ModelEvent<Object>(
                MainModelProperty.THERE_ARE_NO_ACTUAL_HOTSPOT_DATA,
                null));
    }

    /**
     * Stores the flag before publishing, so tryAutoConnect sees the new value as soon as the lock
     * is released.
     */
    private void setIsAutoConnectingEnabled(boolean isAutoConnectingEnabled) {
        this.isAutoConnectingEnabled = isAutoConnectingEnabled;
        super.onModelChanged(new ModelEvent<Object>(
                MainModelProperty.AUTOCONNECT_ACTION,
                this.isAutoConnectingEnabled));
    }

    public void getChosenHotSpotDetailedInfoAsync(final String hotSpotDbId) {
        threadPoolCached.execute(() -> {

            synchronized (syncObj) {

                ChosenHotSpotDetailedInfo chosenHotSpotDetailedInfo = new ChosenHotSpotDetailedInfo();

                // A cached detailed record wins and needs no further download. Otherwise the base
                // info from the viewed map is wrapped and flagged for an additional download. If
                // neither map is loaded, no event is sent.
                if (hotSpotsDetailedInfo != null) {

                    HotSpotDetailedInfo hotSpotDetailedInfo = hotSpotsDetailedInfo.get(hotSpotDbId);

                    if (hotSpotDetailedInfo != null) {
                        chosenHotSpotDetailedInfo.hotSpotDetailedInfo = hotSpotDetailedInfo;
                        chosenHotSpotDetailedInfo.isNeedToDownloadAdditionalData = false;
                        setChosenHotSpotDetailedInfo(chosenHotSpotDetailedInfo);
                        return;
                    }
                }

                if (viewedHotSpotsInfo != null) {
                    chosenHotSpotDetailedInfo.hotSpotDetailedInfo =
                            new HotSpotDetailedInfo(viewedHotSpotsInfo.get(hotSpotDbId));
                    chosenHotSpotDetailedInfo.isNeedToDownloadAdditionalData = true;
                    setChosenHotSpotDetailedInfo(chosenHotSpotDetailedInfo);
                }
            }
        });
    }

    public void filterHotSpotsAsync(final HotSpotFilter newHotSpotFilter) {
        threadPoolCached.execute(() -> {

            synchronized (syncObj) {
                // Choosing the current filter again publishes nothing. newHotSpotFilter must not
                // be null.
                if (newHotSpotFilter.equals(hotSpotFilter))
                    return;
                hotSpotFilter = newHotSpotFilter;
                updateViewedHotSpots();
            }
        });
    }

    public void forceGetHotSpotsBaseInfoAsync(LatLng position){
        // Clearing the last request point makes isNewHotSpotsRequestNeeded return true in the
        // queued task, unless another request sets a point first.
        latestRequestCoordinate = null;
        getHotSpotsBaseInfoAsync(position);
    }

    public boolean isAtLeastOnceUpdate(){
        return atLeastOnceUpdate;
    }

    public void getHotSpotsBaseInfoAsync(LatLng position){

        // The coordinates are copied now, so the task does not read the LatLng later.
        final double latitude = position.latitude;
        final double longitude = position.longitude;

        threadPoolCached.execute(() -> {

            // The check and the network call run outside the lock, so other tasks are not blocked
            // by slow requests.
            if (isNewHotSpotsRequestNeeded(latitude, longitude)) {

                synchronized (syncObj) {
                    latestRequestCoordinate = new SerializableLatLng((float) latitude, (float) longitude);
                }

                final GroupedHotSpotBaseInfo groupedHotSpotBaseInfo =
                        WifiApi.getHotSpotsLocations((float) latitude,
                                (float) longitude, NEIGHBOURS_HOT_SPOTS_REQUEST_RADIUS_KM);

                if (groupedHotSpotBaseInfo != null) {
                    synchronized (syncObj) {
                        Log.e("DEBUG", "found " + (groupedHotSpotBaseInfo.getFreeHotSpotsInfo().size()
                                + groupedHotSpotBaseInfo.getKnownPasswordHotSpotsInfo().size()
                                + groupedHotSpotBaseInfo.getUnknownPasswordHotSpotsInfo().size()));

                        // Only a successful result replaces the grouping. A failed one keeps the
                        // previous data.
                        this.groupedHotSpotBaseInfo = groupedHotSpotBaseInfo;
                    }
                } else {
                    // A failed request must not deny the next requests nearby.
                    synchronized (syncObj) {
                        latestRequestCoordinate = null;
                    }
                }

                // Runs after failure too, republishing any earlier grouping. The detailed download
                // that follows is skipped when no grouping exists yet.
                updateViewedHotSpots();

                //TODO: again - dirty solution... put all this hats into service!
                getCachedHotSpotsDetailedInfo(latitude, longitude);

                // Set outside syncObj, after both downloads have returned.
                atLeastOnceUpdate = true;

            } else {
                Log.e("DEBUG", "deny");
            }
        });
    }

    private void getCachedHotSpotsDetailedInfo(double latitude, double longitude) {

        synchronized (syncObj) {

            // Because groupedHotSpotBaseInfo is never reset to null, it is still non-null in the
            // next lock block.
            if (groupedHotSpotBaseInfo == null)
                return;
        }

        List<String> hotSpotsToRequest = new ArrayList<>();

        synchronized (syncObj) {

            List<HotSpotBaseInfo> combinedHotSpots = new ArrayList<>();
            combinedHotSpots.addAll(groupedHotSpotBaseInfo.getFreeHotSpotsInfo().values());
            combinedHotSpots.addAll(groupedHotSpotBaseInfo.getKnownPasswordHotSpotsInfo().values());
            combinedHotSpots.addAll(groupedHotSpotBaseInfo.getUnknownPasswordHotSpotsInfo().values());

            final SerializableLatLng coordinate = new SerializableLatLng((float) latitude, (float) longitude);

            // Sorts by ascending distance from the request point, so a hotspot 2 km away is
            // requested before one 30 km away.
            Collections.sort(combinedHotSpots, (e1, e2) -> Double.compare(
                    SerializableLatLng.calculateDistanceInKm(coordinate, new SerializableLatLng(e1)),
                    SerializableLatLng.calculateDistanceInKm(coordinate, new SerializableLatLng(e2))));

            for(HotSpotBaseInfo hotSpot : combinedHotSpots) {
                hotSpotsToRequest.add(hotSpot.getId());
            }
        }

        if (hotSpotsToRequest.size() == 0) {
            return;
        }

        Log.e("DEBUG", "start requesting " + hotSpotsToRequest.size());

        // The network calls run outside the lock. If this first call returns null, nothing is
        // stored or saved.
        Map<String , HotSpotDetailedInfo> detailedInfo =
                WifiApi.getHotSpotsDetailedInfo(hotSpotsToRequest);

        if (detailedInfo != null) {


            // The same full list is requested again and merged with putAll, so entries with the
            // same id are overwritten by the later result.
            final Map<String , HotSpotDetailedInfo> another = WifiApi.getHotSpotsDetailedInfo(hotSpotsToRequest);

            if (another != null)
                detailedInfo.putAll(another);



            // Each pass drops the first 100 ids and requests the rest. With 250 ids the calls
            // carry 250, 250, 150 and then 50 ids, and the loop stops once 100 or fewer remain.
            while (hotSpotsToRequest.size() > 100) {
                hotSpotsToRequest = hotSpotsToRequest.subList(100, hotSpotsToRequest.size());
                final Map<String , HotSpotDetailedInfo> anotherHundred = WifiApi.getHotSpotsDetailedInfo(hotSpotsToRequest);

                if (anotherHundred != null)
                    detailedInfo.putAll(anotherHundred);

                Log.e("DEBUG", "another hundred");
            }

            synchronized (syncObj) {

                Log.e("DEBUG", "saving.. " + detailedInfo.size());
                // Replaces the whole detailed map rather than merging it, then persists it while
                // the lock is still held.
                hotSpotsDetailedInfo = detailedInfo;
                saveModel();
                Log.e("DEBUG", "completed");
            }

        }
    }

    private void updateViewedHotSpots() {

        synchronized (syncObj) {

            if (groupedHotSpotBaseInfo == null)
                return;

            Map<String, HotSpotBaseInfo> freeHotSpotsInfo = groupedHotSpotBaseInfo.getFreeHotSpotsInfo();

            Map<String, HotSpotBaseInfo> knownPasswordHotSpotsInfo =
                    groupedHotSpotBaseInfo.getKnownPasswordHotSpotsInfo();

            Map<String, HotSpotBaseInfo> unknownPasswordHotSpotsInfo =
                    groupedHotSpotBaseInfo.getUnknownPasswordHotSpotsInfo();

            // ALL merges the three groups into a new map. If an id appears in several groups,
            // unknown-password entries overwrite known-password ones, which overwrite free ones.
            // The other filters pass the getter's map without merging.
            switch (hotSpotFilter) {
                case ALL:
                    Map<String, HotSpotBaseInfo> allHotSpotsInfo = new HashMap<>();
                    allHotSpotsInfo.putAll(freeHotSpotsInfo);
                    allHotSpotsInfo.putAll(knownPasswordHotSpotsInfo);
                    allHotSpotsInfo.putAll(unknownPasswordHotSpotsInfo);
                    setViewedHotSpotsInfo(allHotSpotsInfo);
                    break;
                case FREE:
                    setViewedHotSpotsInfo(freeHotSpotsInfo);
                    break;
                case KNOWN:
                    setViewedHotSpotsInfo(knownPasswordHotSpotsInfo);
                    break;
                case UNKNOWN:
                    setViewedHotSpotsInfo(unknownPasswordHotSpotsInfo);
                    break;
            }
        }
    }

    private boolean isNewHotSpotsRequestNeeded(double currentLatitude, double currentLongitude) {
        synchronized (syncObj) {
            if (latestRequestCoordinate == null) {
                return true;
            }

            // The position is narrowed to float, as is the stored point. With the last request
            // point 40 km away the result is false; at 120 km it is true.
            SerializableLatLng currentPosition =
                    new SerializableLatLng((float) currentLatitude, (float) currentLongitude);

            // If position is far enough from the last request - request new hotspots
            return Math.abs(
                    SerializableLatLng.calculateDistanceInKm(currentPosition, latestRequestCoordinate)) >= NEIGHBOURS_HOT_SPOTS_REQUEST_RADIUS_KM;
        }
    }

    private Map<String, HotSpotDetailedInfo> getNearestMapHotSpots(float latitude, float longitude) {

        // Both calls are network requests made by the caller outside syncObj. The method returns
        // null when the location lookup fails.
        GroupedHotSpotBaseInfo nearestGroupedHotSpotBaseInfo =
                WifiApi.getNearestHotSpotsLocations(latitude, longitude);

        if (nearestGroupedHotSpotBaseInfo == null)
            return null;

        // A set drops ids that appear in more than one group before the detailed request.
        Set<String> hotSpotsToRequest = new HashSet<>();
        hotSpotsToRequest.addAll(nearestGroupedHotSpotBaseInfo.getFreeHotSpotsInfo().keySet());
        hotSpotsToRequest.addAll(nearestGroupedHotSpotBaseInfo.getKnownPasswordHotSpotsInfo().keySet());
        hotSpotsToRequest.addAll(nearestGroupedHotSpotBaseInfo.getUnknownPasswordHotSpotsInfo().keySet());

        return WifiApi.getHotSpotsDetailedInfo(hotSpotsToRequest);
    }

    private void resetConnectionAuxData() {

        // The index returns to -1 so that the next attempt starts at entry 0.
        // isConnectivityActionNeeded returns to true, so a cancel affects only the walk that was
        // running.
        synchronized (syncObj) {
            isConnectionInProcess = false;
            checkedPhysicalHotSpotIndex = -1;
            isConnectivityActionNeeded = true;
        }
    }

    private void tryAutoConnect() {
        synchronized (syncObj) {

            // No new walk starts while one is running, while Wi-Fi is connected, or while
            // auto-connect is off.
            if (isConnectionInProcess ||
                (wifiConnectionStatus != null &&
                wifiConnectionStatus == WifiConnectionStatus.CONNECTED) ||
                !isAutoConnectingEnabled) {

                return;
            }
            // Resetting must come before setting isConnectionInProcess, because the reset clears
            // that flag.
            resetConnectionAuxData();
            isConnectionInProcess = true;
            beginNewWifiConnectivityAttempt();
        }
    }

    public void cancelConnectivityActionAsync() {
        threadPoolCached.execute(() -> {

            synchronized (syncObj) {

                // Also disabling auto-connect stops tryAutoConnect from starting a new walk after
                // the current one ends.
                isConnectivityActionNeeded = false;

                setIsAutoConnectingEnabled(false);
            }
        });
    }

    public void updateWifiConnectionStatusAsync(final String SSID, final WifiConnectionStatus status) {
        threadPoolCached.execute(() -> {

            synchronized (syncObj) {

                // Every status is stored and published before the branch below, even when the
                // branch does nothing.
                setWifiConnectionStatus(status);

                switch (wifiConnectionStatus) {

                    case CONNECTED:

                        // A connection the model did not start produces no bundle.
                        if (!isConnectionInProcess) {
                            break;
                        }

                        // Strips one leading and one trailing double quote, so "\"Cafe\"" becomes
                        // "Cafe". SSID must not be null here.
                        String connectedSSID = SSID.replaceAll("^\"|\"$", "");

                        HotSpotDetailedInfo connectedHotSpotDetailedInfo =
                                HotSpotDetailedInfoSearcher.findHotSpotDetailedInfoBySSID(connectedSSID, nearestMapHotSpots);

                        PhysicalHotSpot connectedPhysicalHotSpot =
                                PhysicalHotSpotsUtils.findPhysicalHotSpot(
                                        connectedSSID, availablePhysicalHotSpots);

                        // Defaults come from the scan and the last device location. A matching
                        // detailed record overrides the position, status and venue fields, and
                        // gives the stored passwords.
                        PhysicalHotSpotBundleData physicalHotSpotBundleData = new PhysicalHotSpotBundleData();
                        physicalHotSpotBundleData.SSID = connectedSSID;
                        physicalHotSpotBundleData.securityType =
                                connectedPhysicalHotSpot == null ? null : connectedPhysicalHotSpot.getSecurityType();
                        physicalHotSpotBundleData.serializableLatLng = lastKnownLocation;
                        physicalHotSpotBundleData.physicalHotSpotStatus =
                                connectedPhysicalHotSpot != null ? connectedPhysicalHotSpot.getHotSpotStatus() : null;
                        physicalHotSpotBundleData.venueType = VenueType.OTHERS;


                        if (connectedHotSpotDetailedInfo != null) {
                            physicalHotSpotBundleData.hotSpotDbId = connectedHotSpotDetailedInfo.getId();
                            physicalHotSpotBundleData.serializableLatLng =
                                    new SerializableLatLng(connectedHotSpotDetailedInfo);
                            physicalHotSpotBundleData.address = connectedHotSpotDetailedInfo.getAddress();
                            physicalHotSpotBundleData.physicalHotSpotStatus = connectedHotSpotDetailedInfo.getStatus();
                            physicalHotSpotBundleData.venueTitle = connectedHotSpotDetailedInfo.getVenueTitle();
                            physicalHotSpotBundleData.venueType = connectedHotSpotDetailedInfo.getVenueType();
                            physicalHotSpotBundleData.passwords = HotSpotDetailedInfoPasswordsCollector.getAllPasswords(
                                    connectedHotSpotDetailedInfo, nearestMapHotSpots);
                        }

                        // Ends the attempt before publishing, so later location and scan updates
                        // are accepted again.
                        resetConnectionAuxData();

                        setConnectedPhysicalHotSpotBundleData(physicalHotSpotBundleData);

                        break;

                    case FAILED:
                        // Moves on to the next hotspot in availablePhysicalHotSpots, if an attempt
                        // is running.
                        if (isConnectionInProcess && isConnectivityActionNeeded) {
                            beginNewWifiConnectivityAttempt();
                        } else {
                            // Without a running attempt, or after a cancel, the walk stops and the
                            // flags go back to their defaults.
                            resetConnectionAuxData();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    public void updateLocationAsync(Location currentLocation) {
        threadPoolCached.execute(() -> {

            synchronized (syncObj) {

                // During an attempt, location updates are dropped entirely, including
                // lastKnownLocation.
                if (isConnectionInProcess) {
                    return;
                }

                lastKnownLocation = new SerializableLatLng(currentLocation);
            }

            // The network lookup runs outside the lock. The local variable shadows the field until
            // it is checked below.
            Map<String, HotSpotDetailedInfo> nearestMapHotSpots =
                    getNearestMapHotSpots((float) currentLocation.getLatitude(),
                            (float) currentLocation.getLongitude());



            synchronized (syncObj) {

                if (nearestMapHotSpots != null) {
                    this.nearestMapHotSpots = nearestMapHotSpots;
                }

                // An attempt started during the lookup keeps the list it walks.
                if (this.nearestMapHotSpots != null && !isConnectionInProcess) {
                    // Rebuilds the candidates from the latest scan and the current nearest
                    // records, then may start a walk.
                    availablePhysicalHotSpots = PhysicalHotSpotsUtils.generatePhysicalHotSpots(
                            latestScanResults, this.nearestMapHotSpots);

                    tryAutoConnect();
                }
            }
        });
    }

    public void updateAvailablePhysicalHotSpotsAsync(List<ScanResult> scanResults) {
        threadPoolCached.execute(() -> {

            synchronized (syncObj) {

                // Scans are dropped during an attempt, so the list being walked and its index stay
                // in step.
                if (isConnectionInProcess) {
                    return;
                }

                latestScanResults = scanResults;

                availablePhysicalHotSpots = PhysicalHotSpotsUtils.generatePhysicalHotSpots(
                        latestScanResults, nearestMapHotSpots);

                // Only null security types are ordered: they come before all others, and all other
                // pairs compare equal. Collections.sort is stable, so [WPA A, null B, WPA C]
                // becomes [B, A, C].
                Collections.sort(availablePhysicalHotSpots, (e1, e2) -> {

                    String t1 = e1.getSecurityType();
                    String t2 = e2.getSecurityType();

                    if (t1 == null && t2 == null) {
                        return 0;
                    }

                    if (t1 == null) {
                        return -1;
                    }

                    if (t2 == null) {
                        return 1;
                    }

                    return 0;
                });


                // Runs even when nearestMapHotSpots is null. The rebuilt list then depends on how
                // PhysicalHotSpotsUtils handles that.
                tryAutoConnect();
            }
        });
    }

    public void switchAutoConnectActionAsync() {
        threadPoolCached.execute(() -> {

            synchronized (syncObj) {

                // Switching off also clears isConnectivityActionNeeded, so a running walk stops at
                // its next FAILED status. Each direction sends its own analytics event.
                if (isAutoConnectingEnabled) {

                    setIsAutoConnectingEnabled(false);
                    Analytics.sendEvent("Главный экран", "Нажатие кнопки", "Выключено автоподключение");
                    isConnectivityActionNeeded = false;
                } else {
                    Analytics.sendEvent("Главный экран", "Нажатие кнопки", "Включено автоподключение");
                    setIsAutoConnectingEnabled(true);
                }
            }
        });
    }

    /**
     * Called only under syncObj, from tryAutoConnect and from the FAILED branch. Publishing
     * connect data leaves isConnectionInProcess true until a status update arrives.
     */
    private void beginNewWifiConnectivityAttempt() {

        if (availablePhysicalHotSpots == null) {
            resetConnectionAuxData();
            setThereAreNoActualHotSpotData();
            return;
        }

        // Advances before reading, so each call tries the entry after the last one.
        checkedPhysicalHotSpotIndex++;

        PhysicalHotSpot physicalHotSpot = null;

        // An index past the end leaves physicalHotSpot null, which ends the walk in the else
        // branch below.
        if (checkedPhysicalHotSpotIndex < availablePhysicalHotSpots.size()) {
            physicalHotSpot = availablePhysicalHotSpots.get(checkedPhysicalHotSpotIndex);
        }

        if (physicalHotSpot != null) {

            // Hotspots without stored passwords are skipped for the next one in the list.
            if (physicalHotSpot.getHotSpotStatus() == HotSpotStatus.UNKNOWN_PASSWORD) {
                // Each recursive call advances the index by one, so the recursion depth is at most
                // the list size. From -1 with [UNKNOWN_PASSWORD X, OPEN Y], X is skipped and Y is
                // sent.
                beginNewWifiConnectivityAttempt();
                return;
            }

            PhysicalHotSpotConnectData physicalHotSpotConnectData =
                    new PhysicalHotSpotConnectData();

            physicalHotSpotConnectData.SSID = physicalHotSpot.getSSID();

            // Passwords are collected only for entries with a non-empty security type. Other
            // entries keep null passwords and a null security type.
            if (physicalHotSpot.getSecurityType() != null &&
                    !physicalHotSpot.getSecurityType().isEmpty()) {
                HotSpotDetailedInfo hotSpotDetailedInfo =
                        HotSpotDetailedInfoSearcher.findHotSpotDetailedInfoBySSID(
                                physicalHotSpot.getSSID(), nearestMapHotSpots);

                physicalHotSpotConnectData.passwords =
                        HotSpotDetailedInfoPasswordsCollector.getAllPasswords(
                                hotSpotDetailedInfo, nearestMapHotSpots);
                physicalHotSpotConnectData.securityType = physicalHotSpot.getSecurityType();
            }

            // A secured entry with no collected passwords is skipped. An OPEN entry is sent even
            // without passwords.
            if ((physicalHotSpotConnectData.passwords != null &&
                    physicalHotSpotConnectData.passwords.size() > 0) ||
                    physicalHotSpot.getHotSpotStatus() == HotSpotStatus.OPEN) {
                //we cannot send hotspots without SSID or password to connect to!
                // unknown passwords means that we havent got passwords for them at all

                setConnectData(physicalHotSpotConnectData);
            } else {
                beginNewWifiConnectivityAttempt();
            }
        } else {
            // Running past the end of the list ends the attempt and signals that no candidate is
            // left. A FAILED status after the last entry lands here.
            resetConnectionAuxData();
            setThereAreNoActualHotSpotData();
        }
    }

    /**
     * Called under syncObj. Does nothing while no detailed info is loaded.
     */
    public void saveModel() {
        if (hotSpotsDetailedInfo != null)

            HotSpotDetailedInfoDao.insertHotSpotsDetailedInfo(context, hotSpotsDetailedInfo);

    }

    public boolean restoreModel() {

        // The saved records are loaded only when there is no connection. Otherwise the state is
        // left untouched and the method returns false.
        if (!HttpUtils.isInternetConnectionAvailable(context)) {

            hotSpotsDetailedInfo =
                    HotSpotDetailedInfoDao.getHotSpotsDetailedInfo(context);
            nearestMapHotSpots =
                    HotSpotDetailedInfoDao.getHotSpotsDetailedInfoSSIDKey(context);

            // Builds the grouping from the saved detailed records, so the viewed map can be
            // published without a network request.
            groupedHotSpotBaseInfo = new GroupedHotSpotBaseInfo(hotSpotsDetailedInfo);

            // Publishes the restored hotspots under the filter that is currently set.
            updateViewedHotSpots();

            return true;
        } else {
            return false;
        }
    }
}
