/*
 * Exposes the integer code a constant maps to; HotSpotStatus and VenueType implement it.
 */
package com.dalvivia.elvavan.model.enums;

public interface IEnumValue {

    int getValue();
}
