/*
 * Drives the events tab against StubServer: the list of server events, their detail, the map
 * screen, and saving an event into the calendar. The @Before hook gives the device a GPS location
 * and opens the tab, then waits until the list fragment has rows. The helpers look everything up
 * through shown, so they read whichever fragment is current. Lists, pictures and details load in
 * the background, so most checks after a tap first wait with waitFor or advance the clock.
 */
package com.solmetia.leocalendar;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.solmetia.leocalendar.fragment.LeoEventFragment;
import com.solmetia.leocalendar.fragment.LeoListEventFragment;
import com.solmetia.leocalendar.fragment.MapFragment;
import com.solmetia.leocalendar.fragment.SaveServerEventFragment;
import com.solmetia.leocalendar.utils.SharedPref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 10: the server's events, their detail, their map, and saving one to the calendar. */
public class ServerEventsTest extends AppTest {
    private MainActivity main;

    @Before
    public void openEventsTab() throws Exception {
        // Set before startMain so a last known location exists from the start; the map test
        // expects these coordinates on the device marker.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        main = startMain("device-1");
        main.findViewById(R.id.tab_events).performClick();
        waitForList();
    }

    private void waitForList() throws Exception {
        // Both parts are needed, because the list fragment appears before its rows arrive.
        waitFor(() -> shown(main) instanceof LeoListEventFragment && list().getAdapter().getCount() > 0);
    }

    private ListView list() {
        return (ListView) shown(main).getView().findViewById(R.id.eventList_listView);
    }

    /** The detail of the list's event at that position, loaded. */
    private LeoEventFragment detail(int position) throws Exception {
        waitForList();
        // A null view is passed, so the list's item click must work from the position alone.
        list().performItemClick(null, position, position);
        // The title fills in only once the detail has loaded, so a non-empty title marks the end
        // of the load.
        waitFor(() -> shown(main) instanceof LeoEventFragment && !text(R.id.title).isEmpty());
        return (LeoEventFragment) shown(main);
    }

    private String text(int id) {
        return ((TextView) shown(main).getView().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return shown(main).getView().findViewById(id).getVisibility();
    }

    @Test
    public void listShowsTheServersEventsWithPicturesAndItsWebButtonOpensTheWebsite() throws Exception {
        assertEquals(3, list().getAdapter().getCount());
        View cell = list().getAdapter().getView(0, null, list());
        assertEquals("Leo Music Night", ((TextView) cell.findViewById(R.id.eventCell_titleText1)).getText());
        assertEquals("Live bands until late", ((TextView) cell.findViewById(R.id.eventCell_titleText2)).getText());
        assertEquals("Siam Square, Bangkok", ((TextView) cell.findViewById(R.id.eventCell_placeText)).getText());
        ImageView picture = (ImageView) cell.findViewById(R.id.eventCell_imgView);
        // The picture loads in the background; the test waits for a loaded bitmap of the expected
        // width rather than an empty or placeholder drawable.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160);
        // The activity also holds the three loaded events.
        assertEquals(3, main.getLeoEventList().size());

        shown(main).getView().findViewById(R.id.eventList_webImgBtn).performClick();
        // The web button should start an ACTION_VIEW intent for the website_url string.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(main.getString(R.string.website_url), web.getDataString());
    }

    @Test
    public void listAndDetailHoldWhenTheServerAnswersBadly() throws Exception {
        LeoListEventFragment events = (LeoListEventFragment) shown(main);
        Object adapter = list().getAdapter();
        // A second StubServer is started with the same key before the refresh; the test then
        // expects the same adapter object and all three events to remain.
        StubServer.start(main.getString(R.string.api_key));
        events.getList();
        // The progress dialog closing marks the end of the request.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertSame(adapter, list().getAdapter());
        assertEquals(3, main.getLeoEventList().size());

        // A new list fragment built from the events the activity holds shows all three again.
        main.switchFragment(LeoListEventFragment.newInstance("device-1", main.getLeoEventList()), "events");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, list().getAdapter().getCount());
        list().performItemClick(null, 0, 0);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Here the add button is expected to leave the detail on screen.
        shown(main).getView().findViewById(R.id.addtoevent).performClick();
        assertTrue(shown(main) instanceof LeoEventFragment);
    }

    @Test
    public void detailShowsTheEventAndHidesTheMapButtonWithoutCoordinates() throws Exception {
        detail(0);
        assertEquals("Leo Music Night", text(R.id.title));
        assertTrue(text(R.id.where).endsWith(" : Siam Square, Bangkok"));
        assertEquals(View.VISIBLE, visibility(R.id.tomap));
        assertEquals(View.VISIBLE, visibility(R.id.addtoevent));
        // right_menu goes back to the list.
        shown(main).getView().findViewById(R.id.right_menu).performClick();
        assertTrue(shown(main) instanceof LeoListEventFragment);

        detail(2);
        assertEquals("Online Quiz Night", text(R.id.title));
        // The third event has no coordinates, so its map button is hidden.
        assertEquals(View.GONE, visibility(R.id.tomap));
    }

