/*
 * Tests ConcreteWifiConnectorService directly, without screens or a server. A listener records
 * each outcome as "connected SSID" or "failed SSID" in a list that the tests poll. AccessPoint
 * decides which SSID and password can join. Each test waits until the list holds the expected
 * number of results, with the per-attempt wait cut to 3 seconds and restored in tearDown.
 */
package com.dalvivia.elvavan;

import static org.junit.Assert.assertEquals;

import com.dalvivia.elvavan.model.services.ConcreteWifiConnectorService;
import com.dalvivia.elvavan.model.utils.WifiManagerExtensions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConnectorServiceTest {
    /**
     * A CopyOnWriteArrayList lets the listener add results from a worker thread while the test
     * thread reads the list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private ConcreteWifiConnectorService service;

    @Before
    public void setUp() {
        ConcreteWifiConnectorService.CONNECTION_WAIT_MILLIS = 3000;
        service = TestSupport.create(ConcreteWifiConnectorService.class).get();
        service.setServiceListener(new ConcreteWifiConnectorService.ServiceListener() {
            public void onConnectionSuccessful(String SSID) {
                results.add("connected " + SSID);
            }

            public void onFailedToConnect(String SSID) {
                results.add("failed " + SSID);
            }
        });
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
        ConcreteWifiConnectorService.CONNECTION_WAIT_MILLIS = 15 * 1000;
        AccessPoint.current = null;
    }

    @Test
    public void connectsToAnOpenNetwork() {
        AccessPoint.open("Open-1");
        // An open network is joined with a null password list and a null security type.
        service.connectConcreteWifiNetworkAsync("Open-1", null, null);
        TestSupport.waitUntil("a result", () -> !results.isEmpty());
        assertEquals(Arrays.asList("connected Open-1"), results);
        assertEquals("Open-1", WifiManagerExtensions.getUserSSID());
    }

    @Test
    public void triesEachPasswordUntilOneWorks() {
        AccessPoint.secured("Known-13", "pass-13");
        // "wrong" is tried before pass-13. A single "connected" result shows that a failed
        // password alone reports nothing to the listener.
        service.connectConcreteWifiNetworkAsync("Known-13", Arrays.asList("wrong", "pass-13"), WifiManagerExtensions.PSK);
        TestSupport.waitUntil("a result", () -> !results.isEmpty());
        assertEquals(Arrays.asList("connected Known-13"), results);
    }

    @Test
    public void failsWhenEveryPasswordIsWrongOrNoneIsGiven() {
        AccessPoint.secured("Known-13", "pass-13");
        // WEP with only wrong passwords fails, and so does PSK with a null password list. After
        // both attempts, no SSID has been joined.
        service.connectConcreteWifiNetworkAsync("Known-13", Arrays.asList("wrong", "worse"), WifiManagerExtensions.WEP);
        TestSupport.waitUntil("a result", () -> !results.isEmpty());
        service.connectConcreteWifiNetworkAsync("Known-13", null, WifiManagerExtensions.PSK);
        TestSupport.waitUntil("a second result", () -> results.size() == 2);
        assertEquals(Arrays.asList("failed Known-13", "failed Known-13"), results);
        assertEquals(null, WifiManagerExtensions.getUserSSID());
    }

    @Test
    public void cancellingEndsTheAttemptWithAFailure() {
        AccessPoint.secured("Known-13", "pass-13");
        service.connectConcreteWifiNetworkAsync("Known-13", Arrays.asList("wrong", "pass-13"), WifiManagerExtensions.PSK);
        // Cancelling right after the start must still end with a failure result rather than no
        // result, even though pass-13 would have worked.
        service.cancelConnectingAsync();
        TestSupport.waitUntil("a result", () -> !results.isEmpty());
        assertEquals(Arrays.asList("failed Known-13"), results);
        assertEquals(null, WifiManagerExtensions.getUserSSID());
    }
}
