package com.dalvivia.elvavan.model.utils;

import com.dalvivia.elvavan.model.pojo.AuthenticationData;
import com.dalvivia.elvavan.model.pojo.HotSpotDetailedInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class HotSpotDetailedInfoPasswordsCollector {
    private HotSpotDetailedInfoPasswordsCollector() { }

    /**
     * Returns null only when the map is null and the original has no auth data; otherwise a list,
     * possibly empty. The passwords of the original come first, then those of the other hot spots
     * in the map with the same SSID. Null or empty passwords are skipped, and duplicates are kept.
     */
    public static List<String> getAllPasswords(HotSpotDetailedInfo originalHotSpotDetailedInfo,
                                               Map<String, HotSpotDetailedInfo> allHotSpots) {
        if(allHotSpots == null &&
                (originalHotSpotDetailedInfo == null || originalHotSpotDetailedInfo.getAuthData() == null)) {
            return null;
        }

        List<String> passwords = new ArrayList<>();
        if (originalHotSpotDetailedInfo != null && originalHotSpotDetailedInfo.getAuthData() != null) {
            for(int i = 0; i < originalHotSpotDetailedInfo.getAuthData().size(); i++) {
                String password = originalHotSpotDetailedInfo.getAuthData().get(i).getPassword();
                if(password != null && !password.isEmpty()) {
                    passwords.add(password);
                }
            }
        }

        if (originalHotSpotDetailedInfo != null && allHotSpots != null) {
            for (HotSpotDetailedInfo hotSpot : allHotSpots.values()) {
                if (hotSpot == originalHotSpotDetailedInfo || hotSpot.getAuthData() == null
                        || !originalHotSpotDetailedInfo.getSSID().equals(hotSpot.getSSID())) {
                    continue;
                }
                for (AuthenticationData authenticationData : hotSpot.getAuthData()) {
                    String password = authenticationData.getPassword();
                    if (password != null && !password.isEmpty()) {
                        passwords.add(password);
                    }
                }
            }
        }

        return passwords;
    }
}
