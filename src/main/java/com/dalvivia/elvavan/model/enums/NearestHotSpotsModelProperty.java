/*
 * Four constants whose empty constructor stores nothing, so only identity and ordinal tell them
 * apart.
 */
package com.dalvivia.elvavan.model.enums;

public enum NearestHotSpotsModelProperty {

    NEAREST_MAP_HOTSPOTS(),
    NEAREST_PHYSICAL_HOTSPOTS(),
    PHYSICAL_HOTSPOT_BUNDLE_DATA(),
    CHOSEN_HOTSPOT_DETAILED_INFO();

    NearestHotSpotsModelProperty() {

    }

}
