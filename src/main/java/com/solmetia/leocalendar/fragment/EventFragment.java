/*
 * Edits one event of the device calendar through its content provider. The constructor fixes start
 * and end from the map or from the current time, onCreateView fills the fields from the same map,
 * and the pickers change the two calendars in place, refreshing the buttons each time. save writes
 * every field through the content resolver and pops the back stack; only an insert calls saved,
 * which SaveServerEventFragment overrides to remember the new event's id.
 */
package com.solmetia.leocalendar.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.adapter.AutoCompleteAdapter;
import com.solmetia.leocalendar.utils.SharedPref;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Form for one event of the device calendar. Built with no map it adds a new event starting now;
 * built with a day view's row map (name, starttime, endtime, place, desc, allday, id) it shows that
 * event and saves the changes to it.
 */
@SuppressLint("ValidFragment")
public class EventFragment extends Fragment implements View.OnClickListener
{
	View header;
	ImageView right_menu;
	EditText name, desc;
	AutoCompleteTextView place;
	Button start_date, start_time, end_date, end_time, save;
	HashMap<String, String> data;
	// The pickers count years as the Gregorian calendar does, whatever the default locale.
	Calendar start = new GregorianCalendar();
	Calendar end = new GregorianCalendar();

	public EventFragment()
	{
		this(new HashMap<String, String>());
	}

	public EventFragment(HashMap<String, String> data)
	{
		// Retaining the instance keeps the map and both calendars through a configuration change
		// instead of rebuilding them from the constructor.
		setRetainInstance(true);
		this.data = data;
		// A map with starttime must also hold endtime, both as epoch milliseconds, or parseLong
		// fails.
		if (data.containsKey("starttime"))
		{
			start.setTimeInMillis(Long.parseLong(data.get("starttime")));
			end.setTimeInMillis(Long.parseLong(data.get("endtime")));
		}
		else
		{
			// A new event starts now and lasts one hour.
			end.add(Calendar.HOUR_OF_DAY, 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.event_fragment, container, false);
		header = v.findViewById(R.id.header);
		right_menu = (ImageView) header.findViewById(R.id.right_menu);
		right_menu.setVisibility(View.VISIBLE);
		right_menu.setOnClickListener(this);
		// The English back image replaces the layout's default only when the stored language is
		// en.
		if (SharedPref.get(getActivity(), "lang", "lang").equalsIgnoreCase("en"))
		{
			right_menu.setImageResource(R.drawable.leoevent_button_back_en);
		}

		name = (EditText) v.findViewById(R.id.name);
		desc = (EditText) v.findViewById(R.id.desc);
		place = (AutoCompleteTextView) v.findViewById(R.id.place);
		start_date = (Button) v.findViewById(R.id.start_date);
		start_time = (Button) v.findViewById(R.id.start_time);
		end_date = (Button) v.findViewById(R.id.end_date);
		end_time = (Button) v.findViewById(R.id.end_time);
		save = (Button) v.findViewById(R.id.save);

		// Keys missing from the map give null, which leaves the fields empty.
		name.setText(data.get("name"));
		desc.setText(data.get("desc"));
		place.setText(data.get("place"));
		// Set after the text, so that showing the saved place asks for no suggestions.
		place.setAdapter(new AutoCompleteAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line));
		showDates();

		start_date.setOnClickListener(this);
		start_time.setOnClickListener(this);
		end_date.setOnClickListener(this);
		end_time.setOnClickListener(this);
		save.setOnClickListener(this);
		return v;
	}

	void showDates()
	{
		// Dates read day/month/four-digit year and times use the 24-hour clock, matching the
		// 24-hour time picker.
		start_date.setText(DateFormat.format("dd/MM/yyyy", start));
		start_time.setText(DateFormat.format("HH:mm", start));
		end_date.setText(DateFormat.format("dd/MM/yyyy", end));
		end_time.setText(DateFormat.format("HH:mm", end));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.right_menu:
			getFragmentManager().popBackStack();
			break;
		case R.id.start_date:
			pickDate(start);
			break;
		case R.id.start_time:
			pickTime(start);
			break;
		case R.id.end_date:
			pickDate(end);
			break;
		case R.id.end_time:
			pickTime(end);
			break;
		case R.id.save:
			save();
			break;
		default:
			break;
		}
	}

	void pickDate(final Calendar c)
	{
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				// Only year, month and day change, so the chosen time of day survives; month is
				// zero-based in both the picker and Calendar.
				c.set(year, month, day);
				showDates();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
	}

	void pickTime(final Calendar c)
	{
		new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute)
			{
				// Seconds and milliseconds keep their earlier values, so an event started from now
				// carries the seconds of its creation.
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				showDates();
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
	}

	/**
	 * Writes the form to the calendar, as a change to the event with the map's "id" or as a new
	 * event, then goes back.
	 */
	void save()
	{
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, 1);
		values.put(Events.TITLE, name.getText().toString());
		// ALL_DAY takes the map's allday text when present and 0 otherwise; HAS_ALARM is always
		// set to 1.
		values.put(Events.ALL_DAY, data.containsKey("allday") ? data.get("allday") : "0");
		values.put(Events.DTSTART, start.getTimeInMillis());
		values.put(Events.DTEND, end.getTimeInMillis());
		values.put(Events.DESCRIPTION, desc.getText().toString());
		values.put(Events.EVENT_LOCATION, place.getText().toString());
		values.put(Events.HAS_ALARM, 1);
		// The zone recorded is the device's current default, not any zone kept in the map.
		values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

		ContentResolver cr = getActivity().getContentResolver();
		// The id picks the path: an update of that row by its appended id, or an insert whose
		// returned uri goes to saved.
		if (data.containsKey("id"))
		{
			cr.update(ContentUris.withAppendedId(Events.CONTENT_URI, Long.parseLong(data.get("id"))), values, null, null);
		}
		else
		{
			saved(cr.insert(Events.CONTENT_URI, values));
		}
		// Going back assumes the form was stacked, as the back button does too.
		getFragmentManager().popBackStack();
	}

	/**
	 * Called with the uri of a newly added event.
	 */
	protected void saved(Uri uri)
	{
	}
}
