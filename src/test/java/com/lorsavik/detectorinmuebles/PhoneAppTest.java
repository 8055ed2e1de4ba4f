/*
 * Tests of the phone app against the local server. They cover the first-start dialog; the
 * background search that stores new finds, notifies and sends them to the watch; the alerts and
 * favourites lists with their sort orders and row menus; the settings screen and service switch;
 * and start at boot. Each test reaches a state through AppTest's searchAt, moveTo and startPhone.
 * It then checks the database through fresh DataBaseService instances, the data layer through item
 * and items, and the intents, notifications, dialogs and toasts the shadows recorded.
 */
package com.lorsavik.detectorinmuebles;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorsavik.detectorinmuebles.activities.InfoZoneMapActivity;
import com.lorsavik.detectorinmuebles.activities.MainActivity;
import com.lorsavik.detectorinmuebles.database.DataBaseService;
import com.lorsavik.detectorinmuebles.fragments.ConfigurationFragment;
import com.lorsavik.detectorinmuebles.fragments.InfoFragment;
import com.lorsavik.detectorinmuebles.fragments.ListPropertyFragment;
import com.lorsavik.detectorinmuebles.helpers.LocationService;
import com.lorsavik.detectorinmuebles.models.Preferences;
import com.lorsavik.detectorinmuebles.models.Property;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PhoneAppTest extends AppTest {
    /**
     * Status numbers as the database stores them: seen 0, favourite 1, new 2. The content fragment
     * receives the shown status under the "fragment" argument.
     */
    private static final int SEEN = 0;
    private static final int FAVOURITE = 1;
    private static final int NEW = 2;

    /**
     * The fragment now in content_frame; null while no screen has been placed, as when the
     * first-start dialog is waiting.
     */
    private static Fragment content(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static ListView list(MainActivity activity) {
        return ((ListPropertyFragment) content(activity)).getListView();
    }

    /**
     * Rows are drawn fresh from the adapter, so the titles follow its current order even before
     * the ListView lays them out; the title is read from the view with id summary.
     */
    private static List<String> rowTitles(MainActivity activity) {
        ListView list = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.summary)).getText().toString());
        }
        return titles;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks an entry as the drawer's item listener would see it, with the position also used as
     * the id. Going by these tests, the entries are Alerts 0, Favourites 1, Settings 2 and Info 3.
     */
    private static void pickDrawer(MainActivity activity, int position) throws InterruptedException {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        settle();
    }

    /** Taps a row's dots, then an item of the menu that opens. */
    private static void rowMenu(ListView list, int position, int itemId) throws InterruptedException {
        // The menu is opened from the row's dots view, then taken as the latest popup, and its
        // click listener is called directly with the chosen item.
        row(list, position).findViewById(R.id.dots).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        settle();
    }

    /**
     * Thumbnails are saved in the app's private Imagenes directory as code + ".png", so this path
     * shows whether a file was written or removed.
     */
    private static File thumbnail(String code) {
        return new File(app().getDir("Imagenes", Context.MODE_PRIVATE), code + ".png");
    }

    @Test
    public void firstStartAsksUntilAcceptedThenOpensSettings() throws Exception {
        // On first start the dialog appears, and refusing it leaves searchParameters unset, so the
        // next start asks again.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(app().getSharedPreferences("DetectorInmueblesPreferences", 0).getBoolean("searchParameters", false));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While the dialog waits, no screen is placed in content_frame.
        assertNull(content(activity));
        // Accepting stores the flag and opens the settings screen, titled Configuración.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(app().getSharedPreferences("DetectorInmueblesPreferences", 0).getBoolean("searchParameters", false));
        assertTrue(content(activity) instanceof ConfigurationFragment);
        assertEquals("Configuración", activity.getActionBar().getTitle());
    }

    @Test
    public void locationServiceStoresNewFindsNotifiesAndSendsThemToTheWatch() throws Exception {
        // One search at Sol stores the listings found around it as new, saves their thumbnails,
        // posts one notification and puts one item per listing on the data layer.
        searchAt(SOL_LAT, SOL_LNG);

        DataBaseService db = db();
        assertEquals(2, db.getNumPropertiesByStatus(NEW));
        Property piso = db.getDataPropertyByCode("L1");
        assertEquals("Piso en Sol", piso.getTitle());
        assertEquals("http://listings.example/L1", piso.getUrl());
        assertEquals(250000, piso.getPrice());
        assertTrue(thumbnail("L1").isFile());

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two finds give a single notification, not one each.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        assertEquals("Piso luminoso junto a la Puerta del Sol", item("/building/L1").getString("summary"));
        // The watch item's features text is the same one the first alerts row shows.
        assertEquals("250000 €, 80 m2, 2 dormitorios, 1 baños", item("/building/L1").getString("features"));
        assertTrue(item("/building/L1").getBoolean("is_new"));
        assertNotNull(item("/building/L1").getAsset("photo"));
        assertNotNull(item("/building/L3"));
        // Besides the items for each listing, one item at /wear/new_notification carries the
        // notice text for the watch.
        assertEquals("Se han encontrado nuevos inmuebles", item("/wear/new_notification").getString("text"));

        // In Triana one listing lacks its summary, the next one's image can't be had and the last
        // one's size has decimals: only the first is left out.
        moveTo(37.3845, -6.0045);
        // getPropertyByCode answers 0 when no stored row has the code, so S1 was left out, while
        // S2 was kept despite its missing image.
        assertEquals(0, db.getPropertyByCode("S1"));
        assertNotEquals(0, db.getPropertyByCode("S2"));
        assertEquals(85, db.getDataPropertyByCode("S3").getSize());
    }

    @Test
    public void searchFollowsTheRadiusAndSkipsKnownCodesAndListingsWithoutCoordinates() throws Exception {
        // With a default Preferences row stored, the first search runs with its radius.
        db().insertPreferences(new Preferences());
        searchAt(SOL_LAT, SOL_LNG);
        DataBaseService db = db();
        // Radius 1 km: L1 and L3; L6 is in range but has no coordinates of its own.
        assertEquals(2, db.getNumPropertiesByStatus(NEW));
        assertEquals(0, db.getPropertyByCode("L6"));

        // Widening the radius to 2 and moving slightly gives the service a new location and a new
        // search. L2 joins as new, and L1, already known, is not stored twice, so new counts 3.
        db.updateSinglePreference(DataBaseService.PREF_COLUMN_RADIO, "2");
        moveTo(SOL_LAT, SOL_LNG + 0.0001);
        assertEquals(3, db.getNumPropertiesByStatus(NEW));
        assertEquals(1, db.getPropertyByCode("L1"));
        assertEquals(1, db.getPropertyByCode("L2"));
    }

    @Test
    public void searchSendsListingTypeKeywordsAndLimitsButNoZeroLimits() throws Exception {
        // Rent, furnished and a 1000 price limit at radius 2: only L5 matches.
        Preferences rent = new Preferences();
        rent.setRadio(2);
        rent.setOperation("rent");
        rent.setFurnished(1);
        rent.setMaxPrice(1000);
        db().insertPreferences(rent);
        searchAt(SOL_LAT, SOL_LNG);
        assertEquals(1, db().getNumPropertiesByStatus(NEW));
        assertEquals(1, db().getPropertyByCode("L5"));

        db().updateSinglePreference(DataBaseService.PREF_COLUMN_OPERATION, "sale");
        db().updateSinglePreference(DataBaseService.PREF_COLUMN_FURNISHED, "0");
        db().updateSinglePreference(DataBaseService.PREF_COLUMN_PROPERTY_TYPE, "house");
        // A max price of 0 must not act as a limit, so the following sale search for houses still
        // finds L2.
        db().updateSinglePreference(DataBaseService.PREF_COLUMN_MAXPRICE, "0");
        moveTo(SOL_LAT, SOL_LNG + 0.0001);
        assertEquals(2, db().getNumPropertiesByStatus(NEW));
        assertEquals(1, db().getPropertyByCode("L2"));
    }

    @Test
    public void alertsListShowsRowsSortsOpensAndDeletes() throws Exception {
        searchAt(SOL_LAT, SOL_LNG);
        // Launched normally, the app opens on the alerts list, which shows both finds.
        MainActivity activity = startPhone(phoneLauncher());
        assertTrue(content(activity) instanceof ListPropertyFragment);
        assertEquals(2, list(activity).getAdapter().getCount());

        View first = row(list(activity), 0);
        assertEquals("Piso en Sol", ((TextView) first.findViewById(R.id.summary)).getText().toString());
        assertEquals("250000 €, 80 m2, 2 dormitorios, 1 baños", ((TextView) first.findViewById(R.id.features)).getText().toString());
        assertEquals("Piso luminoso junto a la Puerta del Sol", ((TextView) first.findViewById(R.id.summary_description)).getText().toString());
        // The row shows an image for L1, whose thumbnail was saved by the search.
        assertNotNull(((ImageView) first.findViewById(R.id.imageProperty)).getDrawable());

        // Price low to high puts the cheaper studio first, and high to low puts the flat back
        // first; each reorder needs settle before the rows are read.
        shadowOf(activity).clickMenuItem(R.id.action_low_to_high);
        settle();
        assertEquals("Estudio en Lavapies", rowTitles(activity).get(0));
        shadowOf(activity).clickMenuItem(R.id.action_high_to_low);
        settle();
        assertEquals("Piso en Sol", rowTitles(activity).get(0));

        ListView list = list(activity);
        // Tapping a row opens the listing's url; after the high-to-low sort, row 1 is L3.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("http://listings.example/L3", nextActivity().getDataString());

        // From the alerts list, the map intent carries fragment 'M' and the seen status.
        shadowOf(activity).clickMenuItem(R.id.action_map);
        Intent map = nextActivity();
        assertEquals('M', map.getExtras().get("fragment"));
        assertEquals(SEEN, map.getIntExtra("status", -1));

        // Picking Alerts marks the new finds as seen; delete all then removes that status.
        pickDrawer(activity, 0);
        // Delete all asks first. Confirming removes every seen listing together with its thumbnail
        // file and its data-layer item, and empties the list.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, db().getNumPropertiesByStatus(SEEN));
        assertFalse(thumbnail("L1").exists());
        assertEquals(0, items("/building/L1").getCount());
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    @Test
    public void drawerPicksMarkNewAsSeenAndOpenEachScreen() throws Exception {
        searchAt(SOL_LAT, SOL_LNG);
        MainActivity activity = startPhone(phoneLauncher());

        // Picking Favourites also turns both new finds into seen ones.
        pickDrawer(activity, 1);
        assertEquals(0, db().getNumPropertiesByStatus(NEW));
        assertEquals(2, db().getNumPropertiesByStatus(SEEN));
        // The list fragment learns which status to show from its "fragment" argument.
        assertEquals(FAVOURITE, content(activity).getArguments().getInt("fragment"));
        assertEquals("Favoritos", activity.getActionBar().getTitle());

        pickDrawer(activity, 2);
        assertTrue(content(activity) instanceof ConfigurationFragment);
        pickDrawer(activity, 3);
        assertTrue(content(activity) instanceof InfoFragment);
        // Info shows the info_text string as the first child of its view.
        assertEquals(activity.getString(R.string.info_text),
                ((TextView) ((android.view.ViewGroup) content(activity).getView()).getChildAt(0)).getText().toString());
        pickDrawer(activity, 0);
        // Back on Alerts, the list shows the seen status, which now holds both listings.
        assertEquals(SEEN, content(activity).getArguments().getInt("fragment"));
        assertEquals(2, list(activity).getAdapter().getCount());
    }

    @Test
    public void rowMenuOpensZoneAndAdvertMarksFavouriteDeletesAndShares() throws Exception {
        searchAt(SOL_LAT, SOL_LNG);
        MainActivity activity = startPhone(phoneLauncher());
        ListView list = list(activity);

        // Zone info opens the nearby-places map, with the listing's latitude passed as a string
        // extra.
        rowMenu(list, 0, R.id.actionInfo);
        Intent zone = nextActivity();
        assertEquals(InfoZoneMapActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals("40.4169", zone.getStringExtra("latitude"));

        rowMenu(list, 0, R.id.actionAdv);
        assertEquals("http://listings.example/L1", nextActivity().getDataString());

        // Marking a favourite updates the database and the watch item's is_favourite flag, then
        // reopens the list with fragment 'L'.
        rowMenu(list, 0, R.id.actionFav);
        assertEquals(1, db().getNumPropertiesByStatus(FAVOURITE));
        assertTrue(item("/building/L1").getBoolean("is_favourite"));
        Intent back = nextActivity();
        assertEquals('L', back.getExtras().get("fragment"));

        // Deleting row 1, which is L3, removes its stored row, its thumbnail and its data-layer
        // item.
        rowMenu(list, 1, R.id.actionDelete);
        assertEquals(0, db().getPropertyByCode("L3"));
        assertFalse(thumbnail("L3").exists());
        assertEquals(0, items("/building/L3").getCount());
        assertEquals('L', nextActivity().getExtras().get("fragment"));

        // Sharing sends the title followed by a short link from the local server. The link is
        // fetched without following redirects, to check that it answers 302 pointing at the
        // listing's url.
        rowMenu(list, 0, R.id.actionShare);
        Intent share = nextActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Piso en Sol " + server.getBaseUrl() + "/s/"));
        HttpURLConnection shortUrl = (HttpURLConnection) new URL(text.substring("Piso en Sol ".length())).openConnection();
        shortUrl.setInstanceFollowRedirects(false);
        assertEquals(302, shortUrl.getResponseCode());
        assertEquals("http://listings.example/L1", shortUrl.getHeaderField("Location"));
    }

    @Test
    public void harmlessMistakesShowAMessage() throws Exception {
        // With nothing stored, the list shows the "No hay inmuebles" toast, and sorting the empty
        // list shows one more, two in all.
        MainActivity activity = startPhone(phoneLauncher());
        assertEquals("No hay inmuebles", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_low_to_high);
        assertEquals(2, ShadowToast.shownToastCount());

        // A listing with a blank thumbnail and no coordinates: asking for its zone shows the "Sin
        // ubicación" dialog and starts nothing.
        Property noCoordinates = new Property();
        noCoordinates.setCode("X1");
        noCoordinates.setTitle("Sin coordenadas");
        noCoordinates.setThumbnail("");
        db().insertProperty(noCoordinates);
        activity = startPhone(phoneLauncher());
        rowMenu(list(activity), 0, R.id.actionInfo);
        assertEquals("Sin ubicación", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(nextActivity());
    }

    @Test
    public void favouritesListShowsFavouritesWithTheirOwnMenu() throws Exception {
        searchAt(SOL_LAT, SOL_LNG);
        // Making L3 a favourite before launch leaves it as the only row of the favourites list.
        db().updateStatus(FAVOURITE, "L3");
        MainActivity activity = startPhone(phoneLauncher());
        pickDrawer(activity, 1);
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("Estudio en Lavapies", rowTitles(activity).get(0));

        row(list(activity), 0).findViewById(R.id.dots).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The favourites menu has no favourite action but still offers delete.
        assertNull(menu.getMenu().findItem(R.id.actionFav));
        assertNotNull(menu.getMenu().findItem(R.id.actionDelete));
    }

    @Test
    public void statusesAndSortOrdersOfTheStoredProperties() throws Exception {
        db().insertPreferences(new Preferences());
        searchAt(SOL_LAT, SOL_LNG);
        db().updateSinglePreference(DataBaseService.PREF_COLUMN_RADIO, "2");
        moveTo(SOL_LAT, SOL_LNG + 0.0001);
        DataBaseService db = db();
        // After these calls L1 is seen, L2 favourite and L3 still new.
        db.updateStatus(SEEN, "L1");
        db.updateStatus(FAVOURITE, "L2");
        // Seen also shows the new ones; favourite and new only their own.
        assertEquals(2, db.getPropertiesByStatus(SEEN, 0).size());
        assertEquals(1, db.getPropertiesByStatus(NEW, 0).size());
        assertEquals("L2", db.getPropertiesByStatus(FAVOURITE, 0).get(0).getCode());
        // getPropertiesCodesByStatus counts only the exact status, so L1 alone is seen, unlike
        // getPropertiesByStatus, which adds the new ones.
        assertEquals(1, db.getPropertiesCodesByStatus(SEEN).size());
        // The second argument picks the sort order: the first listing is L3 for 1 and L1 for 2.
        assertEquals("L3", db.getPropertiesByStatus(SEEN, 1).get(0).getCode());
        assertEquals("L1", db.getPropertiesByStatus(SEEN, 2).get(0).getCode());
    }

    @Test
    public void settingsAreStoredAtOnceAndRestoredOnOpening() throws Exception {
        MainActivity activity = startPhone(phoneLauncher());
        pickDrawer(activity, 2);
        View view = content(activity).getView();
        activity.onUserInteraction();

        ((SeekBar) view.findViewById(R.id.sbRadio)).setProgress(4);
        // The radius label shows the progress plus one, so progress 4 shows and stores 5.
        assertEquals("5", ((TextView) view.findViewById(R.id.textViewRadio)).getText().toString());
        ((Spinner) view.findViewById(R.id.spOperation)).setSelection(1);
        // settle lets the operation change take effect before the other spinners are set.
        settle();
        ((Spinner) view.findViewById(R.id.spPropetyType)).setSelection(3);
        ((Spinner) view.findViewById(R.id.spMaxPrice)).setSelection(7);
        ((Spinner) view.findViewById(R.id.spMinRooms)).setSelection(2);
        ((Spinner) view.findViewById(R.id.spMaxBathrooms)).setSelection(3);
        ((Spinner) view.findViewById(R.id.spMinSize)).setSelection(4);
        settle();
        ((CheckBox) view.findViewById(R.id.chbFurnished)).performClick();
        ((CheckBox) view.findViewById(R.id.chbGarage)).performClick();

        // Each change is already in the database, with no separate save step.
        Preferences stored = db().getPreferences();
        assertEquals(5, stored.getRadio());
        assertEquals("rent", stored.getOperation());
        assertEquals("house", stored.getPropertyType());
        assertEquals(1200, stored.getMaxPrice());
        assertEquals(2, stored.getMinRooms());
        assertEquals(3, stored.getMaxBathRooms());
        assertEquals(100, stored.getMinSize());
        assertEquals(1, stored.getFurnished());
        assertEquals(1, stored.getGarage());
        assertEquals(0, stored.getHeating());

        // Leaving for Info and coming back rebuilds the settings screen from the stored values.
        pickDrawer(activity, 3);
        pickDrawer(activity, 2);
        view = content(activity).getView();
        assertEquals(4, ((SeekBar) view.findViewById(R.id.sbRadio)).getProgress());
        assertEquals(1, ((Spinner) view.findViewById(R.id.spOperation)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) view.findViewById(R.id.spPropetyType)).getSelectedItemPosition());
        // Prices are shown with the Spanish thousands dot, "1.200" for 1200.
        assertEquals("1.200", ((Spinner) view.findViewById(R.id.spMaxPrice)).getSelectedItem());
        assertEquals("2", ((Spinner) view.findViewById(R.id.spMinRooms)).getSelectedItem());
        assertEquals("3", ((Spinner) view.findViewById(R.id.spMaxBathrooms)).getSelectedItem());
        assertEquals("100", ((Spinner) view.findViewById(R.id.spMinSize)).getSelectedItem());
        assertTrue(((CheckBox) view.findViewById(R.id.chbFurnished)).isChecked());
        assertFalse(((CheckBox) view.findViewById(R.id.chbHeating)).isChecked());
    }

    @Test
    public void serviceToggleStartsAndStopsTheSearchOrAsksForGps() throws Exception {
        db().insertPreferences(new Preferences());
        // The controller is kept so this service can be destroyed later, once it has been switched
        // off.
        ServiceController<LocationService> running = searchAt(SOL_LAT, SOL_LNG);
        db().updateSinglePreference(DataBaseService.PREF_COLUMN_RADIO, "2");
        MainActivity activity = startPhone(phoneLauncher());
        // The default settings start the service at launch.
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        pickDrawer(activity, 2);
        ToggleButton service = (ToggleButton) content(activity).getView().findViewById(R.id.tbService);
        assertTrue(service.isChecked());
        // Opening the settings screen with the toggle on starts the service once more.
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // Switching off stores 0 and stops the service.
        service.performClick();
        assertEquals(0, (int) db().getPreferences().getService());
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // A stopped service hears no more moves; started again, it searches as before.
        running.destroy();
        // L2 would be in range at radius 2, but with the service gone it is never fetched.
        moveTo(SOL_LAT, SOL_LNG + 0.0001);
        assertEquals(0, db().getPropertyByCode("L2"));
        service.performClick();
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // A fresh service started at a new spot searches again and stores L2.
        searchAt(SOL_LAT, SOL_LNG + 0.0002);
        assertEquals(1, db().getPropertyByCode("L2"));

        // Off again, then on with GPS disabled: the setting is stored as 1, but no service starts
        // and a dialog offers to turn GPS on instead.
        service.performClick();
        shadowOf(locationManager()).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        service.performClick();
        assertEquals(1, (int) db().getPreferences().getService());
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals("El GPS está desactivado. ¿Quiere activarlo?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void salePricesAreRestoredFromTheDatabase() throws Exception {
        // A sale search with both price limits set; the settings screen selects the matching
        // spinner entries, written with thousands dots.
        Preferences sale = new Preferences();
        sale.setMinPrice(150000);
        sale.setMaxPrice(1000000);
        db().insertPreferences(sale);
        MainActivity activity = startPhone(phoneLauncher());
        pickDrawer(activity, 2);
        View view = content(activity).getView();
        assertEquals(0, ((Spinner) view.findViewById(R.id.spOperation)).getSelectedItemPosition());
        assertEquals("150.000", ((Spinner) view.findViewById(R.id.spMinPrice)).getSelectedItem());
        assertEquals("1.000.000", ((Spinner) view.findViewById(R.id.spMaxPrice)).getSelectedItem());
    }

    @Test
    public void notificationTapShowsTheNewAlertsAndCancelsIt() throws Exception {
        searchAt(SOL_LAT, SOL_LNG);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's content intent is opened as the user's tap would open it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

        MainActivity activity = startPhone(tap);
        // The tap shows only the new status, titled Nuevas alertas, and cancels the notification.
        assertEquals(NEW, content(activity).getArguments().getInt("fragment"));
        assertEquals("Nuevas alertas", activity.getActionBar().getTitle());
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenItIsOn() throws Exception {
        // With the service off in the settings, the boot broadcast starts nothing.
        Preferences off = new Preferences();
        off.setService(0);
        db().insertPreferences(off);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertNull(shadowOf(app()).getNextStartedService());
        // Started anyway while off, the service does nothing and stops cleanly.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1).destroy();

        // With the setting on, the same broadcast starts LocationService.
        db().updateSinglePreference(DataBaseService.PREF_COLUMN_SERVICE, "1");
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
