/*
 * Shows one day's date header and that day's device calendar events in a list, over a background
 * image URL cached in shared preferences. The year, zero-based month, day and weekday label come
 * from the constructor or from saved state, and onCreateView restores them before init runs,
 * because init uses them both for the header and for the ReadCalendar query. readCalendar joins
 * ReadCalendar's parallel lists by index into one map per event for EventAdapter. Tapping the add
 * button or a row stacks an EventFragment, either blank or carrying that row's map.
 */
package com.solmetia.leocalendar.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solmetia.leocalendar.MainActivity;
import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.adapter.EventAdapter;
import com.solmetia.leocalendar.utils.ReadCalendar;
import com.solmetia.leocalendar.utils.SharedPref;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Takes its date through a constructor instead of arguments; setRetainInstance keeps those values
 * across configuration changes, and the saved state brings them back when the framework recreates
 * the fragment.
 */
@SuppressLint("ValidFragment")
public class HomeEventFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener
{
	TextView dday, day, month, year;
	ListView event_list;
	ImageView bt_addevent;
	ImageView fullbg;
	List<HashMap<String,String>> list_event;
	EventAdapter ea;
	private final String[] weekdays = new String[] { "Sun", "Mon", "Tue",
			"Wed", "Thu", "Fri", "Sat" };

	/**
	 * Indexed by initm, so initm must be zero-based (0 is January); any value outside 0..11 makes
	 * init throw.
	 */
	private final String[] months = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };

	/**
	 * The day being shown, set only by the constructor or restored in onCreateView; initm is
	 * zero-based.
	 */
	int inity,initm,initd;
	String initw;

	String mid = "", hash = "", userid = "", session = "";
	AQuery aq = null;
	List<HashMap<String,String>> leo_list_event;
	/**
	 * Leaves the date fields at 0 and null unless saved state restores them, in which case the
	 * header shows day 0 of January, year 0, with "null" as the weekday.
	 */
	public HomeEventFragment()
	{
		setRetainInstance(true);
	}
	public HomeEventFragment(int y,int m,int d,String w)
	{
		// Retaining the instance keeps inity, initm, initd and initw, which live only in fields
		// and are saved with the instance state.
		setRetainInstance(true);
		inity = y;
		initm = m;
		initd = d;
		initw = w;
	}
	String cache_bg = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_fragment, null);
		aq = new AQuery(getActivity());
		// Only onSaveInstanceState writes "init", so its presence means the array holds year,
		// month and day in that order.
		if (savedInstanceState != null && savedInstanceState.containsKey("init"))
		{
			int[] init = savedInstanceState.getIntArray("init");
			inity = init[0];
			initm = init[1];
			initd = init[2];
			initw = savedInstanceState.getString("initw");
		}
		init(v);
		return v;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.e("onResume", "resume home");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The order year, month, day must match the reads in onCreateView.
		outState.putIntArray("init", new int[] { inity, initm, initd });
		outState.putString("initw", initw);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Opens an empty EventFragment under the tag "addevent"; the cast requires the host to be
		// MainActivity.
		case R.id.bt_addevent:
			((MainActivity) getActivity()).stackFragment(new EventFragment(),
					"addevent");
			break;

		default:
			break;
		}
	}

	/**
	 * Views and list_event are set up before readCalendar, which fills list_event and attaches the
	 * adapter to event_list.
	 */
	public void init(View v)
	{
		fullbg = (ImageView) v.findViewById(R.id.fullbg);
		dday = (TextView) v.findViewById(R.id.dday);
		day = (TextView) v.findViewById(R.id.day);
		month = (TextView) v.findViewById(R.id.month);
		year = (TextView) v.findViewById(R.id.year);
		dday.setText(String.valueOf(initw));
		day.setText(String.valueOf(initd));
		month.setText(months[initm]);
		year.setText(String.valueOf(inity));

		event_list = (ListView) v.findViewById(R.id.event_list);
		list_event = new ArrayList<HashMap<String,String>>();
		bt_addevent = (ImageView) v.findViewById(R.id.bt_addevent);
		bt_addevent.setOnClickListener(this);
		event_list.setOnItemClickListener(this);

		cache_bg = SharedPref.get(getActivity(), "CheckAgeActivity", "cache_bg");
		// An empty value means no background has been cached, so the layout's own image stays.
		if(!cache_bg.equals(""))
		{
			aq.id(fullbg).image(cache_bg);
		}
		readCalendar();
	}

	/**
	 * Rebuilds the rows from scratch on each call: it clears list_event, refills it, and sets a
	 * new adapter.
	 */
	public void readCalendar()
	{
		list_event.clear();
		try
		{
			ArrayList<String> event = ReadCalendar.readCalendarEvent(getActivity(),inity,initm,initd);
			// These readers are called after readCalendarEvent and read with the same index i, so
			// each list must have at least as many entries as event, in the same order; a shorter
			// list throws IndexOutOfBoundsException, which the catch below does not handle.
			ArrayList<String> start = ReadCalendar.readStartDates();
			ArrayList<String> end = ReadCalendar.readEndDates();
			ArrayList<String> startt = ReadCalendar.readStartDatesTime();
			ArrayList<String> endt = ReadCalendar.readEndDatesTime();
			ArrayList<String> owner = ReadCalendar.readOwnerDates();
			ArrayList<String> id = ReadCalendar.readIdDates();
			ArrayList<String> place = ReadCalendar.readPlaceDates();
			ArrayList<String> desc = ReadCalendar.readDescriptionsDates();
			ArrayList<String> name = ReadCalendar.readNameDates();
			ArrayList<String> allday = ReadCalendar.readAlldayDates();

			int i = 0;
			for(String s : event)
			{
				Log.e("s", owner.get(i) + " / " + id.get(i)  +" " + s + "  " + start.get(i) + "  " + place.get(i));
				HashMap<String,String> h = new HashMap<String,String>();
				h.put("owner", owner.get(i));
				h.put("id", id.get(i));
				// start and end are reduced to "hh:mm a" display strings, while starttime and
				// endtime keep their raw values.
				h.put("start", getTime(start.get(i)));
				h.put("end", getTime(end.get(i)));
				h.put("starttime", startt.get(i));
				h.put("endtime", endt.get(i));
				h.put("place", place.get(i));
				h.put("desc", desc.get(i));
				h.put("name", name.get(i));
				h.put("allday", allday.get(i));
				// Marks the row as coming from the device calendar.
				h.put("type", "cal");
				list_event.add(h);
				i++;
			}
		}
		catch (ParseException e)
		{
			// A parse failure ends the loop, but the rows added so far still reach the adapter
			// below.
			e.printStackTrace();
		}

		ea = new EventAdapter(getActivity(),R.layout.event_rowcell,list_event);
		event_list.setAdapter(ea);
		event_list.setOnItemClickListener(this);
	}
	/**
	 * Parses "dd/MM/yyyy hh:mm a" and keeps only the clock part; for example, a value ending in
	 * "07:30 PM" returns "07:30 PM".
	 */
	public static String getTime(String date) throws ParseException
	{
		// Read back with the pattern and default locale that ReadCalendar.getDate wrote it in, so
		// that localized AM/PM markers parse too.
		long milliSeconds = new SimpleDateFormat("dd/MM/yyyy hh:mm a").parse(date).getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
	{
		// position indexes list_event directly, because the adapter was built on that same list.
		HashMap<String,String> data = list_event.get(position);
		((MainActivity) getActivity()).stackFragment(new EventFragment(data),
				"addevent");
	}
}
