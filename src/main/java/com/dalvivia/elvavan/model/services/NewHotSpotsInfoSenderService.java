/*
 * An Android service that stores outgoing hotspot data and sends it when the device is online.
 * Same-process clients get the instance through LocalBinder and call the four send methods. Each
 * method hands one task to a single-thread executor, and that task inserts a row through its DAO
 * and then runs sendQueued. onStartCommand submits sendQueued alone. Because all tasks run one at
 * a time in the order they were submitted, each drain sees every insert that was submitted before
 * it.
 */
package com.dalvivia.elvavan.model.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalvivia.elvavan.model.api.WifiApi;
import com.dalvivia.elvavan.model.dao.HotSpotNewPasswordDao;
import com.dalvivia.elvavan.model.dao.HotSpotNewSsidDao;
import com.dalvivia.elvavan.model.dao.HotSpotToAddDao;
import com.dalvivia.elvavan.model.dao.VoteDao;
import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.pojo.HotSpotNewPasswordInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotNewSSIDInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotToAddInfo;
import com.dalvivia.elvavan.model.pojo.VoteData;
import com.dalvivia.elvavan.model.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends new hotspots, passwords, SSIDs and votes to the server. Each item is queued in its table
 * first; while online, every queued row is sent and the rows the server took are deleted. All of
 * it runs on one background thread, in call order.
 */
public class NewHotSpotsInfoSenderService extends Service {

    /**
     * Returned by onBind for every bind, so all bound clients share this one service instance.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Holds one worker thread, so DAO inserts and network sends never run at the same time inside
     * this service, and they never run on the caller's thread.
     */
    private final ExecutorService threadPoolSingle = Executors.newSingleThreadExecutor();

    /**
     * getService returns the enclosing service itself, so callers can use it only in the service's
     * own process.
     */
    public class LocalBinder extends Binder {
        public NewHotSpotsInfoSenderService getService() {
            return NewHotSpotsInfoSenderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Starting the service sends whatever is still queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The drain runs on the executor like every other task, so it queues behind any insert
        // already submitted.
        threadPoolSingle.execute(this::sendQueued);
        // START_STICKY makes the system start the service again after killing it, and that start
        // runs another drain of the queue.
        return START_STICKY;
    }

    public void sendNewHotSpotAsync(double lat, double lng, String ssid, String password,
                                    String venueTitle, String address, VenueType venueType) {
        // The row is stored before any send is tried, so data entered while offline stays in the
        // table until a later drain succeeds.
        threadPoolSingle.execute(() -> {
            HotSpotToAddDao.insertHotSpotToAddInfo(this, lat, lng, address, ssid, password, venueTitle, venueType);
            sendQueued();
        });
    }

    public void sendNewHotSpotPasswordAsync(String hotSpotId, String password) {
        threadPoolSingle.execute(() -> {
            HotSpotNewPasswordDao.insertHotSpotNewPasswordInfo(this, hotSpotId, password);
            sendQueued();
        });
    }

    public void sendNewHotSpotSSIDAsync(String hotSpotId, String ssid) {
        threadPoolSingle.execute(() -> {
            HotSpotNewSsidDao.insertHotSpotNewSSID(this, hotSpotId, ssid);
            sendQueued();
        });
    }

    public void sendNewVotesAsync(List<VoteData> votes) {
        threadPoolSingle.execute(() -> {
            VoteDao.insertNewVoteInfo(this, votes);
            sendQueued();
        });
    }

    /**
     * When offline it returns at once and keeps every row. Otherwise it sends the three row tables
     * one row at a time and deletes only the keys whose send returned true; a failed row stays for
     * the next drain. Votes go as one batch, so they are deleted all together or not at all.
     */
    private void sendQueued() {
        if (!HttpUtils.isInternetConnectionAvailable(this)) {
            return;
        }

        // The key list is made new for each table because the keys are row ids of that table only.
        List<Integer> sent = new ArrayList<>();
        for (Map.Entry<Integer, HotSpotToAddInfo> row : HotSpotToAddDao.getHotSpotsToAddInfo(this).entrySet()) {
            HotSpotToAddInfo info = row.getValue();
            if (WifiApi.sendNewHotSpot(info.lat, info.lng, info.ssid, info.password, info.venueTitle,
                    info.address, info.venueType)) {
                sent.add(row.getKey());
            }
        }
        // It is called even when the list is empty, for example when every send failed or the
        // table held no rows.
        HotSpotToAddDao.deleteHotSpotsToAddInfo(this, sent);

        sent = new ArrayList<>();
        for (Map.Entry<Integer, HotSpotNewPasswordInfo> row : HotSpotNewPasswordDao.getHotSpotsNewPasswordsInfo(this).entrySet()) {
            if (WifiApi.sendNewHotSpotPassword(row.getValue().hotSpotId, row.getValue().password)) {
                sent.add(row.getKey());
            }
        }
        HotSpotNewPasswordDao.deleteHotSpotsNewPasswordsInfo(this, sent);

        sent = new ArrayList<>();
        for (Map.Entry<Integer, HotSpotNewSSIDInfo> row : HotSpotNewSsidDao.getHotSpotsNewSSIDInfo(this).entrySet()) {
            if (WifiApi.sendNewHotSpotSSID(row.getValue().hotSpotId, row.getValue().SSID)) {
                sent.add(row.getKey());
            }
        }
        HotSpotNewSsidDao.deleteHotSpotsNewSSIDInfo(this, sent);

        Map<Integer, VoteData> votes = VoteDao.getVotesInfo(this);
        // An empty vote table makes no request. If three votes are queued and sendVotes returns
        // false, all three stay and are sent again, together with any newer votes, on the next
        // drain.
        if (!votes.isEmpty() && WifiApi.sendVotes(votes.values())) {
            VoteDao.deleteVoteInfo(this, votes.keySet());
        }
    }
}
