/*
 * Tests the watch screens and both data-layer listeners under Robolectric, switching which node
 * this process writes as with actAs(). Most tests first run a phone search, then act as the watch
 * and open PropertiesActivity in a show mode. They read cards from its two-dimensional pager,
 * where each row is a property and each column is a page. Taps on the watch write request items
 * under /wear/. The phone tests hand those items to WearMessagingListener through deliver() and
 * check the phone's database, its files and its data items.
 */
package com.lorsavik.detectorinmuebles;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.CardFragment;
import android.widget.TextView;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.lorsavik.detectorinmuebles.helpers.WearMessagingListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WearTest extends AppTest {

    /** The phone finds L1 and L3 and writes them for the watch; the process then acts as the watch. */
    private static void phoneFindsThenWatch() throws Exception {
        searchAt(SOL_LAT, SOL_LNG);
        actAs("watch");
    }

    /** Writes a data item as the node this process is acting as. */
    private static void put(PutDataMapRequest request) {
        Wearable.DataApi.putDataItem(null, request.asPutDataRequest());
    }

    private static DataMap itemOf(String node, String path) {
        return DataMapItem.fromDataItem(Wearable.DataApi.getDataItems(null,
                Uri.parse("wear://" + node + path)).await().get(0)).getDataMap();
    }

    /** Hands the item at a path to a listener service, as the data layer would. */
    private static void deliver(Class<? extends WearableListenerService> service, String path) {
        // Each call builds and creates a new service instance and passes it a single TYPE_CHANGED
        // event.
        List<DataEvent> events = new ArrayList<>();
        events.add(new DataEvent(DataEvent.TYPE_CHANGED, firstItem(path)));
        Robolectric.buildService(service).create().get().onDataChanged(new DataEventBuffer(events));
    }

    private static PropertiesActivity openProperties(int showMode) throws InterruptedException {
        // setup() takes the activity through create, start and resume before settle() runs.
        PropertiesActivity activity = Robolectric.buildActivity(PropertiesActivity.class,
                launcher(PropertiesActivity.class).putExtra("show_mode", showMode)).setup().get();
        settle();
        return activity;
    }

    /**
     * Moves the pager first; the tests rely on the fragment lookup under the pager id then
     * returning the page just selected.
     */
    private static Fragment page(PropertiesActivity activity, int row, int column) {
        ((PropertyGridViewPager) activity.findViewById(R.id.pager)).setCurrentItem(row, column);
        return activity.getFragmentManager().findFragmentById(R.id.pager);
    }

    private static String card(PropertiesActivity activity, int row, int column) {
        Fragment card = page(activity, row, column);
        assertTrue(card instanceof CardFragment);
        // The card's text is the second child of its root view. At column 1 this is the title, and
        // at column 2 the summary line.
        return ((TextView) ((android.view.ViewGroup) card.getView()).getChildAt(1)).getText().toString();
    }

    private static void tap(PropertiesActivity activity, int row, int column) throws InterruptedException {
        page(activity, row, column).getView().performClick();
        settle();
    }

    @Test
    public void watchStartOpensAlertsOrFavourites() throws Exception {
        // -1 is the default for getIntExtra, so a missing show_mode extra would fail both equality
        // checks.
        MainActivity watch = Robolectric.buildActivity(MainActivity.class).setup().get();
        watch.findViewById(R.id.btnAlerts).performClick();
        Intent alerts = nextActivity();
        assertEquals(PropertiesActivity.class.getName(), alerts.getComponent().getClassName());
        assertEquals(PropertiesActivity.SHOW_ALERTS, alerts.getIntExtra("show_mode", -1));
        watch.findViewById(R.id.btnFavourites).performClick();
        assertEquals(PropertiesActivity.SHOW_FAVOURITES, nextActivity().getIntExtra("show_mode", -1));
    }

    @Test
    public void propertiesShowACardRowPerPhonePropertyAndAreMarkedSeen() throws Exception {
        phoneFindsThenWatch();
        PropertiesActivity activity = openProperties(PropertiesActivity.SHOW_ALERTS);

        // Row 0 holds L1 and row 1 holds L3.
        assertEquals("Piso luminoso junto a la Puerta del Sol", card(activity, 0, 1));
        assertEquals("250000 €, 80 m2, 2 dormitorios, 1 baños", card(activity, 0, 2));
        assertEquals("Estudio amueblado", card(activity, 1, 1));
        // There is no third row: the pager stays on the last one.
        assertEquals("Estudio amueblado", card(activity, 2, 1));
        assertNotNull(activity.findViewById(R.id.pager).getBackground());
        assertTrue(page(activity, 0, 3) instanceof ActionFragment);
        assertTrue(page(activity, 0, 4) instanceof ActionFragment);
        // Opening the list in alerts mode clears is_new on the watch's own copies of both items.
        assertFalse(itemOf("watch", "/building/L1").getBoolean("is_new"));
        assertFalse(itemOf("watch", "/building/L3").getBoolean("is_new"));

        // Stopped while loading and started again: each property still has one row.
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is queued instead of run, so the load only finishes after the pause,
        // stop, start and resume cycle. Loading twice would give the rows L1, L3, L1, L3, and row
        // 2 would then show L1's title instead of clamping to L3.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<PropertiesActivity> again = Robolectric.buildActivity(PropertiesActivity.class,
                launcher(PropertiesActivity.class)).setup().pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        for (Runnable load : loads) {
            load.run();
        }
        settle();
        assertEquals("Estudio amueblado", card(again.get(), 2, 1));
    }

    @Test
    public void showModesKeepTheirPropertiesAndInvalidItemsAreDeleted() throws Exception {
        // As the phone: L1 is set to favourite and not new, and an item with only a code is added.
        // As the watch: an item with only a summary is added.
        searchAt(SOL_LAT, SOL_LNG);
        PutDataMapRequest favourite = PutDataMapRequest.createFromDataMapItem(DataMapItem.fromDataItem(firstItem("/building/L1")));
        favourite.getDataMap().putBoolean("is_favourite", true);
        favourite.getDataMap().putBoolean("is_new", false);
        put(favourite);
        PutDataMapRequest invalid = PutDataMapRequest.create("/building/BAD");
        invalid.getDataMap().putString("code", "BAD");
        put(invalid);
        actAs("watch");
        PutDataMapRequest own = PutDataMapRequest.create("/building/OWN");
        own.getDataMap().putString("summary", "Escrito por el reloj");
        put(own);

        PropertiesActivity favourites = openProperties(PropertiesActivity.SHOW_FAVOURITES);
        assertEquals("Piso luminoso junto a la Puerta del Sol", card(favourites, 0, 1));
        // Row 1 repeats row 0, so favourites mode has a single row, L1.
        assertEquals("Piso luminoso junto a la Puerta del Sol", card(favourites, 1, 1));
        // In favourites mode the fifth card deletes instead of marking favourite.
        assertEquals("Borrar", ((TextView) page(favourites, 0, 4).getView().findViewById(R.id.action_label)).getText().toString());
        // Opening the list removed the item that had only a code.
        assertEquals(0, items("/building/BAD").getCount());

        PropertiesActivity alerts = openProperties(PropertiesActivity.SHOW_ALERTS);
        // Alerts mode shows only L3, the one property that is not a favourite.
        assertEquals("Estudio amueblado", card(alerts, 0, 1));
        assertEquals("Estudio amueblado", card(alerts, 1, 1));

        PropertiesActivity notification = openProperties(PropertiesActivity.SHOW_NOTIFICATION);
        // Notification mode ends on the same single L3 row as alerts mode.
        assertEquals("Estudio amueblado", card(notification, 1, 1));
    }

    @Test
    public void noPropertiesShowsAMessageAndCloses() throws Exception {
        // No search ran, so the watch has no property items at all.
        actAs("watch");
        PropertiesActivity activity = openProperties(PropertiesActivity.SHOW_ALERTS);
        assertEquals("No hay inmuebles", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardActionsAskThePhoneAndConfirm() throws Exception {
        phoneFindsThenWatch();
        PropertiesActivity activity = openProperties(PropertiesActivity.SHOW_ALERTS);

        // Row 1, column 3 asks the phone to open L3's URL, and an open-on-phone confirmation
        // follows.
        tap(activity, 1, 3);
        assertEquals("http://listings.example/L3", itemOf("watch", "/wear/open_url").getString("url"));
        Intent confirmation = nextActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(ConfirmationActivity.OPEN_ON_PHONE_ANIMATION, confirmation.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));

        // After L1 is marked favourite it leaves the alerts list, so row 0 now shows L3.
        tap(activity, 0, 4);
        assertEquals("L1", itemOf("watch", "/wear/mark_favourite").getString("code"));
        assertEquals(ConfirmationActivity.SUCCESS_ANIMATION, nextActivity().getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
        assertEquals("Estudio amueblado", card(activity, 0, 1));

        tap(activity, 0, 5);
        assertEquals("L3", itemOf("watch", "/wear/delete_property").getString("code"));
        // That was the last one: back to the watch's start, after the confirmation (newest first).
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(ConfirmationActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void phoneAppliesTheWatchRequests() throws Exception {
        phoneFindsThenWatch();
        // All three taps are on row 0. After the favourite tap removes L1, row 0 holds L3, so the
        // delete request names L3 while the open and favourite requests name L1.
        PropertiesActivity watch = openProperties(PropertiesActivity.SHOW_ALERTS);
        tap(watch, 0, 3);
        tap(watch, 0, 4);
        tap(watch, 0, 5);

        actAs("phone");
        // Before anything on the phone has connected, only its database takes the favourite.
        deliver(WearMessagingListener.class, "/wear/mark_favourite");
        assertEquals(1, db().getNumPropertiesByStatus(1));
        assertFalse(itemOf("phone", "/building/L1").getBoolean("is_favourite"));
        startPhone(phoneLauncher());
        // Drains the queue of started activities, so the next nextActivity() call sees only the
        // browser intent.
        while (nextActivity() != null) {
            // Leaves only what the phone starts from here on.
        }
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://listings.example/L1"));
        // Registers a handler for this VIEW intent so the package manager can resolve the URL the
        // listener opens.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(browser, info);

        deliver(WearMessagingListener.class, "/wear/open_url");
        assertEquals("http://listings.example/L1", nextActivity().getDataString());

        deliver(WearMessagingListener.class, "/wear/mark_favourite");
        assertEquals(1, db().getNumPropertiesByStatus(1));
        assertTrue(itemOf("phone", "/building/L1").getBoolean("is_favourite"));

        deliver(WearMessagingListener.class, "/wear/delete_property");
        // L3 is gone from three places: the database lookup, its PNG in the Imagenes directory,
        // and the phone's data item.
        assertEquals(0, db().getPropertyByCode("L3"));
        assertFalse(new File(app().getDir("Imagenes", Context.MODE_PRIVATE), "L3.png").exists());
        assertEquals(0, Wearable.DataApi.getDataItems(null, Uri.parse("wear://phone/building/L3")).await().getCount());
    }

    @Test
    public void notificationItemPostsAWatchNotificationUnlessBlank() throws Exception {
        phoneFindsThenWatch();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(NotificationListener.class, "/wear/new_notification");
        // The test reads the notification posted under id 2, and its tap intent opens the list in
        // notification mode.
        Notification notification = shadowOf(notifications).getNotification(2);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PropertiesActivity.SHOW_NOTIFICATION, tap.getIntExtra("show_mode", -1));

        PropertiesActivity activity = Robolectric.buildActivity(PropertiesActivity.class, tap).setup().get();
        settle();
        // Opening the list from that intent cancelled notification 2.
        assertNull(shadowOf(notifications).getNotification(2));
        assertEquals("Piso luminoso junto a la Puerta del Sol", card(activity, 0, 1));

        actAs("phone");
        PutDataMapRequest blank = PutDataMapRequest.create("/wear/new_notification");
        blank.getDataMap().putString("title", "Detector Inmuebles");
        blank.getDataMap().putString("text", " ");
        // Text made only of a space counts as blank. Notification 2 was already cancelled above,
        // so null here means nothing new was posted.
        put(blank);
        deliver(NotificationListener.class, "/wear/new_notification");
        assertNull(shadowOf(notifications).getNotification(2));
    }
}
