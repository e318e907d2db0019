/*
 * Checks MainActivity's navigation and the values it exposes. Tab clicks replace the content,
 * stackFragment pushes a screen that back removes again, and a tab click also empties the back
 * stack. The events tab first shows the member check and then, once the server replies, the list.
 * getLat and getLong reflect a location that was set after the activity started.
 */
package com.solmetia.leocalendar;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.solmetia.leocalendar.fragment.LeoCheckVIPFragment;
import com.solmetia.leocalendar.fragment.LeoListEventFragment;
import com.solmetia.leocalendar.fragment.SettingsFragment;
import com.solmetia.leocalendar.fragment.TermAndConditionFragment;
import com.solmetia.leocalendar.fragment.WeekFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the main screen's tabs, back stack, location and member credentials. */
public class MainActivityTest extends AppTest {

    @Test
    public void opensOnTheWeekAndItsTabsSwitchWhileStackedScreensGoBack() throws Exception {
        MainActivity main = startMain("device-1");
        assertTrue(shown(main) instanceof WeekFragment);
        // With no language saved, the week tab shows its Thai label.
        assertEquals("สัปดาห์", ((TextView) main.findViewById(R.id.tab_week)).getText());

        main.findViewById(R.id.tab_settings).performClick();
        assertTrue(shown(main) instanceof SettingsFragment);
        main.stackFragment(TermAndConditionFragment.newInstance(), "terms");
        assertTrue(shown(main) instanceof TermAndConditionFragment);
        main.onBackPressed();
        assertTrue(shown(main) instanceof SettingsFragment);

        // A stacked screen still open when a tab is tapped is dropped, so the back stack ends
        // empty.
        main.stackFragment(TermAndConditionFragment.newInstance(), "terms");
        main.findViewById(R.id.tab_week).performClick();
        assertTrue(shown(main) instanceof WeekFragment);
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void eventsTabRunsTheMemberCheckAndKeepsTheCredentials() throws Exception {
        MainActivity main = startMain("device-1");
        main.findViewById(R.id.tab_events).performClick();
        // The check screen appears at once, before the server answers.
        assertTrue(shown(main) instanceof LeoCheckVIPFragment);
        // The check runs against StubServer in the background, so the test waits for the list to
        // replace it.
        waitFor(() -> shown(main) instanceof LeoListEventFragment);
        // The user id, session and access token are kept on the activity after the check.
        assertEquals("1", main.getUserid());
        assertFalse(main.getSession().isEmpty());
        assertFalse(main.getAccesstoken().isEmpty());
    }

    @Test
    public void locationIsTheDevicesLastKnownOneOrZero() throws Exception {
        MainActivity main = startMain("device-1");
        // With no known location, the latitude reads "0.0".
        assertEquals("0.0", main.getLat());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(13.75);
        here.setLongitude(100.5);
        // simulateLocation sets the GPS position; the activity then returns its coordinates as
        // strings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        assertEquals("13.75", main.getLat());
        assertEquals("100.5", main.getLong());
    }
}
