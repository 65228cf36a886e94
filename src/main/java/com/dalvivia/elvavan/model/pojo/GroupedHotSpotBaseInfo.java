/*
 * Sorts hot spots into three maps by status: free (OPEN), known password and unknown password,
 * each keyed by hot-spot id. The caller either passes the three maps ready-made, or passes a
 * detailed-info map and lets consumeAndFilter split it.
 */
package com.dalvivia.elvavan.model.pojo;

import com.dalvivia.elvavan.model.enums.HotSpotStatus;

import java.util.HashMap;
import java.util.Map;

public class GroupedHotSpotBaseInfo {

    /**
     * Any of the three may be null: the first constructor stores what it is given, and the second
     * leaves all three null when given a null map.
     */
    private HashMap<String,HotSpotBaseInfo> _freeHotSpotsInfo;
    private HashMap<String,HotSpotBaseInfo> _knownPasswordHotSpotsInfo;
    private HashMap<String,HotSpotBaseInfo> _unknownPasswordHotSpotsInfo;

    public GroupedHotSpotBaseInfo(HashMap<String, HotSpotBaseInfo> _freeHotSpotsInfo,
                                  HashMap<String, HotSpotBaseInfo> _knownPasswordHotSpotsInfo,
                                  HashMap<String, HotSpotBaseInfo> _unknownPasswordHotSpotsInfo) {
        this._freeHotSpotsInfo = _freeHotSpotsInfo;
        this._knownPasswordHotSpotsInfo = _knownPasswordHotSpotsInfo;
        this._unknownPasswordHotSpotsInfo = _unknownPasswordHotSpotsInfo;
    }

    public GroupedHotSpotBaseInfo(Map<String, HotSpotDetailedInfo> hotSpotsDetailedInfo) {

        consumeAndFilter(hotSpotsDetailedInfo);
    }

    public HashMap<String, HotSpotBaseInfo> getFreeHotSpotsInfo() {
        return _freeHotSpotsInfo;
    }

    public HashMap<String, HotSpotBaseInfo> getKnownPasswordHotSpotsInfo() {
        return _knownPasswordHotSpotsInfo;
    }

    public HashMap<String, HotSpotBaseInfo> getUnknownPasswordHotSpotsInfo() {
        return _unknownPasswordHotSpotsInfo;
    }

    /**
     * Can be called again on the same object, and each call adds to the existing maps. A later
     * record with the same id overwrites the earlier one only within its own status map.
     */
    public void consumeAndFilter(Map<String, HotSpotDetailedInfo> hotSpotsDetailedInfo) {
        if (hotSpotsDetailedInfo == null)
            return;

        if (_freeHotSpotsInfo == null)
            _freeHotSpotsInfo = new HashMap<>();
        if (_knownPasswordHotSpotsInfo == null)
            _knownPasswordHotSpotsInfo = new HashMap<>();
        if (_unknownPasswordHotSpotsInfo == null)
            _unknownPasswordHotSpotsInfo = new HashMap<>();

        for (Map.Entry<String, HotSpotDetailedInfo> entry : hotSpotsDetailedInfo.entrySet()) {
            HotSpotDetailedInfo hotSpot = entry.getValue();

            Map<String, HotSpotBaseInfo> currentMap = null;
            switch (hotSpot.getStatus() == null ? HotSpotStatus.UNKNOWN_PASSWORD : hotSpot.getStatus()) {
                case OPEN:
                    currentMap = _freeHotSpotsInfo;
                    break;
                case KNOWN_PASSWORD:
                    currentMap = _knownPasswordHotSpotsInfo;
                    break;
                // Every status other than OPEN and KNOWN_PASSWORD, null included, goes into the
                // unknown-password map.
                default:
                    currentMap = _unknownPasswordHotSpotsInfo;
            }
            // The key is the record's own id, not the entry's key in the input map; the values
            // stored are the detailed records, typed as the base class.
            currentMap.put(hotSpot.getId(), hotSpot);
        }
    }
}
