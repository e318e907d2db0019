/*
 * Tests the week list, the day view and the event form against the CalendarProvider registered in
 * AppTest. Each test inserts events straight through the content resolver, opens MainActivity with
 * startMain, and reads rows by asking the list adapters for their views. openToday taps today's
 * row in the week to reach the day view. titles reads the stored events back in insertion order to
 * check what a save changed.
 */
package com.solmetia.leocalendar;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetia.leocalendar.fragment.EventFragment;
import com.solmetia.leocalendar.fragment.HomeEventFragment;
import com.solmetia.leocalendar.fragment.WeekFragment;
import com.solmetia.leocalendar.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 4, 5 and 6: the week, the day and own events, over the device calendar. */
public class CalendarTest extends AppTest {

    /**
     * Inserts a timed event into calendar 1; end may be null, and the event is then stored with no
     * DTEND.
     */
    private void addEvent(String title, long start, Long end) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, 1);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, start);
        values.put(Events.DTEND, end);
        values.put(Events.ALL_DAY, 0);
        app.getContentResolver().insert(Events.CONTENT_URI, values);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        // Sorted by _id, so the titles come back in the order they were inserted.
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, new String[]{"title"}, null, null, "_id")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading one on screen, so no layout
        // pass is needed.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The week screen, then today's row tapped: the day view. */
    private HomeEventFragment openToday(MainActivity main) {
        ListView week = (ListView) main.findViewById(R.id.week_list);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the week list starts on
        // Sunday, so one less is the row: a Wednesday (4) taps row 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        week.performItemClick(row(week, today), today, today);
        // shown idles first, so the fragment switch caused by the click has been committed.
        return (HomeEventFragment) shown(main);
    }

    @Test
    public void weekShowsSundayToSaturdayWithTodaysEventCount() throws Exception {
        long now = System.currentTimeMillis();
        // Both events start now, so today's row should count 2.
        addEvent("Lunch", now, now + 3600000);
        addEvent("Dinner", now, now + 7200000);
        MainActivity main = startMain("device-1");
        ListView week = (ListView) main.findViewById(R.id.week_list);
        assertEquals(7, week.getAdapter().getCount());
        // Row 0 is Sunday, and its label is in Thai.
        assertEquals("อาทิตย์", text(row(week, 0), R.id.txt_day1));

        Calendar c = Calendar.getInstance();
        View today = row(week, c.get(Calendar.DAY_OF_WEEK) - 1);
        // txt_day2 holds the day of the month, and txt_day3 holds the event count, which is shown
        // only when there are events.
        assertEquals(String.valueOf(c.get(Calendar.DATE)), text(today, R.id.txt_day2));
        assertEquals(View.VISIBLE, today.findViewById(R.id.txt_day3).getVisibility());
        assertEquals("2", text(today, R.id.txt_day3));
    }

    @Test
    public void weekRowOfTheNextMonthsFirstCountsThatDaysEvents() throws Exception {
        Calendar first = Calendar.getInstance();
        // The month is added before the date is set so the result stays in that month: from 31
        // January, add gives the end of February, and set then gives 1 February.
        first.add(Calendar.MONTH, 1);
        first.set(Calendar.DATE, 1);
        first.set(Calendar.HOUR_OF_DAY, 10);
        addEvent("Opening", first.getTimeInMillis(), first.getTimeInMillis() + 3600000);
        addEvent("Party", first.getTimeInMillis(), first.getTimeInMillis() + 7200000);
        MainActivity main = startMain("device-1");
        // Replaces the content with a week built from that date, which may lie outside the current
        // week.
        main.switchFragment(WeekFragment.newInstance(first), "week");
        // The row index comes from the first's own day of week, with the same one-less rule as
        // openToday.
        View row = row((ListView) shown(main).getView().findViewById(R.id.week_list), first.get(Calendar.DAY_OF_WEEK) - 1);
        assertEquals("1", text(row, R.id.txt_day2));
        assertEquals("2", text(row, R.id.txt_day3));
    }

    @Test
    public void weekRowCountsUntitledEventsAtMidnightAndRecurringOnesWithoutAnEnd() throws Exception {
        Calendar midnight = Calendar.getInstance();
        // Tomorrow at exactly 00:00:00.000, the first instant of that day.
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // No title and one hour long.
        addEvent(null, midnight.getTimeInMillis(), midnight.getTimeInMillis() + 3600000);
        // 36000000 ms is ten hours, so this starts at 10:00 that day and has no end.
        addEvent("Yoga", midnight.getTimeInMillis() + 36000000, null);
        MainActivity main = startMain("device-1");
        main.switchFragment(WeekFragment.newInstance(midnight), "week");
        View row = row((ListView) shown(main).getView().findViewById(R.id.week_list), midnight.get(Calendar.DAY_OF_WEEK) - 1);
        // Both events must be counted despite the missing title and the missing end.
        assertEquals("2", text(row, R.id.txt_day3));
    }

    @Test
    public void dayViewOnTheBackStackSurvivesTheProcessBeingKilled() throws Exception {
        server.addMember("device-1");
        Intent intent = new Intent(app, MainActivity.class).putExtra("mid", "device-1").putExtra("hash", hash("device-1"));
        // Built directly rather than with startMain, so the controller stays at hand for pause,
        // save and stop.
        ActivityController<MainActivity> killed = Robolectric.buildActivity(MainActivity.class, intent).setup();
        openToday(killed.get());
        Bundle state = new Bundle();
        // The state is saved between pause and stop, the order Android uses before a stopped
        // process may be killed.
        killed.pause().saveInstanceState(state).stop();
        // A new activity built from the saved bundle plays the restarted process; the test expects
        // it to come back on the week, not the day view.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, intent).setup(state).get();
        assertTrue(shown(restored) instanceof WeekFragment);
    }

    @Test
    public void dayListsItsEventsWithTheirTimesButNotTheEndedOnes() throws Exception {
        long now = System.currentTimeMillis();
        addEvent("Lunch", now, now + 3600000);
        // Breakfast ended one second ago, so the day list should leave it out.
        addEvent("Breakfast", now - 60000, now - 1000);
        MainActivity main = startMain("device-1");
        HomeEventFragment day = openToday(main);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DATE)), text(day.getView(), R.id.day));

        ListView list = (ListView) day.getView().findViewById(R.id.event_list);
        assertEquals(1, list.getAdapter().getCount());
        View lunch = row(list, 0);
        assertEquals("Lunch", text(lunch, R.id.note));
        // hh:mm is a 12-hour clock; the row text only has to begin with the start time.
        assertTrue(text(lunch, R.id.time).startsWith(new SimpleDateFormat("hh:mm").format(now)));
    }

    @Test
    public void plusAddsAnEventThatTheDayAndWeekThenShowInThaiAndInEnglish() throws Exception {
        // The provider keeps its events for the whole test, so the EN pass also sees the TH party,
        // and today's count goes from 1 to 2.
        for (String lang : new String[]{"TH", "EN"}) {
            SharedPref.save(app, "lang", "lang", lang);
            // Each pass uses its own mid, and startMain registers each one with the server.
            MainActivity main = startMain("device-" + lang);
            HomeEventFragment day = openToday(main);
            day.getView().findViewById(R.id.bt_addevent).performClick();
            EventFragment form = (EventFragment) shown(main);
            ((EditText) form.getView().findViewById(R.id.name)).setText("Party " + lang);
            form.getView().findViewById(R.id.save).performClick();

            assertTrue(shown(main) instanceof HomeEventFragment);
            ListView list = (ListView) main.findViewById(R.id.event_list);
            // The new event is expected as the last row of the day list.
            assertEquals("Party " + lang, text(row(list, list.getCount() - 1), R.id.note));
            // Back pops the day view and shows the week again.
            main.onBackPressed();
            ListView week = (ListView) main.findViewById(R.id.week_list);
            View today = row(week, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
            assertEquals(lang.equals("TH") ? "1" : "2", text(today, R.id.txt_day3));
        }
    }

    @Test
    public void tappedEventOpensAndSavingChangesItRatherThanAddingOne() throws Exception {
        long now = System.currentTimeMillis();
        addEvent("Lunch", now, now + 3600000);
        MainActivity main = startMain("device-1");
        ListView list = (ListView) openToday(main).getView().findViewById(R.id.event_list);
        list.performItemClick(row(list, 0), 0, 0);
        EventFragment form = (EventFragment) shown(main);
        EditText name = (EditText) form.getView().findViewById(R.id.name);
        assertEquals("Lunch", name.getText().toString());
        name.setText("Late lunch");
        form.getView().findViewById(R.id.save).performClick();

        // Still one row: the save changed Lunch rather than inserting a new event.
        assertEquals(1, titles().size());
        assertEquals("Late lunch", titles().get(0));
        assertEquals("Late lunch", text(row((ListView) shown(main).getView().findViewById(R.id.event_list), 0), R.id.note));
    }

    @Test
    public void placeSuggestionsAreReplacedOnEachQuery() throws Exception {
        MainActivity main = startMain("device-1");
        openToday(main).getView().findViewById(R.id.bt_addevent).performClick();
        AutoCompleteTextView place = (AutoCompleteTextView) shown(main).getView().findViewById(R.id.place);
        ListAdapter suggestions = place.getAdapter();
        ((android.widget.Filterable) suggestions).getFilter().filter("siam");
        // Filtering runs off the main thread, so the test waits for the adapter's count instead of
        // checking it at once.
        waitFor(() -> suggestions.getCount() == 2);
        assertEquals("Siam Paragon", suggestions.getItem(0));
        ((android.widget.Filterable) suggestions).getFilter().filter("park");
        // A count of 1 shows that the two earlier results were replaced, not added to.
        waitFor(() -> suggestions.getCount() == 1);
        assertEquals("Lumphini Park", suggestions.getItem(0));
    }
}
