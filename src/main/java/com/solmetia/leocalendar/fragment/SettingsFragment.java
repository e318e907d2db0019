/*
 * Builds a settings screen with three on/off toggles, a language picker, outside links and a terms
 * entry. Each toggle is a boolean field that onCreateView loads from SharedPref under the TAG
 * namespace and shows as a trailing icon. onClick flips the field, saves it again and redraws the
 * icon, which keeps field, stored value and icon in step. The birthday toggle also searches the
 * device calendar on this year's birth date, then deletes or inserts a matching event through the
 * calendar provider. The language dialog stores the choice, updates the resource configuration and
 * has MainActivity rebuild the screen.
 */
package com.solmetia.leocalendar.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetia.leocalendar.MainActivity;
import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.utils.ReadCalendar;
import com.solmetia.leocalendar.utils.SharedPref;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the click listener for every widget except the language row, which has its own
 * anonymous listener.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Keys of the three toggles, stored together under the TAG namespace; a key that has never
     * been written loads as true.
     */
    private static final String SHOW_CALENDAR = "ShowCalendar";
    private static final String SHOW_BIRTHDAY = "ShowBirthday";
    private static final String NOTI_ON = "NotiOn";
    private static final String TAG = "SettingsFragment";

    private TextView mShowCalendarTextView;
    private TextView mShowBirthDayTextView;
    private TextView mNotiToggleTextView;
    private TextView mFbTextView;
    private TextView mIgTextView;
    private TextView mYtTextView;
    private TextView mWebTextView;
    private TextView mTermTextView;
    private LinearLayout settings_lang;
    private TextView settings_lang2;
    /**
     * Mirrors the stored value. onClick reads this field, not SharedPref, to decide which way to
     * flip, so the field has to change together with every save.
     */
    private boolean showCalendar;
    private boolean showBirthday;
    private boolean notiOn;

    public SettingsFragment() {

    }

    /**
     * Returns a fresh instance on each call; the language dialog uses this to rebuild the screen.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        // Every toggle and link row found here is wired to this fragment's onClick, while
        // settings_lang gets its own listener further down.
        mShowCalendarTextView = (TextView) view.findViewById(R.id.settings_showCalendar);
        mShowBirthDayTextView = (TextView) view.findViewById(R.id.settings_showBirthday);
        mNotiToggleTextView = (TextView) view.findViewById(R.id.settings_notiOn);
        mFbTextView = (TextView) view.findViewById(R.id.settings_facebookTextView);
        mIgTextView = (TextView) view.findViewById(R.id.settings_instagramTextView);
        mYtTextView = (TextView) view.findViewById(R.id.settings_youtubeTextView);
        mWebTextView = (TextView) view.findViewById(R.id.settings_websiteTextView);
        settings_lang = (LinearLayout) view.findViewById(R.id.settings_lang);
        settings_lang2 = (TextView) view.findViewById(R.id.settings_lang2);
        // Shows the stored language value, which the language dialog saves as "TH" or "EN".
        settings_lang2.setText(SharedPref.get(getActivity(), "lang", "lang"));
        mTermTextView = (TextView) view.findViewById(R.id.settings_termAndConditionView);

        mShowCalendarTextView.setOnClickListener(this);
        mShowBirthDayTextView.setOnClickListener(this);
        mNotiToggleTextView.setOnClickListener(this);
        mFbTextView.setOnClickListener(this);
        mIgTextView.setOnClickListener(this);
        mYtTextView.setOnClickListener(this);
        mWebTextView.setOnClickListener(this);
        mTermTextView.setOnClickListener(this);

        // Keys that have never been saved load as true; each value here decides the icon drawn
        // below.
        showCalendar = SharedPref.getBooleanDefaultTrue(getActivity(), TAG, SHOW_CALENDAR);
        showBirthday = SharedPref.getBooleanDefaultTrue(getActivity(), TAG, SHOW_BIRTHDAY);
        notiOn = SharedPref.getBooleanDefaultTrue(getActivity(), TAG, NOTI_ON);

        // All three toggles share one icon rule. On shows setting_icon_select. Off shows
        // setting_icon_closed, replaced by setting_icon_off when the stored language matches "en"
        // ignoring case, so a stored "EN" gives the off icon and "TH" keeps the closed one.
        if (showCalendar) {
            mShowCalendarTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_select, 0);
        } else {
            mShowCalendarTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_closed, 0);
            if(SharedPref.get(getActivity() , "lang" , "lang").equalsIgnoreCase("en")) {
                mShowCalendarTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_off, 0);
            }
        }
        if (showBirthday) {
            mShowBirthDayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_select, 0);
        } else {
            mShowBirthDayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_closed, 0);
            if(SharedPref.get(getActivity() , "lang" , "lang").equalsIgnoreCase("en")) {
                mShowBirthDayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_off, 0);
            }
        }
        if (notiOn) {
            mNotiToggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_select, 0);
        } else {
            mNotiToggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_closed, 0);
            if(SharedPref.get(getActivity() , "lang" , "lang").equalsIgnoreCase("en")) {
                mNotiToggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_off, 0);
            }
        }

        settings_lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preselects row 1 when the stored language equals "en" in any case, otherwise row
                // 0; for example "EN" gives pos 1 and "TH" gives pos 0.
                final String[] items = new String[]{"TH", "EN"};
                int pos = 0;
                if (SharedPref.get(getActivity() , "lang" , "lang").equalsIgnoreCase("en")) {
                    pos = 1;
                }
                // The single-choice list gets a null listener, so the selection is kept only by
                // the list view, and the OK handler reads it from there.
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(items, pos,
                                null)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // After dismissing, the handler reads the checked row, applies the
                                // locale built in that branch and stores the language. It then has
                                // MainActivity swap in a new SettingsFragment and call reInit, so
                                // texts and icons reload under the updated configuration.
                                dialog.dismiss();
                                int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                                // Row 0 saves "TH" and any other row saves "EN", so the stored
                                // value is always one of these two.
                                if (selectedPosition == 0) {
                                    final Locale locale = new Locale("fr");
                                    Configuration config = new Configuration();
                                    config.locale = locale;
                                    getResources().updateConfiguration(config, null);
                                    SharedPref.save(getActivity() , "lang" , "lang" , "TH");
                                } else {
                                    final Locale locale = new Locale("en");
                                    Configuration config = new Configuration();
                                    config.locale = locale;
                                    getResources().updateConfiguration(config, null);
                                    SharedPref.save(getActivity() , "lang" , "lang" , "EN");
                                }
                                ((MainActivity)getActivity()).switchFragment(SettingsFragment.newInstance(), "settings");
                                ((MainActivity)getActivity()).reInit();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only closes the dialog; the stored language and the
                                // configuration stay unchanged.
                                dialog.dismiss();
                                ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            }
                        })
                        .show();
            }
        });


    return view;
}

    @Override
    public void onClick(View v) {
        // Each toggle case keeps the same order: flip the field, save the new value, then redraw
        // the icon with the shared on/off/English rule.
        switch (v.getId()) {
            case R.id.settings_showCalendar:

                if(showCalendar)
                {
                    showCalendar = false;
                    SharedPref.saveBoolean(getActivity(), TAG, SHOW_CALENDAR, false);
                    mShowCalendarTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_closed, 0);
                    if(SharedPref.get(getActivity() , "lang" , "lang").equalsIgnoreCase("en")) {
                        mShowCalendarTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_off, 0);
                    }
                }
                else
                {
                    showCalendar = true;
                    SharedPref.saveBoolean(getActivity(), TAG, SHOW_CALENDAR, true);
                    mShowCalendarTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_select, 0);
                }

                break;

            case R.id.settings_showBirthday:
                // Both start as empty containers, so a parse failure or a day with no matching
                // event leaves birth empty, and the branches below test for that.
                List<HashMap<String, String>> bdate = new ArrayList<>();
                HashMap<String, String> birth = new HashMap<>();
                // Birth day and month are stored as strings under "CheckAgeActivity" and parsed
                // here. The month is lowered by one because Calendar months count from zero, so a
                // stored "5" becomes 4, which is May.
                int day = Integer.parseInt(SharedPref.get(getActivity(), "CheckAgeActivity", "day"));
                int month = Integer.parseInt(SharedPref.get(getActivity(), "CheckAgeActivity", "month")) -1;
                // Uses the current year, so both the search and any new event concern this year's
                // birthday only.
                int year = Calendar.getInstance().get(Calendar.YEAR );

                try {
                    // Start and end are the same date, so the read covers that single day; on a
                    // ParseException the list stays empty.
                    bdate = ReadCalendar.readAllCurCalendarEvent(getActivity(), year, month, day, year, month, day , false);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Takes the first event of that day whose name is "birth day" ignoring case, which
                // also matches the "Birth Day" title inserted below.
                for (HashMap<String, String> h : bdate) {
                    if (h.get("nameOfEvent").equalsIgnoreCase("birth day")) {
                        birth = h;
                        break;
                    }
                }


                if(showBirthday)
                {
                    showBirthday = false;
                    SharedPref.saveBoolean(getActivity(), TAG, SHOW_BIRTHDAY, false);
                    mShowBirthDayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_closed, 0);
                    if(SharedPref.get(getActivity() , "lang" , "lang").equalsIgnoreCase("en")) {
                        mShowBirthDayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_off, 0);
                    }
                    // Deletes only when an event was found. The event's title is first overwritten
                    // with "prepare_delete" and then the row is deleted, both through the id
                    // parsed from idOfEvent.
                    if(!birth.isEmpty()) {
                        ContentResolver cr = getActivity().getContentResolver();
                        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Integer.parseInt(birth.get("idOfEvent")));
                        ContentValues values = new ContentValues();
                        String title = "prepare_delete";
                        values.put(CalendarContract.Events.TITLE, title);
                        cr.update(deleteUri, values, null, null);
                        cr.delete(deleteUri, null, null);
                        Log.e("birth day delete", String.valueOf(deleteUri));
                    }
                }
                else
                {
                    // Switching on saves true and shows the on icon whether or not an event is
                    // inserted below.
                    showBirthday = true;
                    SharedPref.saveBoolean(getActivity(), TAG, SHOW_BIRTHDAY, true);
                    mShowBirthDayTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_select, 0);
                    // Inserts only when no birthday event exists on that day, so switching on
                    // repeatedly does not add duplicates.
                    if(birth.isEmpty()) {
                        if(SharedPref.get(getActivity(), "lang", "lang").equalsIgnoreCase("en")) {
                            // Changes the process-wide default locale before the two Calendar
                            // instances below are created with it.
                            Locale.setDefault(new Locale("en", "EN"));
                        } else{
                            Locale.setDefault(new Locale("th", "TH"));
                        }
                        Calendar startTime = Calendar.getInstance(Locale.getDefault());
                        // The five-argument set keeps the current seconds and milliseconds. The
                        // event therefore starts at 00:01 and ends at 23:59, each with whatever
                        // seconds the clock held.
                        startTime.set(year, month, day, 0, 01);
                        Calendar endTime = Calendar.getInstance(Locale.getDefault());
                        endTime.set(year, month, day, 23 ,59);
                        Log.e("startTime", String.valueOf(startTime.getTimeInMillis()));
                        ContentValues values = new ContentValues();
                        // Writes into calendar id 1 as an all-day event with an alarm flag and the
                        // device's default time zone ID.
                        values.put(CalendarContract.Events.CALENDAR_ID, 1);
                        values.put(CalendarContract.Events.TITLE, "Birth Day");
                        values.put(CalendarContract.Events.ALL_DAY, 1);
                        values.put(CalendarContract.Events.DTSTART, startTime.getTimeInMillis());
                        values.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());
                        values.put(CalendarContract.Events.DESCRIPTION, "Happy Birth Day");
                        values.put(CalendarContract.Events.EVENT_LOCATION, "");
                        values.put(CalendarContract.Events.HAS_ALARM, 1);
                        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());


                        ContentResolver cr = getActivity().getContentResolver();
                        // The provider returns the new event's URI, which is only printed here.
                        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                        System.out.println("Event URI [" + uri + "]");
                    }
                }

                break;

            // Same flip, save and redraw pattern as the calendar toggle, with no further side
            // effect.
            case R.id.settings_notiOn:
                if(notiOn)
                {
                    notiOn = false;
                    SharedPref.saveBoolean(getActivity(), TAG, NOTI_ON, false);
                    mNotiToggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_closed, 0);
                    if(SharedPref.get(getActivity() , "lang" , "lang").equalsIgnoreCase("en")) {
                        mNotiToggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_off, 0);
                    }
                }
                else
                {
                    notiOn = true;
                    SharedPref.saveBoolean(getActivity(), TAG, NOTI_ON, true);
                    mNotiToggleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_icon_select, 0);
                }
                break;

            case R.id.settings_facebookTextView:
                // Each link case reads its URL from string resources and hands it to an
                // ACTION_VIEW intent.
                String fb_url = getActivity().getString(R.string.facebook_url);
                Intent fb_browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb_url));
                startActivity(fb_browser_intent);
                break;

            case R.id.settings_youtubeTextView:
                String yt_url = getActivity().getString(R.string.youtube_url);
                Intent yt_browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(yt_url));
                startActivity(yt_browser_intent);
                break;

            case R.id.settings_websiteTextView:
                String web_url = getActivity().getString(R.string.website_url);
                Intent web_browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web_url));
                startActivity(web_browser_intent);
                break;

            case R.id.settings_termAndConditionView:
                // Pushes the terms screen with stackFragment under the tag "terms_and_conditions";
                // the last case needs no break because nothing follows it.
                TermAndConditionFragment termAndConditionFragment = TermAndConditionFragment.newInstance();
                ((MainActivity)getActivity()).stackFragment(termAndConditionFragment, "terms_and_conditions");
        }
    }
}
