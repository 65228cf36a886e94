package com.dalvivia.elvavan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import com.dalvivia.elvavan.controller.activities.MainActivity;
import com.dalvivia.elvavan.controller.activities.SplashActivity;
import com.dalvivia.elvavan.controller.dialogs.ConnectionWaitingDialogFragment;
import com.dalvivia.elvavan.model.Helpers;
import com.dalvivia.elvavan.model.api.WifiApi;
import com.dalvivia.elvavan.model.services.ConcreteWifiConnectorService;
import com.dalvivia.elvavan.model.services.NewHotSpotsInfoSenderService;
import com.elvavan.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.HotSpotServer;

/** What the tests share: the server stand-in, the device's fix and network, waiting for the app. */
public final class TestSupport {
    /** Beside hotspot 1 of the server's seed, in Kyiv. */
    public static final double KYIV_LAT = 50.44752;
    public static final double KYIV_LNG = 30.526947;

    /** The activities and services that the test built, for closeAll. */
    private static final List<ComponentController<?, ?>> built = new ArrayList<>();

    private TestSupport() {
    }

    /** The activity as the phone shows it: created, started, resumed; closeAll ends it. */
    public static <T extends Activity> ActivityController<T> setup(Class<T> type, Intent intent) {
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        built.add(activity);
        return activity;
    }

    /** The service, created; closeAll destroys it. */
    public static <T extends android.app.Service> ServiceController<T> create(Class<T> type) {
        ServiceController<T> service = Robolectric.buildService(type).create();
        built.add(service);
        return service;
    }

    /**
     * Ends what the test built, the newest first, then waits until no app thread is at work and
     * the main looper has run what they posted, so that nothing of this test reaches the next.
     */
    public static void closeAll() {
        List<ComponentController<?, ?>> closing = new ArrayList<>(built);
        built.clear();
        Collections.reverse(closing);
        // As on a phone, an unbinding activity hears no onServiceDisconnected.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        for (ComponentController<?, ?> component : closing) {
            if (component instanceof ActivityController) {
                ((ActivityController<?>) component).close();
            } else {
                component.destroy();
            }
        }
        settle();
    }

    /**
     * Waits until no app thread is at work and the main looper has run what they posted, twice,
     * so that a task just handed to a pool has started.
     */
    public static void settle() {
        for (int pass = 0; pass < 2; pass++) {
            waitUntil("the app's threads to end", () -> !appThreadsAtWork() && ShadowLooper.shadowMainLooper().isIdle());
        }
    }

    private static boolean appThreadsAtWork() {
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> thread.getKey() != Thread.currentThread())
                .flatMap(thread -> Arrays.stream(thread.getValue())).map(StackTraceElement::getClassName)
                .anyMatch(name -> name.startsWith("com.dalvivia.elvavan.") || name.startsWith("com.appodeal.ads.adapters."));
    }

    public static HotSpotServer startServer() throws Exception {
        HotSpotServer server = HotSpotServer.start(0);
        System.setProperty(WifiApi.API_URL_PROPERTY, server.url());
        return server;
    }

    /**
     * The phone runs the app's services: each is created here, and binding it hands on its
     * binder. Returns the sender service, started as MainActivity starts it.
     */
    public static NewHotSpotsInfoSenderService runServices() {
        NewHotSpotsInfoSenderService sender = create(NewHotSpotsInfoSenderService.class).startCommand(0, 1).get();
        ConcreteWifiConnectorService connector = create(ConcreteWifiConnectorService.class).get();
        for (android.app.Service service : new android.app.Service[]{sender, connector}) {
            Intent intent = new Intent(context(), service.getClass());
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), service.onBind(intent));
        }
        return sender;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's GPS fix, before and after the app asks for one. */
    public static Location deviceFix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        return location;
    }

    /** A network the device's Wi-Fi scan sees; capabilities "" for an open one. */
    public static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:" + String.format("%02x", ssid.hashCode() & 0xff);
        result.capabilities = capabilities;
        result.level = -50;
        result.frequency = 2412;
        return result;
    }

    /** The scan results the device reports from now on, broadcast as a finished scan. */
    public static void scan(ScanResult... results) {
        WifiManager manager = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setScanResults(Arrays.asList(results));
        context().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Runs the main looper, its clock keeping pace with the app's threads, until the condition
     * holds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (AccessPoint.current != null) {
                AccessPoint.current.answer();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The app's start after the tutorial: SplashActivity, then the main screen that it opens. */
    public static MainActivity startMainScreen() {
        Helpers.spWrite("IS_TUTORIAL_COMPLETED", true);
        SplashActivity splash = setup(SplashActivity.class, null).get();
        waitUntil("the main screen's start", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return setup(MainActivity.class, shadowOf(splash).getNextStartedActivity()).get();
    }

    /** Waits for the "Connecting to ..." dialog and taps its Cancel. */
    public static void cancelConnectionWait(Activity activity) {
        String tag = ConnectionWaitingDialogFragment.class.getSimpleName();
        waitUntil("the waiting dialog", () -> {
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
        });
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.btn_cancel).performClick();
    }

    public static <T extends View> List<T> viewsOf(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(viewsOf(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static <T extends View> List<T> viewsOf(Activity activity, Class<T> type) {
        return viewsOf(activity.getWindow().getDecorView(), type);
    }
}
