package com.lorsavik.detectorinmuebles;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.lorsavik.detectorinmuebles.activities.MainActivity;
import com.lorsavik.detectorinmuebles.database.DataBaseService;
import com.lorsavik.detectorinmuebles.helpers.LocationService;
import com.lorsavik.detectorinmuebles.helpers.WearWrapper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every test of the apps shares: the local server for the outside services, a fresh data
 * layer acting as the phone, and ways to search, start the phone app and let background tasks
 * finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final double SOL_LAT = 40.4168;
    protected static final double SOL_LNG = -3.7038;
    protected static LocalServer server;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new LocalServer(new File("stubs/localserver"));
            server.setSettings();
        }
        Locale.setDefault(new Locale("es", "ES"));
        actAs("phone");
        Wearable.DataApi.deleteDataItems(null, Uri.parse("wear:/"), DataApi.FILTER_PREFIX);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static DataBaseService db() {
        return new DataBaseService(app(), 1);
    }

    protected static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Makes this process the given node of the data layer, as a phone or a watch would be, freshly
     * started.
     */
    protected static void actAs(String node) throws Exception {
        System.setProperty("wear.node", node);
        setWearWrapperStatic("mLocalId", null);
        setWearWrapperStatic("isApiAvailable", false);
    }

    private static void setWearWrapperStatic(String name, Object value) throws Exception {
        Field field = WearWrapper.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper and waits for the background tasks until both are idle. */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(idle ? 5 : 20);
        }
    }

    /** Moves the device to a place, as its GPS would. */
    protected static void moveTo(double lat, double lng) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        settle();
    }

    /** LocationService started as Android starts it, at a location: it searches there. */
    protected static ServiceController<LocationService> searchAt(double lat, double lng) throws InterruptedException {
        moveTo(lat, lng);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        settle();
        return service;
    }

    /** The phone app started by its user after the first-start dialog was accepted. */
    protected static MainActivity startPhone(Intent intent) throws InterruptedException {
        app().getSharedPreferences("DetectorInmueblesPreferences", 0).edit().putBoolean("searchParameters", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    protected static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The data items at a path, from every node. */
    protected static DataItemBuffer items(String path) {
        return Wearable.DataApi.getDataItems(null, new Uri.Builder().scheme("wear").path(path).build()).await();
    }

    protected static DataMap item(String path) {
        DataItemBuffer found = items(path);
        return found.getCount() == 0 ? null : DataMapItem.fromDataItem(found.get(0)).getDataMap();
    }

    protected static DataItem firstItem(String path) {
        return items(path).get(0);
    }

    protected static Intent launcher(Class<?> activity) {
        return new Intent(app(), activity);
    }

    protected static Intent phoneLauncher() {
        return launcher(MainActivity.class);
    }
}
