/*
 * Four constants with no fields or constructor, distinguished only by identity and ordinal.
 */
package com.dalvivia.elvavan.model.enums;

public enum HotSpotFilter {
    ALL(),
    FREE(),
    KNOWN(),
    UNKNOWN();
}
