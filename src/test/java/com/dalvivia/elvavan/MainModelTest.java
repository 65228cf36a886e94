/*
 * Tests MainModel and HotSpotDetailedInfoDao without any screen. A ModelChanged listener collects
 * every map published as VIEWED_HOTSPOTS, and the tests wait on how many maps have arrived. Each
 * test gets a fresh server. Some tests stop the server to make requests fail. One test puts a
 * directory at the database path to make opening the database fail.
 */
package com.dalvivia.elvavan;

import static com.dalvivia.elvavan.TestSupport.KYIV_LAT;
import static com.dalvivia.elvavan.TestSupport.KYIV_LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvivia.elvavan.model.api.WifiApi;
import com.dalvivia.elvavan.model.dao.HotSpotDetailedInfoDao;
import com.dalvivia.elvavan.model.dao.HotSpotsInfoDbHelper;
import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.MainModelProperty;
import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.enums.WifiConnectionStatus;
import com.dalvivia.elvavan.model.models.MainModel;
import com.dalvivia.elvavan.model.pojo.HotSpotDetailedInfo;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import server.HotSpotServer;

@RunWith(RobolectricTestRunner.class)
public class MainModelTest {
    /**
     * Each element is one published hotspot map, so the list size counts publications.
     */
    private final List<Map<?, ?>> viewed = new CopyOnWriteArrayList<>();
    private HotSpotServer server;
    private MainModel model;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        model = new MainModel(TestSupport.context());
        model.ModelChanged.addEventListener(event -> {
            if (event.getEventInfo() == MainModelProperty.VIEWED_HOTSPOTS) {
                viewed.add((Map<?, ?>) event.getObject());
            }
        });
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
        server.stop();
    }

    @Test
    public void anUnreachableServerLeavesThePreviousHotspots() {
        // The first request publishes the 36 hotspots from the server. After the server stops, the
        // forced request still publishes, and that map must still hold the previous 36.
        model.getHotSpotsBaseInfoAsync(new LatLng(KYIV_LAT, KYIV_LNG));
        TestSupport.waitUntil("the hotspots", () -> viewed.size() == 1);
        server.stop();
        model.forceGetHotSpotsBaseInfoAsync(new LatLng(KYIV_LAT, KYIV_LNG));
        TestSupport.waitUntil("the hotspots again", () -> viewed.size() == 2);
        assertEquals(36, viewed.get(1).size());
    }

    @Test
    public void aFailedRequestDoesNotDenyTheNextOneNearby() throws Exception {
        server.stop();
        model.getHotSpotsBaseInfoAsync(new LatLng(KYIV_LAT, KYIV_LNG));
        // isAtLeastOnceUpdate turning true marks the end of the failed request. The same location
        // is then asked again and must still reach the restarted server.
        TestSupport.waitUntil("the failed request", model::isAtLeastOnceUpdate);
        // The field is reassigned so tearDown stops the new server.
        server = TestSupport.startServer();
        model.getHotSpotsBaseInfoAsync(new LatLng(KYIV_LAT, KYIV_LNG));
        TestSupport.waitUntil("the hotspots", () -> viewed.size() == 1);
    }

    @Test
    public void aFailedConnectionStartsNoAttemptWhileAutoConnectIsOff() {
        List<Object> published = new CopyOnWriteArrayList<>();
        model.ModelChanged.addEventListener(event -> published.add(event.getEventInfo()));
        // Auto-connect is never turned on here, so a FAILED status must publish only the status
        // change and start no new attempt.
        model.updateWifiConnectionStatusAsync("\"Open-1\"", WifiConnectionStatus.FAILED);
        TestSupport.settle();
        assertEquals(List.of(MainModelProperty.WIFI_CONNECTION_STATUS), published);
    }

    @Test
    public void aDatabaseThatFailedToOpenLeavesTheNextAccessFree() {
        // settle() lets any work started in setUp finish before the database path is changed.
        TestSupport.settle();
        File database = TestSupport.context().getDatabasePath(HotSpotsInfoDbHelper.DATABASE_NAME);
        // A directory at the database path makes opening the database throw. Once the directory is
        // deleted, a read on another thread must return an empty map, which shows the failed open
        // left nothing held.
        database.mkdirs();
        AtomicBoolean failed = new AtomicBoolean();
        new Thread(() -> {
            try {
                HotSpotDetailedInfoDao.getHotSpotsDetailedInfo(TestSupport.context());
            } catch (RuntimeException e) {
                failed.set(true);
            }
        }).start();
        TestSupport.waitUntil("the failed open", failed::get);
        database.delete();

        AtomicBoolean read = new AtomicBoolean();
        new Thread(() -> read.set(HotSpotDetailedInfoDao.getHotSpotsDetailedInfo(TestSupport.context()).isEmpty())).start();
        TestSupport.waitUntil("the hotspots read on another thread", read::get);
    }

    @Test
    public void detailsArePagedByAHundredAndSurviveTheDatabase() throws Exception {
        // 80 extra hotspots are sent, 0.001 degrees of latitude apart. With the 36 seeded hotspots
        // that gives 116, more than one page of 100, so the store only reaches 116 if a second
        // page is fetched.
        for (int i = 0; i < 80; i++) {
            WifiApi.sendNewHotSpot(KYIV_LAT + i * 0.001, KYIV_LNG, "Extra-" + i, "", "Extra " + i, "", VenueType.OTHERS);
        }
        model.getHotSpotsBaseInfoAsync(new LatLng(KYIV_LAT, KYIV_LNG));
        TestSupport.waitUntil("116 hotspots stored",
                () -> HotSpotDetailedInfoDao.getHotSpotsDetailedInfo(TestSupport.context()).size() == 116);

        Map<String, HotSpotDetailedInfo> stored = HotSpotDetailedInfoDao.getHotSpotsDetailedInfo(TestSupport.context());
        HotSpotDetailedInfo known = stored.get("13");
        assertEquals(HotSpotStatus.KNOWN_PASSWORD, known.getStatus());
        assertEquals(VenueType.SHOPS_AND_SALOONS, known.getVenueType());
        assertEquals("Known-13", known.getSSID());
        assertEquals("pass-13", known.getAuthData().get(0).getPassword());
        // A delta of 0 works because the latitude is compared as the float the store returns.
        assertEquals(50.453517f, known.getLatitude(), 0);
        assertEquals("Market 13", new JSONObject(known.getRaw()).getString("venueTitle"));
        assertNull(stored.get("25").getAuthData());
        // Hotspot 25 is stored with null auth data. Ids follow the sending order, so Extra-79, the
        // last one sent, gets id 116.
        assertEquals("Extra-79", stored.get("116").getSSID());
    }
}
