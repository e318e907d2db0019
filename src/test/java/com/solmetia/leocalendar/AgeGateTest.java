/*
 * Checks CheckAgeActivity and AllowActivity through Robolectric, using the app, server and helpers
 * inherited from AppTest. Each test seeds shared preferences or clicks a control, waits until the
 * progress dialog gives way, and then inspects the next started intent, the latest dialog and the
 * stored values.
 */
package com.solmetia.leocalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.solmetia.leocalendar.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the age gate, the launcher, and the first-run screen. */
public class AgeGateTest extends AppTest {

    /**
     * Waits until an activity was started or the latest alert is no longer a progress dialog; when
     * no alert exists the instanceof test is false, so the wait ends at once.
     */
    private static Intent next(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Taking the intent removes it, and null means nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Stores a birth date the way the gate saves one: day 10, month 5 and the year yearsAgo before
     * the current one.
     */
    private void saveBirthDate(int yearsAgo) {
        Calendar birth = Calendar.getInstance();
        SharedPref.save(app, "CheckAgeActivity", "day", "10");
        SharedPref.save(app, "CheckAgeActivity", "month", "5");
        SharedPref.save(app, "CheckAgeActivity", "year", String.valueOf(birth.get(Calendar.YEAR) - yearsAgo));
    }

    @Test
    public void birthDatePickedOnFirstRunPassesToTheFirstRunScreen() throws Exception {
        CheckAgeActivity gate = Robolectric.buildActivity(CheckAgeActivity.class).setup().get();
        int year = Calendar.getInstance().get(Calendar.YEAR) - 25;
        // Clicking the year field opens the date picker, which is then the latest dialog.
        gate.findViewById(R.id.year).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 4 is shown as 5, so the fields read 10 5 and the year.
        picker.updateDate(year, 4, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("10 5 " + year, ((TextView) gate.findViewById(R.id.day)).getText() + " "
                + ((TextView) gate.findViewById(R.id.month)).getText() + " " + ((TextView) gate.findViewById(R.id.year)).getText());

        gate.findViewById(R.id.bt_ok).performClick();
        Intent intent = next(gate);
        assertEquals(AllowActivity.class.getName(), intent.getComponent().getClassName());
        // The hash sent on must match AppTest's hash of the mid.
        assertEquals(hash(intent.getStringExtra("mid")), intent.getStringExtra("hash"));
        assertEquals(String.valueOf(year), SharedPref.get(app, "CheckAgeActivity", "year"));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void okWithoutADateAsksForOneAndSendsNothing() throws Exception {
        CheckAgeActivity gate = Robolectric.buildActivity(CheckAgeActivity.class).setup().get();
        // No date was chosen, so the click shows a prompt in the app's own text and starts no
        // request: progress stays null.
        gate.findViewById(R.id.bt_ok).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("กรุณาเลือกวันเกิดของคุณก่อน", shadowOf(alert).getMessage());
        assertNull(gate.progress);
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void savedDateIsCheckedAgainAtStartAndARegisteredDeviceGoesOn() throws Exception {
        saveBirthDate(30);
        SharedPref.save(app, "CheckAgeActivity", "mid", "device-1");
        SharedPref.save(app, "CheckAgeActivity", "hash", hash("device-1"));
        SharedPref.saveBoolean(app, "isAllow", "isAllow", true);
        // With the date, the device ids, isAllow and the server's member record all present,
        // starting the gate leads straight to MainActivity.
        server.addMember("device-1");

        CheckAgeActivity gate = Robolectric.buildActivity(CheckAgeActivity.class).setup().get();
        Intent intent = next(gate);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("device-1", intent.getStringExtra("mid"));
    }

    @Test
    public void underTwentyShowsTheServersRefusalAndStays() throws Exception {
        saveBirthDate(15);
        CheckAgeActivity gate = Robolectric.buildActivity(CheckAgeActivity.class).setup().get();
        // A birth year 15 years back gets the server's refusal; no activity starts and the gate
        // stays open.
        assertNull(next(gate));
        assertEquals("Sorry, this app is for people aged 20 or over.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(!gate.isFinishing());
    }

    @Test
    public void firstRunScreenGoesOnByConnectOrSkipAndIsRemembered() throws Exception {
        for (int button : new int[]{R.id.connect, R.id.skip}) {
            // isAllow is reset on each pass so both buttons start from a first run.
            SharedPref.saveBoolean(app, "isAllow", "isAllow", false);
            Intent start = new Intent(app, AllowActivity.class).putExtra("mid", "device-1").putExtra("hash", "h");
            AllowActivity allow = Robolectric.buildActivity(AllowActivity.class, start).setup().get();
            allow.findViewById(button).performClick();
            Intent intent = shadowOf(allow).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("device-1", intent.getStringExtra("mid"));
            // Either button leaves isAllow true.
            assertTrue(SharedPref.getBoolean(app, "isAllow", "isAllow"));
        }
    }
}
