/*
 * Fills a list row for each event map and picks how to read it by its keys. A "type" of "web"
 * gives a dated event from startTime and header1 with the logo icon. Any other type shows start
 * and name as stored. A map without "type" takes epoch milliseconds from startDatesTime and a
 * title from nameOfEvent. The web branch and getTime set the process-wide default Locale from the
 * stored language preference, so later code that relies on the default locale is affected as well.
 */
package com.solmetia.leocalendar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.utils.SharedPref;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EventAdapter extends ArrayAdapter<HashMap<String,String>> {
    /**
     * The caller's list, held by reference and also passed to ArrayAdapter; getCount and getItem
     * read it directly.
     */
    private List<HashMap<String,String>> items;
    private int resourceId;
    Activity context;
    public EventAdapter(Activity context, int textViewResourceId,List<HashMap<String,String>> items)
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

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView time;
        TextView note;
        ImageView leosymbol;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resourceId, null);
            holder = new ViewHolder();
            holder.time = (TextView) v.findViewById(R.id.time);
            holder.note = (TextView) v.findViewById(R.id.note);
            holder.leosymbol = (ImageView)v.findViewById(R.id.leosymbol);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        HashMap<String,String> o = items.get(position);
        // The icon is reset on every bind because rows are recycled; only web events replace it
        // with the logo.
        holder.leosymbol.setBackgroundResource(R.drawable.icon_complete);
        if (o != null) {
            if(o.containsKey("type")){
                if(o.get("type").equals("web")){
                    v.setBackgroundResource(R.drawable.list_bg_leo);
                    // Any preference value other than "en", compared without regard to case,
                    // selects Thai.
                    if(SharedPref.get(context,"lang","lang").equalsIgnoreCase("en"))
                        Locale.setDefault(new Locale("en", "EN"));
                    else
                        Locale.setDefault(new Locale("th", "TH"));
                    // The Calendar starts at the current time, so seconds and milliseconds keep
                    // their current values; the hh:mm output ignores them.
                    final Calendar c = Calendar.getInstance(Locale.getDefault());
                    // Parses "yyyy-MM-dd HH:mm" by hand; for "2017-03-05 14:30" it sets year 2017,
                    // month index 2, day 5, 14:30. Calendar months count from zero, so one is
                    // taken from the text's month.
                    c.set(Integer.parseInt(o.get("startTime").split(" ")[0].split("-")[0]),Integer.parseInt(o.get("startTime").split(" ")[0].split("-")[1]) - 1,
                            Integer.parseInt(o.get("startTime").split(" ")[0].split("-")[2]),Integer.parseInt(o.get("startTime").split(" ")[1].split(":")[0]),
                            Integer.parseInt(o.get("startTime").split(" ")[1].split(":")[1]));
                    holder.time.setText(getTime(context, c.getTimeInMillis()));
                    holder.note.setText(o.get("header1"));
                    holder.leosymbol.setBackgroundResource(R.drawable.list_logo_leo);
                }else{
                    v.setBackgroundResource(R.drawable.list_bg_user);
                    // Events with a non-web type show their start text as stored, without
                    // formatting.
                    holder.time.setText(o.get("start"));
                    holder.note.setText(o.get("name"));
                }
            }else{
                v.setBackgroundResource(R.drawable.list_bg_user);
                // startDatesTime must hold epoch milliseconds as decimal text; a missing or
                // non-numeric value throws out of getView, because nothing here catches it.
                holder.time.setText(getTime(context, Long.parseLong(o.get("startDatesTime"))));
                holder.note.setText(o.get("nameOfEvent"));
            }


        }
        return v;
    }

    /**
     * Formats an instant as a 12-hour clock time with an AM/PM marker in the chosen language, so
     * 14:30 local time gives "02:30 PM" in English and 00:15 gives "12:15 AM". The formatter is
     * built after the default Locale is set, and that order is what makes the marker follow the
     * preference.
     */
    public static String getTime(Context context,long milliSeconds) {
        if(SharedPref.get(context,"lang","lang").equalsIgnoreCase("en"))
            Locale.setDefault(new Locale("en", "EN"));
        else
            Locale.setDefault(new Locale("th", "TH"));
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}
