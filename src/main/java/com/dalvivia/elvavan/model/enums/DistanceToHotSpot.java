/*
 * Three constants whose empty constructor stores nothing; only identity and ordinal distinguish
 * them.
 */
package com.dalvivia.elvavan.model.enums;

public enum DistanceToHotSpot {

    UNKNOWN(),
    FAR_AWAY_FROM_TARGET(),
    NEAR_THE_TARGET();

    DistanceToHotSpot() {

    }

}
