/*
 * Loads one server event's details and lets the user view it on a map or carry it on to be saved.
 * The constructor takes the row map, which must hold eventid, and user_data, which must hold mid,
 * userid, session and accesstoken. getEvent posts these, with a SHA1 hash and the host's location,
 * to the event-detail endpoint, and jsonCallback fills event_data, the views and map_data.
 * jsonCallback then scans device calendar events from today to the end of the event's end month.
 * If one of them is already linked to this event id through the CUSTOM_APP_PACKAGE preference, it
 * hides the add button. The add button turns the start and end strings into millis and stacks a
 * SaveServerEventFragment with the extended map.
 */
package com.solmetia.leocalendar.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.solmetia.leocalendar.MainActivity;
import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.utils.ReadCalendar;
import com.solmetia.leocalendar.utils.SHA1;
import com.solmetia.leocalendar.utils.SharedPref;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LeoEventFragment extends Fragment implements View.OnClickListener
{
	View header;
	ImageView right_menu;
	ImageView image;
	TextView title, when, where, desc;
	Button tomap, addtoevent;
	HashMap<String, String> data;
	/**
	 * Filled by jsonCallback and read by the delayed map task in onClick.
	 */
	HashMap<String, String> map_data = new HashMap<String, String>();
	/**
	 * Stays null until the detail has loaded, and is set back to null if its JSON cannot be read.
	 */
	HashMap<String, String> event_data;
	JSONObject event_json;
	AQuery aq;
	ProgressDialog progress;
	ImageView progress_image;
	HashMap<String, String> user_data;

	/**
	 * Both maps live only in fields, kept by setRetainInstance; onSaveInstanceState stores nothing
	 * of them.
	 */
	@SuppressLint("ValidFragment")
	public LeoEventFragment(HashMap<String, String> data,
			HashMap<String, String> user_data)
	{
		setRetainInstance(true);
		this.data = data;
		this.user_data = user_data;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.leoevent_fragment, null);
		aq = new AQuery(getActivity());
		init(v);
		return v;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// When a fragment tagged "week" exists, the host switches to a new week fragment. onClick
		// also calls this method directly before it stacks the save screen.
		Fragment frag = getFragmentManager().findFragmentByTag("week");
		if(frag != null)
		{
			((MainActivity)getActivity()).switchFragment(WeekFragment.newInstance(null), "week");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.right_menu:
			FragmentManager fragmentManager = getFragmentManager();
			// Returns to the previous back-stack entry.
			fragmentManager.popBackStack();
			break;

		case R.id.tomap:
			final MapFragment newContent = MapFragment.getInstance();
			((MainActivity) getActivity()).stackFragment(newContent, "map");
			Handler h = new Handler();
			// Waits a fixed 1500 ms after stacking so that MapFragment is attached before its data
			// is set and render is called.
			h.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					newContent.setMapdata(map_data);
					newContent.render();
				}
			}, 1500);
			break;

		case R.id.addtoevent:
			Log.e("save event", String.valueOf(event_data));
			// Nothing to save until the detail has loaded.
			if (event_data == null)
			{
				break;
			}

			// Expects values such as "Y-M-D H:M": the date is split from the time on a space, the
			// date parts on "-", and the time parts on ":".
			String[] stime = event_data.get("startTime").split(" ");
			String[] etime = event_data.get("endTime").split(" ");
			// The month becomes zero-based, so "12" gives 11; "00" would give -1, which is mapped
			// to 11.
			int m = Integer.parseInt(stime[0].split("-")[1]) - 1;
			if (m < 0)
			{
				m = 11;
			}
			Calendar startTime = Calendar.getInstance();
			// clear() zeroes the seconds and milliseconds, so the millis fall on whole minutes in
			// the default time zone.
			startTime.clear();
			startTime.set(Integer.parseInt(stime[0].split("-")[0]), m,Integer.parseInt(stime[0].split("-")[2]), Integer.parseInt(stime[1].split(":")[0]),Integer.parseInt(stime[1].split(":")[1]));

			m = Integer.parseInt(etime[0].split("-")[1]) - 1;
			if (m < 0)
			{
				m = 11;
			}
			Calendar endTime = Calendar.getInstance();
			endTime.clear();
			endTime.set(Integer.parseInt(etime[0].split("-")[0]), m,Integer.parseInt(etime[0].split("-")[2]), Integer.parseInt(etime[1].split(":")[0]),Integer.parseInt(etime[1].split(":")[1]));

			Log.e("startTime", String.valueOf(startTime.getTimeInMillis()));
			ContentValues values = new ContentValues();
			values.put(Events.CALENDAR_ID, 1);
			values.put(Events.TITLE, event_data.get("header1"));
			values.put(Events.ALL_DAY, 0);
			values.put(Events.DTSTART, startTime.getTimeInMillis());
			values.put(Events.DTEND, endTime.getTimeInMillis());
			values.put(Events.DESCRIPTION, event_data.get("detail"));
			values.put(Events.EVENT_LOCATION, event_data.get("place"));
			values.put(Events.HAS_ALARM, 1);
			values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			// Adds the name, desc, starttime, endtime and allday keys that HomeEventFragment rows
			// also carry, along with the raw detail JSON.
			event_data.put("name", event_data.get("header1"));
			event_data.put("desc", event_data.get("detail"));
			event_data.put("event_json", String.valueOf(event_json));
			event_data.put("starttime", String.valueOf(startTime.getTimeInMillis()));
			event_data.put("endtime", String.valueOf(endTime.getTimeInMillis()));
			event_data.put("allday", "0");

			Log.e("event_data", String.valueOf(event_data));
			onDestroyView();
			((MainActivity) getActivity()).stackFragment(new SaveServerEventFragment(event_data),"addserverevent");

			break;
		default:
			break;
		}
	}

	public void init(View v)
	{
		header = v.findViewById(R.id.header);
		right_menu = (ImageView) header.findViewById(R.id.right_menu);
		right_menu.setVisibility(View.VISIBLE);
		right_menu.setOnClickListener(this);

		progress_image = (ImageView) v.findViewById(R.id.progress_image);
		image = (ImageView) v.findViewById(R.id.image);
		title = (TextView) v.findViewById(R.id.title);
		when = (TextView) v.findViewById(R.id.when);
		where = (TextView) v.findViewById(R.id.where);
		desc = (TextView) v.findViewById(R.id.desc);
		tomap = (Button) v.findViewById(R.id.tomap);
		addtoevent = (Button) v.findViewById(R.id.addtoevent);

		tomap.setOnClickListener(this);
		addtoevent.setOnClickListener(this);

		// Only "en" swaps in the English button images; every other language keeps the layout's
		// own images.
		if (SharedPref.get(getActivity(), "lang", "lang").equalsIgnoreCase("en"))
		{
			tomap.setBackgroundResource(R.drawable.leoevent_button_map_en);
			addtoevent.setBackgroundResource(R.drawable.leoevent_button_noti_en);
			right_menu.setImageResource(R.drawable.leoevent_button_back_en);
		}

		getEvent();
	}

	public void getEvent()
	{
		Log.e("getEvent", "getEvent");
		progress = ProgressDialog.show(getActivity(), "", "Loading...", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mid", user_data.get("mid"));
		params.put("userid", user_data.get("userid"));
		params.put("session", user_data.get("session"));
		params.put("accesstoken", user_data.get("accesstoken"));
		try
		{
			// Hashes the API key with mid, userid, session and accesstoken in that order. If SHA1
			// throws, the request is still sent, but without a hash.
			params.put(
					"hash",
					SHA1.getSHA1(getString(R.string.api_key)
							+ user_data.get("mid") + user_data.get("userid")
							+ user_data.get("session")
							+ user_data.get("accesstoken")));
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		params.put("language",
				SharedPref.get(getActivity(), "lang", "lang"));
		params.put("eventid", data.get("eventid"));
		// The location comes from the host, so the cast requires MainActivity.
		params.put("latitude", ((MainActivity)getActivity()).getLat());
		params.put("longitude", ((MainActivity)getActivity()).getLong());

		Log.d("data", String.valueOf(data));

		// AQuery calls jsonCallback by name on this object, so that method must stay public with
		// its current parameters.
		aq.ajax(getString(R.string.api_geteventdetail), params,
				JSONObject.class, this, "jsonCallback");
	}

	public void jsonCallback(String url, JSONObject json, AjaxStatus status)
	{
		// Dismissed before the null check, so it also closes on network failure; event_data then
		// stays null and addtoevent does nothing.
		progress.dismiss();
		if (json != null)
		{
			Log.e("json", String.valueOf(json));
			try
			{
				event_data = new HashMap<String, String>();
				JSONObject result = json.getJSONObject("result");
				JSONObject details = result.getJSONObject("data").getJSONObject("details");
				event_json = details;
				// getString throws JSONException on any missing key, which sends control to the
				// outer catch. A missing key stops the view updates below before they start.
				event_data.put("eventid", details.getString("eventid"));
				event_data.put("pic", String.valueOf(details.getJSONObject("pic")));
				event_data.put("header1", details.getString("header1"));
				event_data.put("time_date", details.getString("time_date"));
				event_data.put("startTime", details.getString("startTime"));
				event_data.put("endTime", details.getString("endTime"));
				event_data.put("place", details.getString("place"));
				event_data.put("detail", details.getString("detail"));
				event_data.put("lat", details.getString("lat"));
				event_data.put("long", details.getString("long"));
				event_data.put("distance", details.getString("distance"));

				// Loads the image stored under the "3x" key of the pic object.
				aq.id(image).image(details.getJSONObject("pic").getString("3x"), false, false);
				title.setText(event_data.get("header1"));
				when.setText(getString(R.string.when) + " : "
						+ event_data.get("startTime"));
				where.setText(getString(R.string.where) + " : "
						+ event_data.get("place"));
				desc.setText(event_data.get("detail"));

				// An empty latitude or the text "null" hides the map button.
				if (event_data.get("lat").equals("") || event_data.get("lat").equalsIgnoreCase("null"))
				{
					tomap.setVisibility(View.GONE);
				}
				else
				{
					tomap.setVisibility(View.VISIBLE);
				}

				map_data.put("title", event_data.get("place"));
				map_data.put("lat", event_data.get("lat"));
				map_data.put("long", event_data.get("long"));
				map_data.put("distance", event_data.get("distance"));


				try
				{
					// The scan ends on the last day of the event's end month. For example, an end
					// month "02" in a leap year gives m2 = 1 and day 29.
					String[] etime = event_data.get("endTime").split(" ");
					// Only the last day of the end month is needed; February has 29 days in leap
					// years.
					final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31,30, 31, 30, 31 };
					if (new GregorianCalendar().isLeapYear(Integer.parseInt(etime[0].split("-")[0])))
						daysOfMonth[1] = 29;
					int m2 = Integer.parseInt(etime[0].split("-")[1]) - 1;
					if (m2 < 0)
						m2 = 11;
					Calendar cs = Calendar.getInstance();
					Log.e("time1", cs.get(Calendar.YEAR)+"/"+cs.get(Calendar.MONTH)+"/"+cs.get(Calendar.DATE));
					Log.e("time2", Integer.parseInt(etime[0].split("-")[0])+"/"+m2+"/"+daysOfMonth[m2]);

					// The range runs from today's year, zero-based month and day up to that last
					// day.
					ArrayList<HashMap<String, String>> event = ReadCalendar
							.readAllCurCalendarEvent(getActivity(),
									cs.get(Calendar.YEAR),cs.get(Calendar.MONTH),cs.get(Calendar.DATE),
									Integer.parseInt(etime[0].split("-")[0]),
									m2,
									daysOfMonth[m2],false);
					Log.e("event", String.valueOf(event.size()));
					// Hide the add button if this event was already saved to the calendar
					for (HashMap<String, String> h : event)
					{
						try
						{
							// The CUSTOM_APP_PACKAGE preference maps a calendar event id to JSON
							// holding an eventid. The first match hides the add button and ends
							// the whole callback.
							if (!SharedPref.get(getActivity(),"CUSTOM_APP_PACKAGE",h.get("idOfEvent")).equals(""))
							{
								JSONObject js = new JSONObject(SharedPref.get(getActivity(),"CUSTOM_APP_PACKAGE",h.get("idOfEvent")));
								if (js.getString("eventid").equalsIgnoreCase(details.getString("eventid")))
								{
									addtoevent.setVisibility(View.GONE);
									return;
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (ParseException e1)
				{
					e1.printStackTrace();
				}
			}
			catch (JSONException e1)
			{
				event_data = null;
				e1.printStackTrace();
			}
		}
	}

	public static String getTime(Long milliSeconds)
	{
		// kk gives hours 1 to 24, so midnight prints as 24, followed by an AM/PM marker.
		SimpleDateFormat formatter = new SimpleDateFormat("yy:MM:dd kk:mm a");
		Calendar calendar = Calendar
				.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}
}
