/*
 * Fills one row per day map with the day's label and its day number. When the device calendar
 * holds events on that date, the row also shows how many there are. Each bind of a non-null map
 * first sets the default Locale from the stored language preference. It then calls
 * ReadCalendar.readCalendarEvent with the year, month and day parsed from the map, so the calendar
 * is queried again every time a row is bound.
 */
package com.solmetia.leocalendar.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.utils.ReadCalendar;
import com.solmetia.leocalendar.utils.SharedPref;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WeekAdapter  extends ArrayAdapter<HashMap<String,String>> {
    private List<HashMap<String,String>> items;
    private int resourceId;
    Activity context;
    public WeekAdapter(Activity context, int textViewResourceId,List<HashMap<String,String>> items)
    {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
        this.resourceId = textViewResourceId;
    }
    @Override
    public int getCount()
    {
        return items.size();
    }
    @Override
    public HashMap<String,String> getItem(int position)
    {
        return items.get(position);
    }
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    static class ViewHolder {
        TextView txt_day1;
        TextView txt_day2;
        TextView txt_day3;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resourceId, null);
            holder = new ViewHolder();
            holder.txt_day1 = (TextView) v.findViewById(R.id.txt_day1);
            holder.txt_day2 = (TextView) v.findViewById(R.id.txt_day2);
            holder.txt_day3 = (TextView) v.findViewById(R.id.txt_day3);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        HashMap<String,String> o = items.get(position);
        // Hidden first so that a recycled row never shows the previous day's count; it is shown
        // again only when events are found.
        holder.txt_day3.setVisibility(View.INVISIBLE);
        if (o != null) {
            if(SharedPref.get(context,"lang","lang").equalsIgnoreCase("en"))
                Locale.setDefault(new Locale("en", "EN"));
            else
                Locale.setDefault(new Locale("th", "TH"));
            try {
                // year, month and day must be decimal text, because a bad value throws
                // NumberFormatException, which this catch does not cover. The month is passed on
                // as given.
                ArrayList<String> event = ReadCalendar.readCalendarEvent(context, Integer.parseInt(o.get("year")),Integer.parseInt(o.get("month")),Integer.parseInt(o.get("day")));
                if(event.size() > 0){
                    holder.txt_day3.setVisibility(View.VISIBLE);
                    holder.txt_day3.setText(String.valueOf(event.size()));
                }
            } catch (ParseException e) {
                // A ParseException from the read is printed, and the count badge stays hidden.
                e.printStackTrace();
            }

            // The labels are set even when the event read failed.
            holder.txt_day1.setText(o.get("dayString"));
            holder.txt_day2.setText(o.get("day"));
        }
        return v;
    }

}
