/*
 * Three constants whose empty constructor stores nothing, so they carry only identity and ordinal.
 */
package com.dalvivia.elvavan.model.enums;

public enum WifiConnectionStatus {

    CONNECTED(),
    DISCONNECTED(),
    FAILED();

    WifiConnectionStatus() {

    }

}