    @Test
    public void mapShowsThePlaceAndTheDeviceAndItsMarkerOpensDirections() throws Exception {
        // MapFragment holds state in these static fields; clearing them means this test does not
        // start with a map left by an earlier test.
        ReflectionHelpers.setStaticField(MapFragment.class, "_instance", null);
        ReflectionHelpers.setStaticField(MapFragment.class, "views", null);
        detail(0).getView().findViewById(R.id.tomap).performClick();
        // Advances the looper clock 1.5 s so the delayed map work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(shown(main) instanceof MapFragment);
        assertEquals("Siam Square, Bangkok", text(R.id.title));
        // The distance text runs from the device location set in @Before to the place.
        assertEquals("3.7Km", text(R.id.distance));

        com.google.android.gms.maps.MapFragment map = (com.google.android.gms.maps.MapFragment) main.getFragmentManager().findFragmentById(R.id.map);
        // The child with view id 1 inside the map holds its built-in buttons, and both are
        // expected hidden.
        ViewGroup buttons = (ViewGroup) map.getView().findViewById(1);
        assertEquals(View.GONE, buttons.getChildAt(0).getVisibility());
        assertEquals(View.GONE, buttons.getChildAt(1).getVisibility());
        GoogleMap googleMap = map.getMap();
        assertEquals(2, googleMap.getMarkers().size());
        // Marker 0 is the place and marker 1 is the device.
        Marker place = googleMap.getMarkers().get(0);
        assertEquals(13.7455, place.getPosition().latitude, 1e-9);
        assertEquals(13.7563, googleMap.getMarkers().get(1).getPosition().latitude, 1e-9);
        // The camera starts on the place at zoom 13.
        assertEquals(13.7455, googleMap.getCamera().target.latitude, 1e-9);
        assertEquals(13f, googleMap.getCamera().zoom, 0f);

        // mylocation moves the camera to the device, and tolocation moves it back to the place.
        shown(main).getView().findViewById(R.id.mylocation).performClick();
        assertEquals(13.7563, googleMap.getCamera().target.latitude, 1e-9);
        shown(main).getView().findViewById(R.id.tolocation).performClick();
        assertEquals(13.7455, googleMap.getCamera().target.latitude, 1e-9);

        googleMap.clickMarker(googleMap.getMarkers().get(1));
        // Clicking the device marker starts no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        googleMap.clickMarker(place);
        // Clicking the place marker opens directions to its coordinates.
        assertEquals("http://maps.google.com/maps?daddr=13.7455,100.5340", shadowOf(main).getNextStartedActivity().getDataString());

        shown(main).getView().findViewById(R.id.right_menu).performClick();
        assertTrue(shown(main) instanceof LeoEventFragment);

        // A second start, without the static fields being cleared, must still give a map with
        // exactly two markers.
        main = startMain("device-1");
        main.findViewById(R.id.tab_events).performClick();
        detail(0).getView().findViewById(R.id.tomap).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        map = (com.google.android.gms.maps.MapFragment) main.getFragmentManager().findFragmentById(R.id.map);
        assertEquals("a new screen gets its own map", 2, map.getMap().getMarkers().size());
    }

    @Test
    public void savingAnEventAddsItToTheCalendarAndItsDetailNoLongerOffersIt() throws Exception {
        detail(0).getView().findViewById(R.id.addtoevent).performClick();
        assertTrue(shown(main) instanceof SaveServerEventFragment);
        assertEquals("Leo Music Night", text(R.id.name));
        assertEquals("Siam Square, Bangkok", text(R.id.place));
        shown(main).getView().findViewById(R.id.save).performClick();

        String id;
        // The calendar was empty before, so its one row is the saved event.
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, new String[]{"_id", "title", "eventLocation", "hasAlarm"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            id = c.getString(0);
            // hasAlarm is 1, so a reminder was stored with the event.
            assertEquals("Leo Music Night|Siam Square, Bangkok|1", c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        }
        // Shared preferences map the new calendar event's id to JSON whose eventid must be "101".
        assertEquals("101", new JSONObject(SharedPref.get(app, "CUSTOM_APP_PACKAGE", id)).getString("eventid"));
        // After the save, the app returns to the detail, which no longer shows the add button.
        waitFor(() -> shown(main) instanceof LeoEventFragment && visibility(R.id.addtoevent) == View.GONE);
    }
}
