/*
 * Serializable pair of a detailed hot-spot record and a flag, both as public fields.
 */
package com.dalvivia.elvavan.model.pojo;

import java.io.Serializable;

public class ChosenHotSpotDetailedInfo implements Serializable {

    public HotSpotDetailedInfo hotSpotDetailedInfo;
    public boolean isNeedToDownloadAdditionalData;
}
