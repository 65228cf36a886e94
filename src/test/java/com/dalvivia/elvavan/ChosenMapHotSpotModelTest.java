/*
 * Drives ChosenMapHotSpotModel against the local server. Its asynchronous methods report through
 * ModelChanged, and a listener adds every event to a list. The await helper consumes that list in
 * order, so each test is written as a sequence of calls and expected events. The hotspot ids 13,
 * 25 and 36 select server records that have a stored password, no stored data, and no SSID.
 */
package com.dalvivia.elvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.dalvivia.elvavan.model.api.WifiApi;
import com.dalvivia.elvavan.model.enums.ChosenHSModelProperty;
import com.dalvivia.elvavan.model.enums.DistanceToHotSpot;
import com.dalvivia.elvavan.model.enums.VoteType;
import com.dalvivia.elvavan.model.enums.WifiConnectionStatus;
import com.dalvivia.elvavan.model.events.IEvent;
import com.dalvivia.elvavan.model.models.ChosenMapHotSpotModel;
import com.dalvivia.elvavan.model.pojo.HotSpotDetailedInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotNewSSIDInfo;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpot;
import com.dalvivia.elvavan.model.pojo.PhysicalHotSpotConnectData;
import com.dalvivia.elvavan.model.pojo.VoteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.HotSpotServer;

