/*
 * Tests of the map screens: the properties map opened from the alerts list, and the nearby-places
 * map and list for one location, each started with latitude and longitude as string extras. Each
 * test reads what the map fragment's view shows through markerTitles, then drives menu items and
 * taps and checks the intent each one starts. Places and listings come from the local server that
 * AppTest sets up.
 */
package com.lorsavik.detectorinmuebles;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.lorsavik.detectorinmuebles.activities.InfoZoneListActivity;
import com.lorsavik.detectorinmuebles.activities.InfoZoneMapActivity;
import com.lorsavik.detectorinmuebles.activities.MainActivity;
import com.lorsavik.detectorinmuebles.fragments.MapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MapsTest extends AppTest {

    /** The stand-in map's rows: a marker each, then the open info window. */
    private static ViewGroup map(FragmentActivity activity) {
        return (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private static List<String> markerTitles(FragmentActivity activity) {
        List<String> titles = new ArrayList<>();
        // Each child is cast to TextView, and the open info window is a ViewGroup that would fail
        // this cast, so titles are only gathered while no window is open.
        for (int i = 0; i < map(activity).getChildCount(); i++) {
            titles.add(((TextView) map(activity).getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /**
     * Coordinates go in as strings, so the screens receive exactly the text written here, such as
     * "40.4169".
     */
    private static Intent zone(Class<?> activity, String lat, String lng) {
        return launcher(activity).putExtra("latitude", lat).putExtra("longitude", lng);
    }

    @Test
    public void propertyMapShowsAMarkerPerPropertyWithItsDetailsAndReturnsToTheList() throws Exception {
        // Searching at Sol first stores the listings the map will show, and startPhone then opens
        // the alerts list over them.
        searchAt(SOL_LAT, SOL_LNG);
        MainActivity list = startPhone(phoneLauncher());
        shadowOf(list).clickMenuItem(R.id.action_map);
        // The map menu item starts MainActivity again, and starting that intent is what opens
        // MapFragment, whose intent is checked next.
        startPhone(nextActivity());
        Intent open = nextActivity();
        assertEquals(MapFragment.class.getName(), open.getComponent().getClassName());

        MapFragment map = Robolectric.buildActivity(MapFragment.class, open).setup().get();
        settle();
        assertEquals(List.of("Piso en Sol", "Estudio en Lavapies"), markerTitles(map));

        // Clicking the first marker opens its info window, which is added after the two markers
        // and so sits at index 2.
        map(map).getChildAt(0).performClick();
        ViewGroup window = (ViewGroup) map(map).getChildAt(2);
        assertEquals("Piso en Sol", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals("250000 €, 80 m2, 2 dormitorios, 1 baños",
                ((TextView) window.findViewById(R.id.features)).getText().toString());
        // Tapping the window starts a view of the listing's url.
        window.performClick();
        assertEquals("http://listings.example/L1", nextActivity().getDataString());

        shadowOf(map).clickMenuItem(R.id.action_list);
        Intent back = nextActivity();
        // Going back to the list, by menu or by the back key, starts the phone app with fragment
        // 'L' and status 0, the seen status.
        assertEquals('L', back.getExtras().get("fragment"));
        assertEquals(0, back.getIntExtra("status", -1));
        map.onBackPressed();
        assertEquals('L', nextActivity().getExtras().get("fragment"));
    }

    @Test
    public void zoneMapShowsNearbyPlacesAndTheProperty() throws Exception {
        InfoZoneMapActivity zone = Robolectric.buildActivity(InfoZoneMapActivity.class,
                zone(InfoZoneMapActivity.class, "40.4169", "-3.7035")).setup().get();
        settle();
        List<String> titles = markerTitles(zone);
        // Six nearby places plus one marker for the property itself, which comes last and is
        // titled with its coordinates.
        assertEquals(7, titles.size());
        assertTrue(titles.containsAll(List.of("Centro de Salud Sol", "Panaderia del Sol", "Colegio San Ildefonso", "Gimnasio Centro")));
        assertEquals("40.4169,-3.7035", titles.get(6));

        shadowOf(zone).clickMenuItem(R.id.action_list);
        Intent list = nextActivity();
        assertEquals(InfoZoneListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("-3.7035", list.getStringExtra("longitude"));

        InfoZoneMapActivity retiro = Robolectric.buildActivity(InfoZoneMapActivity.class,
                zone(InfoZoneMapActivity.class, "40.4150", "-3.6850")).setup().get();
        settle();
        // Near Retiro only one place comes back, and the property marker shows the coordinates
        // without trailing zeros: "40.4150" becomes "40.415".
        assertEquals(List.of("Parque del Retiro", "40.415,-3.685"), markerTitles(retiro));

        // Left while the places still load: the loading dialog goes with the activity.
        ShadowPausedAsyncTask.overrideExecutor(load -> { });
        // With the executor made a no-op the places load never runs, so the dialog stays open
        // until the activity is destroyed.
        ActivityController<InfoZoneMapActivity> left = Robolectric.buildActivity(InfoZoneMapActivity.class,
                zone(InfoZoneMapActivity.class, "40.4150", "-3.6850")).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        left.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void zoneListGroupsPlacesByTypeWithTheirDistances() throws Exception {
        InfoZoneListActivity zone = Robolectric.buildActivity(InfoZoneListActivity.class,
                zone(InfoZoneListActivity.class, "40.4169", "-3.7035")).setup().get();
        settle();
        ExpandableListAdapter groups = zone.getExpandableListView().getExpandableListAdapter();
        // Sorted by type; bakeries count as supermarkets and physiotherapists as doctors.
        assertEquals(4, groups.getGroupCount());
        assertEquals("Médicos", groups.getGroup(0));
        assertEquals(2, groups.getChildrenCount(0));
        assertEquals("Supermercados", groups.getGroup(1));
        assertEquals(2, groups.getChildrenCount(1));
        assertEquals("Gimnasios", groups.getGroup(2));
        assertEquals("Colegios", groups.getGroup(3));
        // Each child is a [name, distance] list. The distance is text such as "a 350 m", checked
        // by pattern because it is worked out from the coordinates.
        List<?> school = (List<?>) groups.getChild(3, 0);
        assertEquals("Colegio San Ildefonso", school.get(0));
        assertTrue(school.get(1).toString(), school.get(1).toString().matches("a 3[0-9][0-9] m"));
        // Drawing the child view with no view to reuse shows the same distance text the adapter
        // holds.
        TextView distance = (TextView) groups.getChildView(3, 0, true, null, zone.getExpandableListView()).findViewById(R.id.place_distance);
        assertEquals(school.get(1), distance.getText().toString());

        shadowOf(zone).clickMenuItem(R.id.action_map);
        assertEquals(InfoZoneMapActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The home button finishes the list rather than starting another activity.
        shadowOf(zone).clickMenuItem(android.R.id.home);
        assertTrue(zone.isFinishing());
    }
}
