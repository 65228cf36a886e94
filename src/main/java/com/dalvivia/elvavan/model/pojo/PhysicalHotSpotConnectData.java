/*
 * Public-field data for joining a network: an SSID, a security type and candidate passwords.
 */
package com.dalvivia.elvavan.model.pojo;

import java.util.List;

public final class PhysicalHotSpotConnectData {

    public String SSID;
    public String securityType;
    public List<String> passwords;
}