@RunWith(RobolectricTestRunner.class)
public class ChosenMapHotSpotModelTest {
    /**
     * Events can be added by the model while the test thread scans and removes them. A
     * copy-on-write list lets both happen without locking.
     */
    private final List<IEvent<ChosenHSModelProperty, Object>> events = new CopyOnWriteArrayList<>();
    private HotSpotServer server;
    private ChosenMapHotSpotModel model;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        model = new ChosenMapHotSpotModel();
        model.ModelChanged.addEventListener(events::add);
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
        server.stop();
    }

    /**
     * It fetches the record from the test server, hands it over with a false flag and waits until
     * the model reports it as viewed.
     */
    private void choose(String id) {
        HotSpotDetailedInfo record = WifiApi.getHotSpotsDetailedInfo(Collections.singletonList(id)).get(id);
        model.setChosenMapHotSpotDataAsync(record, false);
        await(ChosenHSModelProperty.VIEWED_HOTSPOT);
    }

    /** The value of the next event with this property; earlier events are dropped. */
    private Object await(ChosenHSModelProperty property) {
        // It waits for the first event with this property and drops every event before it. For
        // example, with [A, B, P, C] it removes A and B and returns P's value, leaving C for the
        // next call.
        TestSupport.waitUntil(property.name(), () -> events.stream().anyMatch(e -> e.getEventInfo() == property));
        while (events.get(0).getEventInfo() != property) {
            events.remove(0);
        }
        return events.remove(0).getObject();
    }

    private static Location at(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void downloadsTheRecordAndTellsFarFromNear() {
        // A copy of the record is passed with the flag set to true. The test expects the model to
        // report the venue title itself, and the distance stays UNKNOWN until a location is given.
        HotSpotDetailedInfo partial = new HotSpotDetailedInfo(
                WifiApi.getHotSpotsDetailedInfo(Collections.singletonList("13")).get("13"));
        model.setChosenMapHotSpotDataAsync(partial, true);
        assertEquals("Market 13", await(ChosenHSModelProperty.VENUE_TITLE));
        assertEquals(DistanceToHotSpot.UNKNOWN, model.getDistanceToHotSpot());

        // This point is expected to be more than 0.5 km away and FAR. The second point is expected
        // to be NEAR.
        model.updateLocationAsync(at(50.4601, 30.5234));
        assertTrue((double) await(ChosenHSModelProperty.DISTANCE_KM) > 0.5);
        assertEquals(DistanceToHotSpot.FAR_AWAY_FROM_TARGET, await(ChosenHSModelProperty.DISTANCE_TO_HOTSPOT));
        model.updateLocationAsync(at(50.45360, 30.52230));
        assertEquals(DistanceToHotSpot.NEAR_THE_TARGET, await(ChosenHSModelProperty.DISTANCE_TO_HOTSPOT));
    }

    @Test
    public void storedPasswordsConnectAndVoteOrFailAndAskTheUser() {
        choose("13");
        model.beginWifiConnectivityActionAsync(false);
        // A connect attempt on hotspot 13 offers its stored password as the only candidate.
        assertEquals(Collections.singletonList("pass-13"),
                ((PhysicalHotSpotConnectData) await(ChosenHSModelProperty.PHYSICAL_HOTSPOT_CONNECT_DATA)).passwords);

        // A failed connection produces a PASSWORD_FAILED vote and then a request for the user's
        // password for that SSID.
        model.updateWifiConnectionStatusAsync("Known-13", WifiConnectionStatus.FAILED);
        VoteData failed = ((List<VoteData>) await(ChosenHSModelProperty.VOTE_DATA)).get(0);
        assertEquals(VoteType.PASSWORD_FAILED, failed.voteType);
        assertEquals("Known-13", await(ChosenHSModelProperty.NEED_USER_PASSWORD));

        // The SSID is passed in quotes here and bare above, and both forms are expected to match
        // the same hotspot.
        model.updateWifiConnectionStatusAsync("\"Known-13\"", WifiConnectionStatus.CONNECTED);
        VoteData worked = ((List<VoteData>) await(ChosenHSModelProperty.VOTE_DATA)).get(0);
        assertEquals("13", worked.hotSpotDbId);
        assertEquals(VoteType.PASSWORD_WORKED, worked.voteType);
        // Calling with true after a connection is expected to ask for the network to be
        // disconnected.
        model.beginWifiConnectivityActionAsync(true);
        await(ChosenHSModelProperty.NEED_DISCONNECT_WIFI_NETWORK);
    }

    @Test
    public void unknownPasswordAsksTheUserAndATypedOneIsSentOnce() {
        choose("25");
        // Hotspot 25 has no usable data, so the model first reports that and isDataNeeded is true.
        await(ChosenHSModelProperty.THERE_ARE_NO_ACTUAL_HOTSPOT_DATA);
        assertTrue(model.isDataNeeded());
        model.beginWifiConnectivityActionAsync(false);
        assertEquals("Locked-25", await(ChosenHSModelProperty.NEED_USER_PASSWORD));

        model.setUserPasswordAsync("secret-25");
        await(ChosenHSModelProperty.PHYSICAL_HOTSPOT_CONNECT_DATA);
        model.updateWifiConnectionStatusAsync("Locked-25", WifiConnectionStatus.CONNECTED);
        // Reporting CONNECTED twice is expected to send the typed password only once. await
        // removes the first NEW_HOTSPOT_PASSWORD, so the final noneMatch fails if a second one was
        // fired before the disconnect request.
        model.updateWifiConnectionStatusAsync("Locked-25", WifiConnectionStatus.CONNECTED);
        await(ChosenHSModelProperty.NEW_HOTSPOT_PASSWORD);
        model.cancelConnectivityActionAsync();
        TestSupport.waitUntil("the queue done", () -> events.stream()
                .anyMatch(e -> e.getEventInfo() == ChosenHSModelProperty.NEED_DISCONNECT_WIFI_NETWORK));
        assertTrue(events.stream().noneMatch(e -> e.getEventInfo() == ChosenHSModelProperty.NEW_HOTSPOT_PASSWORD));
    }

    @Test
    public void aHotspotWithoutSsidAsksForTheNetworkAndSendsThePickedOne() {
        choose("36");
        model.beginWifiConnectivityActionAsync(false);
        // Hotspot 36 has no SSID, so connecting asks the user to pick a scanned network.
        await(ChosenHSModelProperty.NEED_USER_PHYSICAL_HOTSPOT);

        PhysicalHotSpot picked = new PhysicalHotSpot();
        picked.setSSID("Hostel-Net");
        picked.setSecurityType("PSK");
        model.setUserPhysicalHotSpotAsync(picked);
        assertEquals("Hostel-Net", await(ChosenHSModelProperty.SSID));
        // The picked network's SSID is reported as new data for hotspot 36, and then its password
        // is asked for.
        HotSpotNewSSIDInfo newSsid = (HotSpotNewSSIDInfo) await(ChosenHSModelProperty.NEW_SSID_DATA);
        assertEquals("36", newSsid.hotSpotId);
        assertEquals("Hostel-Net", newSsid.SSID);
        assertEquals("Hostel-Net", await(ChosenHSModelProperty.NEED_USER_PASSWORD));
    }
}
