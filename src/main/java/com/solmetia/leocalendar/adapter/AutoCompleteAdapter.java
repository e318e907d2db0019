/*
 * Supplies place-name suggestions for an auto-complete field by sending the typed text to a places
 * text-search web service. The Filter's performFiltering does the blocking HTTP request and JSON
 * parsing on the filter's worker thread, and collects each result's name into a new list.
 * publishResults then installs that list as mData on the UI thread and tells the widget whether it
 * holds anything. getCount and getItem read only mData, so the item storage inherited from
 * ArrayAdapter is never used.
 */
package com.solmetia.leocalendar.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.androidquery.AQuery;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * Current suggestions. Only publishResults replaces this list, and it is never edited after
     * that, so the list the widget reads does not change underneath it.
     */
    private ArrayList<String> mData = new ArrayList<String>();
    private AQuery aq;
    public AutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        aq = new AQuery(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int index) {
        return mData.get(index);
    }

    @Override
   public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.e("contraint", String.valueOf(constraint));
                FilterResults filterResults = new FilterResults();
                // A null constraint makes no request and returns empty results (null values, count
                // 0), which publishResults turns into an invalidation with mData left as it was.
                if (constraint != null) {
                    // A new list for each request, so a failed or empty search leaves no
                    // suggestions rather than the previous ones.
                    ArrayList<String> names = new ArrayList<String>();
                    InputStream iStream = null;
                    HttpURLConnection urlConnection = null;
                    StringBuilder sb = new StringBuilder();
                    try {
                        // The typed text is URL-encoded as UTF-8 so that spaces and Thai
                        // characters survive in the query string, and results are requested in
                        // Thai.
                        String urls = "https://maps.googleapis.com/maps/api/place/textsearch/json?query="
                                + URLEncoder.encode(String.valueOf(constraint), "UTF-8")
                                + "&language=th"
                                + "&key=YOUR_API_KEY";
                        URL url = new URL(urls);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();
                        iStream = urlConnection.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        String data = sb.toString();
                        br.close();
                        JSONObject json = new JSONObject(data);
                        // getJSONArray throws when its key is absent, so a reply lacking either
                        // array goes to the catch with no names collected.
                        JSONArray attr = json.getJSONArray("html_attributions");
                        JSONArray results = json.getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject j = results.getJSONObject(i);
                            // getString throws for a result that has no name, which ends the loop;
                            // names read before it are kept.
                            names.add(j.getString("name"));
                        }
                    } catch (Exception e) {
                        // Any failure, whether network or JSON, is only printed, and the list
                        // built so far is still published.
                        e.printStackTrace();
                    } finally {
                        try {
                            // If the connection failed before a stream was opened, iStream is
                            // null and only the connection is released.
                            if (iStream != null)
                                iStream.close();
                            urlConnection.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The new list takes mData's place on the UI thread, in publishResults.
                    filterResults.values = names;
                    filterResults.count = names.size();
                }
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Log.e("results", String.valueOf(results));
                // values is null only when the constraint was null, and in that case the old
                // suggestions stay in mData.
                if (results != null && results.values != null)
                    mData = (ArrayList<String>) results.values;
                // A count above zero redraws the dropdown with the new list; zero marks the data
                // invalid instead.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
