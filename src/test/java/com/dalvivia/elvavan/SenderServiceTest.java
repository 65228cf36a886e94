/*
 * Robolectric tests of NewHotSpotsInfoSenderService's queue. Reports made offline are stored
 * through the DAOs and sent once the service is started again online, and a report the server
 * refuses stays queued. setUp starts the server and then the services, and tearDown ends them
 * before stopping the server.
 */
package com.dalvivia.elvavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvivia.elvavan.model.dao.HotSpotNewPasswordDao;
import com.dalvivia.elvavan.model.dao.HotSpotNewSsidDao;
import com.dalvivia.elvavan.model.dao.VoteDao;
import com.dalvivia.elvavan.model.enums.VoteType;
import com.dalvivia.elvavan.model.pojo.VoteData;
import com.dalvivia.elvavan.model.services.NewHotSpotsInfoSenderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import server.HotSpotServer;

@RunWith(RobolectricTestRunner.class)
public class SenderServiceTest {
    private HotSpotServer server;
    private NewHotSpotsInfoSenderService sender;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // runServices starts the sender the way MainActivity does and registers its binder for
        // bindService.
        sender = TestSupport.runServices();
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
        server.stop();
    }

    @Test
    public void reportsMadeOfflineWaitAndGoOutOnceOnline() throws Exception {
        ConnectivityManager connectivity =
                (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The live NetworkInfo is saved first, so that it can be restored later; a null active
        // network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        sender.sendNewHotSpotPasswordAsync("25", "secret-25");
        VoteData vote = new VoteData();
        vote.hotSpotDbId = "13";
        vote.voteType = VoteType.PASSWORD_WORKED;
        sender.sendNewVotesAsync(Collections.singletonList(vote));
        // The waits poll the DAOs, because the sends are async; one vote row and one password row
        // show that both reports were queued instead of sent.
        TestSupport.waitUntil("both queued", () -> VoteDao.getVotesInfo(TestSupport.context()).size() == 1);
        assertEquals(1, HotSpotNewPasswordDao.getHotSpotsNewPasswordsInfo(TestSupport.context()).size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A second startCommand, with start id 2, is what makes the now-online service send the
        // queue.
        TestSupport.create(NewHotSpotsInfoSenderService.class).startCommand(0, 2);
        TestSupport.waitUntil("the queue sent", () -> VoteDao.getVotesInfo(TestSupport.context()).isEmpty()
                && HotSpotNewPasswordDao.getHotSpotsNewPasswordsInfo(TestSupport.context()).isEmpty());
        // The test reads hotspot id N at index N-1 of server.hotspots(), so hotspot 25 is at index
        // 24.
        assertEquals("secret-25", server.hotspots().get(24).getJSONArray("auth").getJSONObject(0).getString("password"));
        assertEquals("13", server.votes().get(0).getString("id"));
    }

    @Test
    public void aReportTheServerRefusesStaysQueued() {
        // Id 999 is one the server refuses, while id 36, read at index 35, is one it renames.
        sender.sendNewHotSpotSSIDAsync("999", "Nowhere");
        sender.sendNewHotSpotSSIDAsync("36", "Hostel-Net");
        TestSupport.waitUntil("the known hotspot renamed", () -> "Hostel-Net".equals(server.hotspots().get(35).optString("ssid")));
        // The refused report is still in the queue after the accepted one is sent, so exactly one
        // row remains.
        TestSupport.waitUntil("only the refused row left",
                () -> HotSpotNewSsidDao.getHotSpotsNewSSIDInfo(TestSupport.context()).size() == 1);
        assertEquals("999", HotSpotNewSsidDao.getHotSpotsNewSSIDInfo(TestSupport.context()).values().iterator().next().hotSpotId);
    }
}
