/*
 * Lists the week around a given day: newInstance stores that day as milliseconds in the arguments,
 * onCreateView steps back to its Sunday and builds one map per day for WeekAdapter, and a tap
 * stacks HomeEventFragment for the tapped date.
 */
package com.solmetia.leocalendar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solmetia.leocalendar.MainActivity;
import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.adapter.WeekAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The seven days, Sunday to Saturday, of one week with their event counts; a tap opens that day.
 */
public class WeekFragment extends Fragment implements AdapterView.OnItemClickListener {

	ListView week_list;
	List<HashMap<String, String>> list_day = new ArrayList<HashMap<String, String>>();
	Calendar sunday;

	/**
	 * The week holding the given day; null is this week.
	 */
	public static WeekFragment newInstance(Calendar day) {
		WeekFragment fragment = new WeekFragment();
		Bundle args = new Bundle();
		// Null becomes the current time, read when the fragment is built, not when it is shown.
		args.putLong("day", (day == null ? Calendar.getInstance() : day).getTimeInMillis());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.week_fragment, container, false);
		String[] days = getResources().getStringArray(R.array.week_days);
		sunday = Calendar.getInstance();
		sunday.setTimeInMillis(getArguments().getLong("day"));
		// DAY_OF_WEEK counts Sunday as 1, so a Wednesday (4) moves 1 - 4 = -3 days and a Sunday
		// stays where it is.
		sunday.add(Calendar.DATE, Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK));

		// The view can be created again for the same instance, as when back returns here, and
		// clearing keeps the list at seven rows.
		list_day.clear();
		Calendar c = (Calendar) sunday.clone();
		for (int i = 0; i < 7; i++) {
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("dayString", days[i]);
			h.put("day", String.valueOf(c.get(Calendar.DATE)));
			h.put("year", String.valueOf(c.get(Calendar.YEAR)));
			// Month is stored zero-based, as Calendar gives it.
			h.put("month", String.valueOf(c.get(Calendar.MONTH)));
			list_day.add(h);
			c.add(Calendar.DATE, 1);
		}
		week_list = (ListView) v.findViewById(R.id.week_list);
		week_list.setAdapter(new WeekAdapter(getActivity(), R.layout.week_rowcell, list_day));
		week_list.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Calendar c = (Calendar) sunday.clone();
		// The row position is the offset from Sunday, so row 3 is that week's Wednesday.
		c.add(Calendar.DATE, position);
		((MainActivity) getActivity()).stackFragment(new HomeEventFragment(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE), list_day.get(position).get("dayString")), "home");
	}
}
