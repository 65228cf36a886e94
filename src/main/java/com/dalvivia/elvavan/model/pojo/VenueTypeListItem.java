/*
 * Holds a venue type name and an int value; both are fixed by the constructor and exposed only
 * through read-only getters.
 */
package com.dalvivia.elvavan.model.pojo;

/**
 * Venue Type list item
 */
public class VenueTypeListItem {
    private String venueTypeName;
    private int venueTypeResId;

    public VenueTypeListItem(String venueTypeName, int venueTypeResId) {
        this.venueTypeName = venueTypeName;
        this.venueTypeResId = venueTypeResId;
    }

    public String getVenueTypeName() {
        return venueTypeName;
    }

    public int getVenueTypeResId() {
        return venueTypeResId;
    }
}
