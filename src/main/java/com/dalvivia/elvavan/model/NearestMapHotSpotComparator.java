/*
 * Orders hotspots by ascending distance in kilometres, using Double.compare so that NaN and -0.0
 * sort consistently.
 */
package com.dalvivia.elvavan.model;

import com.dalvivia.elvavan.model.pojo.NearestMapHotSpot;

import java.util.Comparator;

public final class NearestMapHotSpotComparator implements Comparator<NearestMapHotSpot> {

    @Override
    public int compare(NearestMapHotSpot hotSpot1, NearestMapHotSpot hotSpot2) {
        return Double.compare(hotSpot1.getDistanceKm(), hotSpot2.getDistanceKm());
    }
}
