/*
 * Public-field pair of a hot-spot id and a new password for it.
 */
package com.dalvivia.elvavan.model.pojo;

public class HotSpotNewPasswordInfo {

    public String hotSpotId;
    public String password;
}
