package com.dalvivia.elvavan.model.enums;

import java.io.Serializable;

/**
 * Whether a stored password of a hotspot worked. Codes 1 and 2 are what VoteDao stores.
 */
public enum VoteType implements IEnumValue, Serializable {

    PASSWORD_WORKED(1),
    PASSWORD_FAILED(2);

    private int _vote;

    VoteType(int vote) {
        _vote = vote;
    }

    /**
     * Only 1 is matched; 2 and any other code read as PASSWORD_FAILED.
     */
    public static VoteType fromInteger(int vote) {
        switch (vote) {
            case 1:
                return PASSWORD_WORKED;

            default:
                return PASSWORD_FAILED;
        }
    }

    @Override
    public int getValue() {
        return _vote;
    }
}
