package com.solmetia.leocalendar.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.solmetia.leocalendar.utils.SharedPref;

import java.util.HashMap;

/**
 * The form of EventFragment filled with an event of the server, as LeoEventFragment prepared it.
 * Saving adds it to the calendar and remembers the server event under the calendar event's id, so
 * that its detail no longer offers to add it.
 */
@SuppressLint("ValidFragment")
public class SaveServerEventFragment extends EventFragment
{
	public SaveServerEventFragment(HashMap<String, String> event_data)
	{
		super(event_data);
	}

	@Override
	protected void saved(Uri uri)
	{
		// The uri's last path segment is the new event's id. It becomes the key, in the
		// "CUSTOM_APP_PACKAGE" file, for the server event's JSON.
		SharedPref.save(getActivity(), "CUSTOM_APP_PACKAGE", uri.getLastPathSegment(), data.get("event_json"));
	}
}
