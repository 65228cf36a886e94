/*
 * Holds the hot-spot state behind the map screen and the nearby Wi-Fi list, and publishes each
 * change as a ModelEvent through onModelChanged, keyed by a NearestHotSpotsModelProperty. Each
 * method ending in Async queues a task on one single-thread executor, so tasks run one at a time
 * in call order and share the detailed-info map, the last scan results and the last map list
 * without locking. Detailed info comes from local storage (the restore calls) or from WifiApi (the
 * coordinate overload of getNearestMapHotSpotsAsync). Scan results are turned into physical hot
 * spots against that map, and saveModel writes the map back to storage.
 */
package com.dalvivia.elvavan.model.models;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.dalvivia.elvavan.model.NearestMapHotSpotComparator;
import com.dalvivia.elvavan.model.api.WifiApi;
import com.dalvivia.elvavan.model.dao.HotSpotDetailedInfoDao;
import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.NearestHotSpotsModelProperty;
import com.dalvivia.elvavan.model.events.ModelEvent;
import com.dalvivia.elvavan.model.pojo.GroupedHotSpotBaseInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotBaseInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotDetailedInfo;
import com.dalvivia.elvavan.model.pojo.NearestMapHotSpot;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotBundleData;
import com.dalvivia.elvavan.model.pojo.SerializableLatLng;
import com.dalvivia.elvavan.model.utils.HotSpotDetailedInfoPasswordsCollector;
import com.dalvivia.elvavan.model.utils.HotSpotDetailedInfoSearcher;
import com.dalvivia.elvavan.model.utils.HttpUtils;
import com.dalvivia.elvavan.model.utils.PhysicalHotSpotsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class NearestHotSpotsModel extends AbstractModel<NearestHotSpotsModelProperty,Object> {

    /**
     * Grace period of 20 * 1000 = 20000 ms during which scan results are held back while detailed
     * info may still be downloading; see getNearestPhysicalHotSpotsInfoAsync.
     */
    private static final int WAITING_HOT_SPOTS_DETAILED_INFO_MILLIS = 20 * 1000;
    /**
     * Runs the one-shot task that ends the grace period; that task runs on the timer's own thread,
     * not on the executor.
     */
    private final Timer timer = new Timer();
    /**
     * The last published map list. It is reused as is when a load fails or when the no-argument
     * getNearestMapHotSpotsAsync republishes it, and it is null before the first successful build.
     */
    private List<NearestMapHotSpot> nearestMapHotSpots;
    /**
     * The latest non-null scan results, kept so that a later map load can rebuild the physical
     * list without a new scan.
     */
    private List<ScanResult> recentScanResults;
    /**
     * One worker thread runs every Async task in submission order, which is what lets the fields
     * below be read and replaced without locks.
     */
    private ExecutorService threadPoolSingle = Executors.newSingleThreadExecutor();
    private Context context;
    /**
     * Detailed info by id, null until a restore or a network load succeeds. This class replaces it
     * as a whole rather than editing it, so a local copy of the reference gives a stable view.
     */
    private Map<String, HotSpotDetailedInfo> hotSpotsDetailedInfo;
    /**
     * Atomic because the timer thread clears it while executor tasks read it; in this class it
     * only goes from true to false.
     */
    AtomicBoolean isNeedToWaitHotSpotsInfo = new AtomicBoolean(true);
    /**
     * Touched only inside executor tasks, so a plain boolean is enough; it makes sure the timer is
     * scheduled once.
     */
    private boolean isPhysicalHotSpotsRequestedFirstly = true;

    public NearestHotSpotsModel(Context context) {
        this.context = context;
    }

    /**
     * Stores the list and publishes it under NEAREST_MAP_HOTSPOTS; a null list is published as is.
     */
    private void setNearestMapHotSpots(List<NearestMapHotSpot> nearestMapHotSpots) {
        this.nearestMapHotSpots = nearestMapHotSpots;
        super.onModelChanged(new ModelEvent<NearestHotSpotsModelProperty>(NearestHotSpotsModelProperty.NEAREST_MAP_HOTSPOTS, this.nearestMapHotSpots));
    }

    private void setNearestPhysicalHotSpots(List<PhysicalHotSpot> physicalHotSpots) {
        if (physicalHotSpots == null)
            return;
        // The HashSet keeps one entry per SSID through PhysicalHotSpot's SSID-based equals and
        // hashCode, and the first occurrence wins. The event list then comes out in hash order,
        // not scan order.
        HashSet<PhysicalHotSpot> set = new HashSet<>(physicalHotSpots);
        physicalHotSpots = new ArrayList<>(set);
        super.onModelChanged(new ModelEvent<NearestHotSpotsModelProperty>(NearestHotSpotsModelProperty.NEAREST_PHYSICAL_HOTSPOTS, physicalHotSpots));
    }

    /**
     * Publishes on whatever thread calls it; the bundle task below calls it from the executor.
     */
    public void setPhysicalHotSpotBundleData(PhysicalHotSpotBundleData physicalHotSpotBundleData) {
        super.onModelChanged(new ModelEvent<NearestHotSpotsModelProperty>(NearestHotSpotsModelProperty.PHYSICAL_HOTSPOT_BUNDLE_DATA, physicalHotSpotBundleData));
    }

    private void setChosenHotSpotDetailedInfo(HotSpotDetailedInfo chosenHotSpotDetailedInfo) {
        super.onModelChanged(new ModelEvent<NearestHotSpotsModelProperty>(NearestHotSpotsModelProperty.CHOSEN_HOTSPOT_DETAILED_INFO, chosenHotSpotDetailedInfo));
    }

    public void getHotSpotDetailedInfoAsync(final String hotSpotDetailedInfoId) {
        threadPoolSingle.execute(() -> {
            // The field is read once, so the null check and the lookup use the same map. With
            // nothing loaded, nothing is published; an unknown id publishes the event with a null
            // value.
            Map<String, HotSpotDetailedInfo> hotSpotsDetailedInfo = this.hotSpotsDetailedInfo;
            if (hotSpotsDetailedInfo != null)
                setChosenHotSpotDetailedInfo(hotSpotsDetailedInfo.get(hotSpotDetailedInfoId));
        });
    }

    /**
     * Always publishes a bundle. The fields beyond SSID, status and security type are filled only
     * when the searcher finds a detailed record for the SSID, and the passwords are gathered from
     * that record together with the whole map.
     */
    public void getPhysicalHotSpotBundleDataAsync(String ssid, String securityType, HotSpotStatus hotSpotStatus) {
        threadPoolSingle.execute(() -> {
            PhysicalHotSpotBundleData physicalHotSpotBundleData = new PhysicalHotSpotBundleData();
            physicalHotSpotBundleData.SSID = ssid;
            physicalHotSpotBundleData.physicalHotSpotStatus = hotSpotStatus;
            physicalHotSpotBundleData.securityType = securityType;
            HotSpotDetailedInfo hotSpotDetailedInfo =
                    HotSpotDetailedInfoSearcher.findHotSpotDetailedInfoBySSID(ssid, this.hotSpotsDetailedInfo);
            if (hotSpotDetailedInfo != null) {
                physicalHotSpotBundleData.hotSpotDbId = hotSpotDetailedInfo.getId();
                physicalHotSpotBundleData.venueTitle = hotSpotDetailedInfo.getVenueTitle();
                physicalHotSpotBundleData.address = hotSpotDetailedInfo.getAddress();
                physicalHotSpotBundleData.venueType = hotSpotDetailedInfo.getVenueType();
                physicalHotSpotBundleData.passwords =
                        HotSpotDetailedInfoPasswordsCollector.getAllPasswords(hotSpotDetailedInfo, hotSpotsDetailedInfo);
                physicalHotSpotBundleData.serializableLatLng = new SerializableLatLng(hotSpotDetailedInfo);
            }
            setPhysicalHotSpotBundleData(physicalHotSpotBundleData);
        });
    }

    public void getNearestPhysicalHotSpotsInfoAsync(final List<ScanResult> scanResults) {
        threadPoolSingle.execute(() -> {
            // A null list is dropped without touching the stored scan results.
            if (scanResults == null)
                return;

            recentScanResults = scanResults;

            // Holds back while the device is online, nothing is loaded yet and the grace period
            // has not ended. When offline, the list is built at once from whatever info there is.
            boolean isWaitingForHotSpotsData = HttpUtils.isInternetConnectionAvailable(context) &&
                    (hotSpotsDetailedInfo == null && isNeedToWaitHotSpotsInfo.get());

            //check download timer
            if (isWaitingForHotSpotsData) {
                // Only the first held-back call starts the timer; later ones just return. For
                // example, scans at 0 s and 5 s are both held, and a scan at 25 s goes through
                // because the timer cleared the flag at 20 s.
                if (isPhysicalHotSpotsRequestedFirstly) {
                    isPhysicalHotSpotsRequestedFirstly = false;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // compareAndSet makes this a one-way switch, and nothing here sets the
                            // flag back to true, so once it fires no scan is held again.
                            isNeedToWaitHotSpotsInfo.compareAndSet(true, false);
                        }
                    }, WAITING_HOT_SPOTS_DETAILED_INFO_MILLIS);
                }
                // The timer does not replay the held-back scan. It stays in recentScanResults
                // until the coordinate map load or the next scan publishes it.
                return;
            }

            // Uses the stored results, which at this point are the ones just passed in.
            setNearestPhysicalHotSpots(
                    PhysicalHotSpotsUtils.generatePhysicalHotSpots(recentScanResults, hotSpotsDetailedInfo));
        });
    }

    public void getNearestMapHotSpotsAsync() {

        // Republishes the last map list from the executor, so it follows any load already queued;
        // it makes no network or storage access.
        threadPoolSingle.execute(() -> setNearestMapHotSpots(nearestMapHotSpots));
    }

    /**
     * Runs on the executor, after the tasks already sent to it. Every distance is 0, so the
     * comparator sees all entries at equal distance.
     */
    public void restoreNearestMapHotSpotsAsync() {
        threadPoolSingle.execute(() -> {
            // Replaces the shared map with the stored copy, which later physical-list builds and
            // bundle lookups then use; no physical list is published here.
            hotSpotsDetailedInfo = HotSpotDetailedInfoDao.getHotSpotsDetailedInfo(context);
            List<NearestMapHotSpot> nearestMapHotSpots = new ArrayList<>(hotSpotsDetailedInfo.size());
            for (Map.Entry<String, HotSpotDetailedInfo> entry : hotSpotsDetailedInfo.entrySet()) {
                HotSpotDetailedInfo hotSpotDetailedInfo = entry.getValue();
                nearestMapHotSpots.add(new NearestMapHotSpot(hotSpotDetailedInfo, 0));
            }
            // Collections.sort is stable, so entries the comparator ranks equal keep the map's
            // iteration order.
            Collections.sort(nearestMapHotSpots, new NearestMapHotSpotComparator());
            setNearestMapHotSpots(nearestMapHotSpots);
        });
    }

    /**
     * Same as the overload without coordinates, but each entry gets its distance from the given
     * position. Runs on the executor too.
     */
    public void restoreNearestMapHotSpotsAsync(double currentLatitude, double currentLongitude) {
        threadPoolSingle.execute(() -> {
            // Same storage load and field replacement as the overload without coordinates.
            hotSpotsDetailedInfo = HotSpotDetailedInfoDao.getHotSpotsDetailedInfo(context);
            List<NearestMapHotSpot> nearestMapHotSpots = new ArrayList<>(hotSpotsDetailedInfo.size());
            for (Map.Entry<String, HotSpotDetailedInfo> entry : hotSpotsDetailedInfo.entrySet()) {

                HotSpotDetailedInfo hotSpot = entry.getValue();

                SerializableLatLng hotSpotLatLng = new SerializableLatLng(hotSpot);
                // Coordinates are narrowed to float to match the float latitude and longitude kept
                // on each hot spot.
                SerializableLatLng currentLatLng = new SerializableLatLng((float) currentLatitude, (float) currentLongitude);
                double distanceKm = SerializableLatLng.calculateDistanceInKm(hotSpotLatLng, currentLatLng);
                NearestMapHotSpot nearestMapHotSpot = new NearestMapHotSpot(hotSpot, distanceKm);
                nearestMapHotSpots.add(nearestMapHotSpot);
            }
            Collections.sort(nearestMapHotSpots, new NearestMapHotSpotComparator());
            setNearestMapHotSpots(nearestMapHotSpots);
        });
    }

    /**
     * Network path: fetch the hot-spot locations around the position, request detailed info for
     * their ids nearest first, then publish a new map list and a physical list. A failed call
     * falls back to the current state.
     */
    public void getNearestMapHotSpotsAsync(double currentLatitude, double currentLongitude) {
        threadPoolSingle.execute(() -> {

            GroupedHotSpotBaseInfo hotSpots = WifiApi.getNearestHotSpotsLocations((float) currentLatitude, (float) currentLongitude);

            // A null reply republishes the old map list; the physical list is still rebuilt from
            // the current map at the end.
            if (hotSpots == null) {
                setNearestMapHotSpots(nearestMapHotSpots);
            } else {
                final List<String> hotSpotsIds = new ArrayList<>();

                //init hotSpots collection
                final List<HotSpotBaseInfo> correctStatusHotSpots = new ArrayList<>();
                // The merged order is free, then known password, then unknown password; the stable
                // sort below keeps that order among hot spots at equal distance.
                correctStatusHotSpots.addAll(hotSpots.getFreeHotSpotsInfo().values());
                correctStatusHotSpots.addAll(hotSpots.getKnownPasswordHotSpotsInfo().values());
                correctStatusHotSpots.addAll(hotSpots.getUnknownPasswordHotSpotsInfo().values());

                SerializableLatLng currentPosition =
                        new SerializableLatLng((float) currentLatitude, (float) currentLongitude);

                //sort by distance
                Collections.sort(correctStatusHotSpots, (hsi1, hsi2) -> {

                    SerializableLatLng hotSpotLatLng1 = new SerializableLatLng(hsi1);
                    SerializableLatLng hotSpotLatLng2 = new SerializableLatLng(hsi2);


                    final double distanceKmHotSpot1 = SerializableLatLng.calculateDistanceInKm(currentPosition, hotSpotLatLng1);
                    final double distanceKmHotSpot2 = SerializableLatLng.calculateDistanceInKm(currentPosition, hotSpotLatLng2);
                    return Double.compare(distanceKmHotSpot1, distanceKmHotSpot2);
                });

                //get hotspot ids
                for (HotSpotBaseInfo chs : correctStatusHotSpots) {
                    // Ids go into the request in this nearest-first order.
                    hotSpotsIds.add(chs.getId());
                }

                //load from internet
                final Map<String, HotSpotDetailedInfo> hotSpotDetailedInfo = WifiApi.getHotSpotsDetailedInfo(hotSpotsIds);
                // A null reply leaves the shared map unchanged. Both lists are republished from
                // the old state, and the method returns before the final physical update so that
                // update is not sent twice.
                if (hotSpotDetailedInfo == null) {
                    setNearestMapHotSpots(nearestMapHotSpots);
                    setNearestPhysicalHotSpots(
                            PhysicalHotSpotsUtils.generatePhysicalHotSpots(recentScanResults, this.hotSpotsDetailedInfo));
                    return;
                }

                // From here on the fresh reply is the shared map, so the physical list at the end
                // and later bundle lookups use it.
                this.hotSpotsDetailedInfo = hotSpotDetailedInfo;

                // The map list is rebuilt from the reply's entries, not from
                // correctStatusHotSpots, with distances measured from the same position.
                List<NearestMapHotSpot> nearestMapHotSpots = new ArrayList<>(this.hotSpotsDetailedInfo.size());
                for (Map.Entry<String, HotSpotDetailedInfo> entry : this.hotSpotsDetailedInfo.entrySet()) {

                    HotSpotDetailedInfo hotSpot = entry.getValue();
                    SerializableLatLng hotSpotLatLng = new SerializableLatLng(hotSpot);
                    SerializableLatLng currentLatLng = new SerializableLatLng((float) currentLatitude, (float) currentLongitude);

                    double distanceKm = SerializableLatLng.calculateDistanceInKm(hotSpotLatLng, currentLatLng);
                    NearestMapHotSpot nearestMapHotSpot = new NearestMapHotSpot(hotSpot, distanceKm);
                    nearestMapHotSpots.add(nearestMapHotSpot);
                }
                Collections.sort(nearestMapHotSpots, new NearestMapHotSpotComparator());
                setNearestMapHotSpots(nearestMapHotSpots);
            }
            // Reached after the null-locations path and after a successful load. It reads the
            // field, which by now holds the new reply if there was one, together with the last
            // stored scan results.
            setNearestPhysicalHotSpots(
                    PhysicalHotSpotsUtils.generatePhysicalHotSpots(recentScanResults, hotSpotsDetailedInfo));
        });
    }

    public void saveModel() {
        // Runs on the caller's thread, not the executor. Reading the field once keeps the null
        // check and the write on the same map even if a task replaces it in between, and nothing
        // is saved before a first load.
        Map<String, HotSpotDetailedInfo> hotSpotsDetailedInfo = this.hotSpotsDetailedInfo;
        if (hotSpotsDetailedInfo != null) {
            HotSpotDetailedInfoDao.insertHotSpotsDetailedInfo(context, hotSpotsDetailedInfo);
        }
    }
}
