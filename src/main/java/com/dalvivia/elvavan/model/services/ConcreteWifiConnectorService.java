/*
 * Bound service that joins one named Wi-Fi network and reports the outcome to a ServiceListener.
 * Each connect request is queued on a single worker thread; it builds a configuration per
 * password, adds and enables it, then polls the current SSID until a deadline. A failed try
 * removes its configuration before the next. A cancel flag shared with the caller stops further
 * tries and cuts a wait short.
 */
package com.dalvivia.elvavan.model.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.dalvivia.elvavan.model.utils.WifiConfigurationCreator;
import com.dalvivia.elvavan.model.utils.WifiManagerExtensions;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects to one Wi-Fi network, trying its passwords in turn, on one background thread.
 */
public class ConcreteWifiConnectorService extends Service {

    /**
     * How long one try waits for the device to report the network connected.
     */
    public static long CONNECTION_WAIT_MILLIS = 15 * 1000;
    /**
     * With a 15 s wait, one try polls the current SSID up to 75 times.
     */
    private static final long CONNECTION_POLL_MILLIS = 200;

    public interface ServiceListener {
        void onConnectionSuccessful(String SSID);

        void onFailedToConnect(String SSID);
    }

    public class LocalBinder extends Binder {
        public ConcreteWifiConnectorService getService() {
            return ConcreteWifiConnectorService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final ExecutorService threadPoolSingle = Executors.newSingleThreadExecutor();
    /**
     * volatile because callers set it while the worker thread reads it.
     */
    private volatile ServiceListener serviceListener;
    private volatile boolean isCancelled;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setServiceListener(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
    }

    /**
     * A network with no security type is tried once as open. Otherwise each password is tried, as
     * WEP for "WEP" and as WPA for the other types; a secured network without passwords fails.
     */
    public void connectConcreteWifiNetworkAsync(String SSID, List<String> passwords, String securityType) {
        // Reset on the caller's thread before queueing, so a new call also clears a cancel still
        // pending for a running attempt.
        isCancelled = false;
        threadPoolSingle.execute(() -> {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                // Wi-Fi is switched on if it is off; the first try follows at once.
                wifiManager.setWifiEnabled(true);
            }

            // A null securityType gives a single try with a null password.
            List<String> tries = securityType == null ? Collections.singletonList(null) : passwords;
            // A secured network with a null password list makes no tries and goes straight to
            // onFailedToConnect.
            if (tries != null) {
                for (String password : tries) {
                    WifiConfiguration config;
                    if (securityType == null) {
                        config = WifiConfigurationCreator.createOpen(SSID);
                    } else if (WifiManagerExtensions.WEP.equals(securityType)) {
                        config = WifiConfigurationCreator.createWepEncrypted(SSID, password);
                    } else {
                        config = WifiConfigurationCreator.createWpaEncrypted(SSID, password);
                    }
                    if (tryConnect(wifiManager, config, SSID)) {
                        // The listener is read once into a local, so it cannot become null between
                        // the check and the call.
                        ServiceListener listener = serviceListener;
                        if (listener != null) {
                            listener.onConnectionSuccessful(SSID);
                        }
                        return;
                    }
                    // Checked after each failed try, so no further password is tried once
                    // cancelled.
                    if (isCancelled) {
                        break;
                    }
                }
            }

            ServiceListener listener = serviceListener;
            if (listener != null) {
                listener.onFailedToConnect(SSID);
            }
        });
    }

    /**
     * Ends the running attempt after its current wait, with onFailedToConnect.
     */
    public void cancelConnectingAsync() {
        isCancelled = true;
    }

    private boolean tryConnect(WifiManager wifiManager, WifiConfiguration config, String SSID) {
        // Each try adds its own configuration, which is removed again if the try fails.
        int networkId = wifiManager.addNetwork(config);
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();

        long deadline = System.currentTimeMillis() + CONNECTION_WAIT_MILLIS;
        while (System.currentTimeMillis() < deadline && !isCancelled) {
            // Success means the device reports this SSID as the current network within the
            // deadline.
            if (SSID.equals(WifiManagerExtensions.getUserSSID())) {
                return true;
            }
            try {
                Thread.sleep(CONNECTION_POLL_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the try counts as failed.
                break;
            }
        }
        // Example: with two passwords where the first fails, its configuration is removed after
        // about 15 s and the second is then tried.
        wifiManager.removeNetwork(networkId);
        return false;
    }
}
