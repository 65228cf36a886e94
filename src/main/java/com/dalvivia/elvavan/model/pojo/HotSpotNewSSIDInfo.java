/*
 * Public-field pair of a hot-spot id and a new SSID for it.
 */
package com.dalvivia.elvavan.model.pojo;

public class HotSpotNewSSIDInfo {

    public String hotSpotId;
    public String SSID;
}
