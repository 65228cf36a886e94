/*
 * Mutable pair of a hot spot id string and a vote type.
 */
package com.dalvivia.elvavan.model.pojo;

import com.dalvivia.elvavan.model.enums.VoteType;

public class VoteData {
    public String hotSpotDbId;
    public VoteType voteType;
}
