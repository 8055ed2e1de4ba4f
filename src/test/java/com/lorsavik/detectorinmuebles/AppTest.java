package com.lorsavik.detectorinmuebles;

import android.os.AsyncTask;
import android.os.Looper;

import com.lorsavik.detectorinmuebles.helpers.WearWrapper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every test of the apps shares: the local server for the outside services, a fresh data
 * layer acting as the phone, and a way to let the apps' background tasks finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static LocalServer server;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new LocalServer(new File("stubs/localserver"));
            server.setSettings();
        }
        Locale.setDefault(new Locale("es", "ES"));
        actAs("phone");
        com.google.android.gms.wearable.Wearable.DataApi.deleteDataItems(null,
                android.net.Uri.parse("wear:/"), com.google.android.gms.wearable.DataApi.FILTER_PREFIX);
        setWearWrapperStatic("isApiAvailable", false);
    }

    /** Makes this process the given node of the data layer, as a phone or a watch would be. */
    protected static void actAs(String node) throws Exception {
        System.setProperty("wear.node", node);
        setWearWrapperStatic("mLocalId", null);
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
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(idle ? 5 : 20);
        }
    }
}
