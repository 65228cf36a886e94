/*
 * Pairs eight venue categories with the integer codes 1 to 8 and gives each a drawable. getValue
 * and fromInteger convert between constant and code, icon picks the artwork, and OTHERS is the
 * fallback in both lookups.
 */
package com.dalvivia.elvavan.model.enums;

import com.elvavan.R;

import java.io.Serializable;

public enum VenueType implements IEnumValue, Serializable {
    ART_AND_ENTERTAINMENT(1),
    EDUCATIONAL(2),
    RESTAURANTS(3),
    ON_THE_STREET(4),
    RESIDENTIAL_INSTITUTION(5),
    SHOPS_AND_SALOONS(6),
    TRANSPORT_AND_STATIONS(7),
    OTHERS(8);

    /**
     * Code returned by getValue and matched by fromInteger.
     */
    private int _venueType;

    VenueType(int venueType) {
        _venueType = venueType;
    }

    @Override
    public int getValue() {
        return _venueType;
    }

    /**
     * Codes 1 to 7 map to their own constant; anything else, such as 8, 0 or 42, returns OTHERS,
     * so no input yields null.
     */
    public static VenueType fromInteger(final int venueType) {
        switch (venueType) {
            case 1:
                return VenueType.ART_AND_ENTERTAINMENT;
            case 2:
                return VenueType.EDUCATIONAL;
            case 3:
                return VenueType.RESTAURANTS;
            case 4:
                return VenueType.ON_THE_STREET;
            case 5:
                return VenueType.RESIDENTIAL_INSTITUTION;
            case 6:
                return VenueType.SHOPS_AND_SALOONS;
            case 7:
                return VenueType.TRANSPORT_AND_STATIONS;
            default:
                return VenueType.OTHERS;
        }
    }

    /**
     * OTHERS is the only constant that reaches default, and it gets the generic icon.
     */
    public int icon() {
        switch (this) {
            case ART_AND_ENTERTAINMENT:
                return R.drawable.ic_venue_type_art_and_entertainment;

            case EDUCATIONAL:
                return R.drawable.ic_venue_type_education;

            case RESTAURANTS:
                return R.drawable.ic_venue_type_restaurants;

            case ON_THE_STREET:
                return R.drawable.ic_venue_type_on_the_street;

            case RESIDENTIAL_INSTITUTION:
                return R.drawable.ic_venue_type_residential_institution;

            case SHOPS_AND_SALOONS:
                return R.drawable.ic_venue_type_shops_and_saloons;

            case TRANSPORT_AND_STATIONS:
                return R.drawable.ic_venue_type_transport_and_stations;

            default:
                return R.drawable.ic_venue_type_other;
        }
    }
}
