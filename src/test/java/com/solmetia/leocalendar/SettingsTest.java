/*
 * Tests the settings screen. openSettings saves a birthday of 10 May in the CheckAgeActivity
 * preferences, starts MainActivity and taps the settings tab. view and icon read the widgets of
 * the current SettingsFragment. birthDays counts the Birth Day events and checks the date and
 * all-day flag of the first one. Each call to openSettings replaces main with a newly started
 * activity, while the preferences and calendar rows stay from earlier in the same test.
 */
package com.solmetia.leocalendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmetia.leocalendar.fragment.SettingsFragment;
import com.solmetia.leocalendar.fragment.TermAndConditionFragment;
import com.solmetia.leocalendar.utils.SharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 and 19: settings, language, links and terms. */
public class SettingsTest extends AppTest {
    /**
     * The calendar, birthday and notification toggles, which all use the same icons for their
     * state.
     */
    private static final int[] TOGGLES = {R.id.settings_showCalendar, R.id.settings_showBirthday, R.id.settings_notiOn};
    private MainActivity main;

    private void openSettings() throws Exception {
        // The month is stored one-based as 5, while birthDays reads Calendar.MONTH, which counts
        // from 0, so it expects 4.
        SharedPref.save(app, "CheckAgeActivity", "day", "10");
        SharedPref.save(app, "CheckAgeActivity", "month", "5");
        main = startMain("device-1");
        main.findViewById(R.id.tab_settings).performClick();
        assertTrue(shown(main) instanceof SettingsFragment);
    }

    private TextView view(int id) {
        return (TextView) shown(main).getView().findViewById(id);
    }

    private int icon(int toggle) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; the resource it was created
        // from shows the toggle's state.
        return shadowOf(view(toggle).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    private int birthDays() {
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, new String[]{"dtstart", "allDay"}, "title = ?", new String[]{"Birth Day"}, null)) {
            if (c.moveToFirst()) {
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(c.getLong(0));
                // Expected: day 10 of zero-based month 4 (May) in any year, flagged all-day.
                assertEquals("10/4/1", start.get(Calendar.DATE) + "/" + start.get(Calendar.MONTH) + "/" + c.getInt(1));
            }
            return c.getCount();
        }
    }

    @Test
    public void togglesShowTheirStateAndKeepItAtTheNextStart() throws Exception {
        openSettings();
        for (int toggle : TOGGLES) {
            // Each toggle starts on and shows the closed icon after one tap.
            assertEquals(R.drawable.setting_icon_select, icon(toggle));
            view(toggle).performClick();
            assertEquals(R.drawable.setting_icon_closed, icon(toggle));
        }
        // English is saved before the restart; the toggles turned off above must then show the off
        // icon.
        SharedPref.save(app, "lang", "lang", "EN");
        openSettings();
        for (int toggle : TOGGLES) {
            assertEquals(R.drawable.setting_icon_off, icon(toggle));
        }
    }

    @Test
    public void birthdayToggleAddsTheBirthDayEventOnceAndRemovesIt() throws Exception {
        openSettings();
        view(R.id.settings_showBirthday).performClick();
        // The toggle starts on, so the first tap turns it off and leaves no event.
        assertEquals(0, birthDays());
        view(R.id.settings_showBirthday).performClick();
        // The second tap turns it on and adds the event once.
        assertEquals(1, birthDays());
        view(R.id.settings_showBirthday).performClick();
        assertEquals(0, birthDays());

        Calendar birthday = Calendar.getInstance();
        // Month 4 is May, which matches the saved birthday.
        birthday.set(birthday.get(Calendar.YEAR), 4, 10, 9, 0);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(Events.CALENDAR_ID, 1);
        values.put(Events.TITLE, "Birth Day");
        values.put(Events.DTSTART, birthday.getTimeInMillis());
        values.put(Events.DTEND, birthday.getTimeInMillis());
        values.put(Events.ALL_DAY, 1);
        app.getContentResolver().insert(Events.CONTENT_URI, values);
        // Turning the toggle on while a matching event already exists must not add a second one.
        view(R.id.settings_showBirthday).performClick();
        assertEquals(1, birthDays());
    }

    @Test
    public void languageSwitchRedrawsSettingsAndTabsInEnglish() throws Exception {
        openSettings();
        assertEquals("แสดงปฏิทิน", view(R.id.settings_showCalendar).getText());
        shown(main).getView().findViewById(R.id.settings_lang).performClick();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 of the dialog's list is the English choice.
        languages.getListView().setItemChecked(1, true);
        languages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the redraw posted by the choice run before the labels are read.
        idle();

        assertEquals("EN", SharedPref.get(app, "lang", "lang"));
        assertEquals("EN", view(R.id.settings_lang2).getText());
        assertEquals("Show calendar", view(R.id.settings_showCalendar).getText());
        assertEquals("Settings", ((TextView) main.findViewById(R.id.tab_settings)).getText());
        assertEquals("Week", ((TextView) main.findViewById(R.id.tab_week)).getText());
    }

    @Test
    public void linksOpenTheirPages() throws Exception {
        openSettings();
        int[] links = {R.id.settings_facebookTextView, R.id.settings_youtubeTextView, R.id.settings_websiteTextView};
        int[] urls = {R.string.facebook_url, R.string.youtube_url, R.string.website_url};
        // links and urls are matched by index.
        for (int i = 0; i < links.length; i++) {
            view(links[i]).performClick();
            assertEquals(main.getString(urls[i]), shadowOf(main).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void termsShowTheirTextAndGoBack() throws Exception {
        openSettings();
        view(R.id.settings_termAndConditionView).performClick();
        assertTrue(shown(main) instanceof TermAndConditionFragment);
        // Child 1 of the root is the scroll view, and its first child holds the terms text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) shown(main).getView()).getChildAt(1);
        assertEquals(main.getString(R.string.terms), ((TextView) scroll.getChildAt(0)).getText().toString());
        // right_menu goes back to the settings.
        shown(main).getView().findViewById(R.id.right_menu).performClick();
        assertTrue(shown(main) instanceof SettingsFragment);
    }
}
