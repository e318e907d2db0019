/*
 * Reads events from the Android calendar provider for one day or a range of days and exposes them
 * as static lists that callers read after each call. The readCalendarEvent overloads fill parallel
 * ArrayLists, where index i of every list describes the same event. The readAllCurCalendarEvent
 * overloads build one HashMap per event in allcurevent. Each read clears its own lists first, so
 * results last only until the next read of the same kind. The returned list is the shared static
 * object itself. Rows are kept only for calendar_id 1 and titles other than prepare_delete, and
 * some variants also drop events that have already ended.
 */
package com.solmetia.leocalendar.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ReadCalendar {

    /**
     * Parallel list field: for each kept event, its calendar_id string sits here at the same index
     * as that event's entries in the other lists.
     */
    public static ArrayList<String> ownerOfEvent = new ArrayList<String>();

    public static ArrayList<String> idOfEvent = new ArrayList<String>();

    public static ArrayList<String> nameOfEvent = new ArrayList<String>();

    /**
     * Start as text from getDate in dd/MM/yyyy hh:mm a form; startDatesTime holds the same instant
     * as the raw epoch-millisecond string.
     */
    public static ArrayList<String> startDates = new ArrayList<String>();

    /**
     * Formatted end; when dtend is null, the formatted start is stored instead, while endDatesTime
     * keeps the raw dtend, which can be null.
     */
    public static ArrayList<String> endDates = new ArrayList<String>();
    public static ArrayList<String> startDatesTime = new ArrayList<String>();

    public static ArrayList<String> endDatesTime = new ArrayList<String>();

    public static ArrayList<String> descriptions = new ArrayList<String>();

    public static ArrayList<String> place = new ArrayList<String>();

    public static ArrayList<String> allday = new ArrayList<String>();

    public static ArrayList<String> cpack = new ArrayList<String>();

    public static ArrayList<String> rrule = new ArrayList<String>();

    public static ArrayList<String> duration = new ArrayList<String>();

    public static ArrayList<String> hasAlarm = new ArrayList<String>();

    /**
     * Filled by readAllCurCalendarEvent: one map per kept event, keyed by names such as
     * nameOfEvent and startDates that mirror the list fields.
     */
    public static ArrayList<HashMap<String, String>> allcurevent = new ArrayList<HashMap<String, String>>();

    /**
     * Reads events starting today between local midnight and 23:59 in ascending dtstart order,
     * fills the parallel lists and returns nameOfEvent; unlike the filtered variants, it keeps
     * events that have already ended.
     */
    public static ArrayList<String> readCalendarEvent(Context context) throws ParseException{

        // Column order fixes the indexes used below: 0 calendar_id, 1 title, 2 description, 3
        // dtstart, 4 dtend, 5 allDay, 6 eventLocation, 7 _ID, 8 rrule, 9 duration, 10 hasAlarm.
        String[] l_projection = new String[]{"calendar_id", "title", "description",
                "dtstart", "dtend", "allDay", "eventLocation", CalendarContract.Events._ID,"rrule","duration","hasAlarm"};


        Calendar c = Calendar.getInstance();



        int year =  c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get( Calendar.DATE);
        Calendar startTime = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the lower bound is exactly local midnight;
        // endTime is not cleared, so it carries the current seconds and milliseconds on top of
        // 23:59.
        startTime.clear();
        startTime.set(year,month,day,0,0);
        Calendar endTime = Calendar.getInstance();
        endTime.set(year, month, day, 23, 59);

        // Bounds are epoch milliseconds built in the default time zone and only dtstart is tested,
        // so an event that began yesterday and runs into today is not matched.
        String l_selection = "(( dtstart >= "+startTime.getTimeInMillis()+" ) AND ( dtstart <= "+endTime.getTimeInMillis()+" ))";

        Cursor l_cursor = context.getContentResolver().
                query(CalendarContract.Events.CONTENT_URI, l_projection,l_selection,null,"dtstart ASC");
        Log.e("selection", l_selection);
        // With no rows the count is zero, so the loop is skipped and the cleared lists come back
        // empty.
        l_cursor.moveToFirst();
        String[] l_daysOfCalendar = new String[l_cursor.getCount()];
        // All lists are cleared together so that index i still refers to the same event in each of
        // them.
        nameOfEvent.clear();
        startDates.clear();
        endDates.clear();
        startDatesTime.clear();
        endDatesTime.clear();
        descriptions.clear();
        ownerOfEvent.clear();
        idOfEvent.clear();
        place.clear();
        allday.clear();
        cpack.clear();
        rrule.clear();
        duration.clear();
        hasAlarm.clear();
        // One pass per cursor row, with moveToNext at the end of every pass whether the row is
        // kept or skipped.
        for (int i = 0; i < l_daysOfCalendar.length; i++)
        {
            // getString on a null calendar_id would throw here; an untitled event is kept.
            if (l_cursor.getString(0).equalsIgnoreCase("1") && !"prepare_delete".equalsIgnoreCase(l_cursor.getString(1))) {

                ownerOfEvent.add(l_cursor.getString(0));
                nameOfEvent.add(l_cursor.getString(1));
                // dtstart comes back as an epoch-millisecond string and is parsed to a long for
                // getDate.
                startDates.add(getDate(Long.parseLong(l_cursor.getString(3))));
                try {
                    // A null dtend makes Long.parseLong throw NumberFormatException, so the end
                    // falls back to the start; an event with dtstart 1000 and no dtend gets the
                    // same formatted text in startDates and endDates.
                    endDates.add(getDate(Long.parseLong(l_cursor.getString(4))));
                } catch (Exception e) {
                    endDates.add(getDate(Long.parseLong(l_cursor.getString(3))));
                }
                startDatesTime.add(l_cursor.getString(3));
                endDatesTime.add(l_cursor.getString(4));
                descriptions.add(l_cursor.getString(2));
                idOfEvent.add(l_cursor.getString(7));
                place.add(l_cursor.getString(6));
                allday.add(l_cursor.getString(5));

                // If any of these three reads throws, the fallbacks are an empty rrule, an empty
                // duration and hasAlarm 1.
                try {
                    rrule.add(l_cursor.getString(8));
                    duration.add(l_cursor.getString(9));
                    hasAlarm.add(l_cursor.getString(10));
                } catch (Exception e) {
                    rrule.add("");
                    duration.add("");
                    hasAlarm.add("1");
                }
                l_daysOfCalendar[i] = l_cursor.getString(1);

            }
            l_cursor.moveToNext();
        }
        l_cursor.close();
        // The caller gets the static list itself; the other columns are read through the getters
        // below, which return the lists filled by this same call.
        return nameOfEvent;
    }

    /**
     * Same-day read with the end-time filter turned on.
     */
    public static ArrayList<String> readCalendarEvent(Context context, int year, int month, int day)
            throws ParseException {

        return readCalendarEvent(context, year, month, day, true);

            }

    /**
     * Reads the events starting on the given day. month is zero-based, as in java.util.Calendar,
     * so 0 is January. With selections true, only events whose dtend (dtstart when there is none)
     * is at or after the current time are kept; with false, every matching event is kept.
     */
    public static ArrayList<String> readCalendarEvent(Context context, int year, int month, int day,boolean selections)
            throws ParseException {

        String[] l_projection = new String[]{"calendar_id", "title", "description",
                "dtstart", "dtend", "allDay", "eventLocation", CalendarContract.Events._ID,"rrule","duration","hasAlarm"};

        // Captured once, so every row is compared with the same moment when selections is true.
        Calendar c = Calendar.getInstance();
        Calendar startTime = Calendar.getInstance();
        startTime.clear();
        // Calendar is lenient here, so out-of-range values roll over: day 32 of month 0 lands on
        // the first of February for both bounds.
        startTime.set(year,month,day,0,0);
        Calendar endTime = Calendar.getInstance();
        endTime.set(year, month, day, 23, 59);

        String l_selection = "(( dtstart >= "+startTime.getTimeInMillis()+" ) AND ( dtstart <= "+endTime.getTimeInMillis()+" ))";

        Cursor l_cursor = context.getContentResolver().
                query(CalendarContract.Events.CONTENT_URI, l_projection,l_selection,null,"dtstart ASC");
        Log.e("selection", l_selection);
        l_cursor.moveToFirst();
        String[] l_daysOfCalendar = new String[l_cursor.getCount()];
        nameOfEvent.clear();
        startDates.clear();
        endDates.clear();
        startDatesTime.clear();
        endDatesTime.clear();
        descriptions.clear();
        ownerOfEvent.clear();
        idOfEvent.clear();
        place.clear();
        allday.clear();
        cpack.clear();
        rrule.clear();
        duration.clear();
        hasAlarm.clear();
        for (int i = 0; i < l_daysOfCalendar.length; i++)
        {
            if (l_cursor.getString(0).equalsIgnoreCase("1") && !"prepare_delete".equalsIgnoreCase(l_cursor.getString(1))) {
                // With selections false, the row is stored whatever its end time.
                if(!selections) {
                    ownerOfEvent.add(l_cursor.getString(0));
                    nameOfEvent.add(l_cursor.getString(1));
                    startDates.add(getDate(Long.parseLong(l_cursor.getString(3))));
                    try {
                        endDates.add(getDate(Long.parseLong(l_cursor.getString(4))));
                    } catch (Exception e) {
                        endDates.add(getDate(Long.parseLong(l_cursor.getString(3))));
                    }
                    startDatesTime.add(l_cursor.getString(3));
                    endDatesTime.add(l_cursor.getString(4));
                    descriptions.add(l_cursor.getString(2));
                    idOfEvent.add(l_cursor.getString(7));
                    place.add(l_cursor.getString(6));
                    allday.add(l_cursor.getString(5));

                    try {
                        rrule.add(l_cursor.getString(8));
                        duration.add(l_cursor.getString(9));
                        hasAlarm.add(l_cursor.getString(10));
                    } catch (Exception e) {
                        rrule.add("");
                        duration.add("");
                        hasAlarm.add("1");
                    }
                    l_daysOfCalendar[i] = l_cursor.getString(1);
                }else{
                    // A recurring event stores no dtend, so its start stands in for the end, as
                    // in endDates.
                    if (l_cursor.getLong(l_cursor.isNull(4) ? 3 : 4) >= c.getTimeInMillis()) {

                        ownerOfEvent.add(l_cursor.getString(0));
                        nameOfEvent.add(l_cursor.getString(1));
                        startDates.add(getDate(Long.parseLong(l_cursor.getString(3))));
                        try {
                            endDates.add(getDate(Long.parseLong(l_cursor.getString(4))));
                        } catch (Exception e) {
                            endDates.add(getDate(Long.parseLong(l_cursor.getString(3))));
                        }
                        startDatesTime.add(l_cursor.getString(3));
                        endDatesTime.add(l_cursor.getString(4));
                        descriptions.add(l_cursor.getString(2));
                        idOfEvent.add(l_cursor.getString(7));
                        place.add(l_cursor.getString(6));
                        allday.add(l_cursor.getString(5));

                        try {
                            rrule.add(l_cursor.getString(8));
                            duration.add(l_cursor.getString(9));
                            hasAlarm.add(l_cursor.getString(10));
                        } catch (Exception e) {
                            rrule.add("");
                            duration.add("");
                            hasAlarm.add("1");
                        }
                        l_daysOfCalendar[i] = l_cursor.getString(1);
                    }
                }

            }
            l_cursor.moveToNext();
        }
        l_cursor.close();
        return nameOfEvent;
    }


    /**
     * Reads today's events into allcurevent and always drops events whose end, or start when there
     * is no end, lies before the moment of the call; the parallel lists are left untouched.
     */
    public static ArrayList<HashMap<String, String>> readAllCurCalendarEvent(Context context)
            throws ParseException {

        String[] l_projection = new String[]{"calendar_id", "title", "description",
                "dtstart", "dtend", "allDay", "eventLocation", CalendarContract.Events._ID,"rrule","duration","hasAlarm"};


        Calendar c = Calendar.getInstance();

        int year =  c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get( Calendar.DATE);
        Calendar startTime = Calendar.getInstance();
        startTime.clear();
        startTime.set(year,month,day,0,0);
        Calendar endTime = Calendar.getInstance();
        endTime.set(year, month, day, 23, 59);

        String l_selection = "(( dtstart >= "+startTime.getTimeInMillis()+" ) AND ( dtstart <= "+endTime.getTimeInMillis()+" ))";

        Cursor l_cursor = context.getContentResolver().
                query(CalendarContract.Events.CONTENT_URI, l_projection,l_selection,null,"dtstart ASC");
        Log.e("selection", l_selection);
        l_cursor.moveToFirst();
        String[] l_daysOfCalendar = new String[l_cursor.getCount()];
        // Only the map list is reset, so readers of the parallel lists still see the last
        // readCalendarEvent result.
        allcurevent.clear();
        for (int i = 0; i < l_daysOfCalendar.length; i++)
        {
            // A row must pass all three checks: not yet ended, calendar_id 1, and a title other
            // than prepare_delete in any case.
            if (l_cursor.getLong(l_cursor.isNull(4) ? 3 : 4)>=c.getTimeInMillis() && l_cursor.getString(0).equalsIgnoreCase("1") && !"prepare_delete".equalsIgnoreCase(l_cursor.getString(1))) {
                // A fresh map per event, so entries in allcurevent never share a map.
                HashMap<String,String> h = new HashMap<String,String>();
                h.put("ownerOfEvent",l_cursor.getString(0));
                h.put("nameOfEvent",l_cursor.getString(1));
                h.put("startDates",getDate(Long.parseLong(l_cursor.getString(3))));
                try {
                    h.put("endDates",getDate(Long.parseLong(l_cursor.getString(4))));
                } catch(Exception e) {
                    h.put("endDates",getDate(Long.parseLong(l_cursor.getString(3))));
                }
                h.put("startDatesTime",l_cursor.getString(3));
                // endDatesTime may hold null, since HashMap accepts null values; endDates always
                // has text because of the fallback above.
                h.put("endDatesTime",l_cursor.getString(4));
                h.put("descriptions",l_cursor.getString(2));
                h.put("idOfEvent",l_cursor.getString(7));
                h.put("place",l_cursor.getString(6));
                h.put("allday",l_cursor.getString(5));

                try {
                    h.put("rrule", l_cursor.getString(8));
                    h.put("duration", l_cursor.getString(9));
                    h.put("hasAlarm", l_cursor.getString(10));
                } catch (Exception e) {
                    h.put("rrule", "");
                    h.put("duration", "");
                    h.put("hasAlarm", "1");
                }
                allcurevent.add(h);

                l_daysOfCalendar[i]=l_cursor.getString(1);


            }
            l_cursor.moveToNext();
        }

        l_cursor.close();
        // Returns the static list, which the next map-based read clears in place.
        return allcurevent;
    }

    /**
     * Range read with the end-time filter turned on.
     */
    public static ArrayList<HashMap<String, String>> readAllCurCalendarEvent(Context context, int syear,int smonth,int sday,int eyear,int emonth,int eday)
            throws ParseException {
        return readAllCurCalendarEvent(context,syear, smonth,sday,eyear, emonth,eday,true);
    }

    /**
     * Reads events whose start lies between local midnight of the start day and 23:59 of the end
     * day, with zero-based months as in java.util.Calendar; selections works as in
     * readCalendarEvent.
     */
    public static ArrayList<HashMap<String, String>> readAllCurCalendarEvent(Context context, int syear,int smonth,int sday,int eyear,int emonth,int eday,boolean selections)
            throws ParseException {

        String[] l_projection = new String[]{"calendar_id", "title", "description",
                "dtstart", "dtend", "allDay", "eventLocation", CalendarContract.Events._ID,"rrule","duration","hasAlarm"};


        Calendar c = Calendar.getInstance();

        Calendar startTime = Calendar.getInstance();
        startTime.clear();
        startTime.set(syear,smonth,sday,0,0);
        Calendar endTime = Calendar.getInstance();
        endTime.set(eyear, emonth, eday, 23, 59);
        // If the end day comes before the start day, the lower bound exceeds the upper one, no row
        // can match, and the result is empty.
        String l_selection = "(( dtstart >= "+startTime.getTimeInMillis()+" ) AND ( dtstart <= "+endTime.getTimeInMillis()+" ))";

        Cursor l_cursor = context.getContentResolver().
                query(CalendarContract.Events.CONTENT_URI, l_projection,l_selection,null,"dtstart ASC");
        Log.e("selection", l_selection);
        l_cursor.moveToFirst();
        String[] l_daysOfCalendar = new String[l_cursor.getCount()];
        allcurevent.clear();
        for (int i = 0; i < l_daysOfCalendar.length; i++)
        {
            if (l_cursor.getString(0).equalsIgnoreCase("1") && !"prepare_delete".equalsIgnoreCase(l_cursor.getString(1))) {
                if(!selections) {
                    HashMap<String,String> h = new HashMap<String,String>();
                    h.put("ownerOfEvent",l_cursor.getString(0));
                    h.put("nameOfEvent",l_cursor.getString(1));
                    // name, starttime, endtime, desc and id hold the same values as nameOfEvent,
                    // startDatesTime, endDatesTime, descriptions and idOfEvent, so readers may use
                    // either key set.
                    h.put("name",l_cursor.getString(1));

                    h.put("startDates",getDate(Long.parseLong(l_cursor.getString(3))));
                    try {
                        h.put("endDates",getDate(Long.parseLong(l_cursor.getString(4))));
                    } catch(Exception e) {
                        h.put("endDates",getDate(Long.parseLong(l_cursor.getString(3))));
                    }
                    h.put("starttime",l_cursor.getString(3));
                    h.put("endtime",l_cursor.getString(4));

                    h.put("startDatesTime",l_cursor.getString(3));
                    h.put("endDatesTime",l_cursor.getString(4));
                    h.put("descriptions",l_cursor.getString(2));
                    h.put("desc",l_cursor.getString(2));
                    h.put("idOfEvent",l_cursor.getString(7));
                    h.put("id",l_cursor.getString(7));
                    h.put("place",l_cursor.getString(6));
                    h.put("allday",l_cursor.getString(5));

                    try {
                        h.put("rrule", l_cursor.getString(8));
                        h.put("duration", l_cursor.getString(9));
                        h.put("hasAlarm", l_cursor.getString(10));
                    } catch (Exception e) {
                        h.put("rrule", "");
                        h.put("duration", "");
                        h.put("hasAlarm", "1");
                    }
                    allcurevent.add(h);

                    l_daysOfCalendar[i]=l_cursor.getString(1);
                }else {
                    // Same end-time rule as readCalendarEvent with selections true: a null dtend
                    // falls back to dtstart.
                    if(l_cursor.getLong(l_cursor.isNull(4) ? 3 : 4)>=c.getTimeInMillis()) {
                        HashMap<String,String> h = new HashMap<String,String>();
                        h.put("ownerOfEvent",l_cursor.getString(0));
                        h.put("nameOfEvent",l_cursor.getString(1));
                        h.put("name",l_cursor.getString(1));

                        h.put("startDates",getDate(Long.parseLong(l_cursor.getString(3))));
                        try {
                            h.put("endDates",getDate(Long.parseLong(l_cursor.getString(4))));
                        } catch(Exception e) {
                            h.put("endDates",getDate(Long.parseLong(l_cursor.getString(3))));
                        }
                        h.put("starttime",l_cursor.getString(3));
                        h.put("endtime",l_cursor.getString(4));

                        h.put("startDatesTime",l_cursor.getString(3));
                        h.put("endDatesTime",l_cursor.getString(4));
                        h.put("descriptions",l_cursor.getString(2));
                        h.put("desc",l_cursor.getString(2));
                        h.put("idOfEvent",l_cursor.getString(7));
                        h.put("id",l_cursor.getString(7));
                        h.put("place",l_cursor.getString(6));
                        h.put("allday",l_cursor.getString(5));

                        try {
                            h.put("rrule", l_cursor.getString(8));
                            h.put("duration", l_cursor.getString(9));
                            h.put("hasAlarm", l_cursor.getString(10));
                        } catch (Exception e) {
                            h.put("rrule", "");
                            h.put("duration", "");
                            h.put("hasAlarm", "1");
                        }
                        allcurevent.add(h);

                        l_daysOfCalendar[i] = l_cursor.getString(1);
                    }
                }
            }
            l_cursor.moveToNext();
        }
        l_cursor.close();
        return allcurevent;
    }

    /**
     * The getters return the live static lists, so a later read clears and refills what a caller
     * holds; copy a list to keep its contents.
     */
    public static ArrayList<String> readStartDates(){
        return startDates;
    }
    public static ArrayList<String> readAllRrule(){
        return rrule;
    }

    public static ArrayList<String> readAllDuration(){
        return duration;
    }

    public static ArrayList<String> readAllAlarm(){
        return hasAlarm;
    }

    public static ArrayList<String> readOwnerDates(){
        return ownerOfEvent;
    }

    public static ArrayList<String> readIdDates(){
        return idOfEvent;
    }
    public static ArrayList<String> readDescriptionsDates(){
        return descriptions;
    }

    public static ArrayList<String> readPlaceDates(){
        return place;
    }
    public static ArrayList<String> readNameDates(){
        return nameOfEvent;
    }
    public static ArrayList<String> readAlldayDates(){
        return allday;
    }

    public static ArrayList<String> readEndDates(){
        return endDates;
    }
    public static ArrayList<String> readStartDatesTime(){
        return startDatesTime;
    }

    public static ArrayList<String> readEndDatesTime(){
        return endDatesTime;
    }

    public static ArrayList<String> readAllcPackDates(){
        return cpack;
    }


    /**
     * Formats epoch milliseconds with the default locale and time zone as day/month/year on a
     * 12-hour clock with an AM/PM marker; 13:05 local time comes out as 01:05 PM in an English
     * locale.
     */
    public static String getDate(long milliSeconds)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        Log.d("formatter.format(calendar.getTime())",formatter.format(calendar.getTime()));
        return formatter.format(calendar.getTime());
    }
}
