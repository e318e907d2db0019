/*
 * Lists the events for one member id, first from the list passed to newInstance and then from a
 * fresh server response. newInstance turns hash maps into Parcelable LeoEvent objects, and
 * onCreateView binds them to the list and calls getList. getList shows a blocking progress dialog,
 * signs the request with a SHA-1 hash and posts it with AQuery. jsonCallback4 parses each event
 * into a map, stores the list in MainActivity, rebuilds LeoEvent objects from it and replaces the
 * adapter. The host must be a MainActivity that also implements LeoListEventFragmentInterface,
 * which receives row taps and web button taps.
 */
package com.solmetia.leocalendar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.solmetia.leocalendar.MainActivity;
import com.solmetia.leocalendar.R;
import com.solmetia.leocalendar.adapter.LeoListEventAdapter;
import com.solmetia.leocalendar.entry.LeoEvent;
import com.solmetia.leocalendar.interfaces.LeoListEventFragmentInterface;
import com.solmetia.leocalendar.utils.SHA1;
import com.solmetia.leocalendar.utils.SharedPref;
import com.solmetia.leocalendar.views.LeoTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeoListEventFragment extends Fragment implements AdapterView.OnItemClickListener , View.OnClickListener {

    public static final String TAG = "LeoListEventFragment";
    private static final String KEY_LEO_EVENT_LIST = "LeoEventList";

    /**
     * Maps built from the latest server response; the list is replaced on every callback.
     */
    ArrayList<HashMap<String, String>> leo_list_event;
    AQuery aq;
    ProgressDialog progress;
    /**
     * Member id from the arguments, used both in the hash and as a request parameter.
     */
    String mid = "";


    private LeoListEventFragmentInterface mListener;

    private ListView mListView;
    private LeoTextView mTitle;
    private ArrayList<LeoEvent> mLeoEventList;
    private ImageButton mWebBtn;

    /**
     * Each map goes through LeoEvent.newFromHashMap; an empty input gives an empty list in the
     * bundle.
     */
    public static LeoListEventFragment newInstance(String mid,List<HashMap<String, String>> eventList){
        LeoListEventFragment fragment=new LeoListEventFragment();
        // Convert to LeoEventType
        ArrayList<LeoEvent> list=new ArrayList<LeoEvent>();
        for(HashMap<String, String> hash:eventList) {
            LeoEvent event=LeoEvent.newFromHashMap(hash);
            list.add(event);
        }
        Bundle args=new Bundle();
        args.putParcelableArrayList(KEY_LEO_EVENT_LIST,list);
        args.putString("mid", mid);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Casting at attach time makes a wrong host fail right away with a clear message
            // instead of at the first tap.
            mListener = (LeoListEventFragmentInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() +
                    " must implement LeoListEventFragmentInterface.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.leoevent_list_fragment,container,false);
        mLeoEventList=getArguments().getParcelableArrayList(KEY_LEO_EVENT_LIST);
        mid = getArguments().getString("mid");
        mTitle=(LeoTextView) view.findViewById(R.id.leoTextView);
        mListView=(ListView)view.findViewById(R.id.eventList_listView);
        mWebBtn = (ImageButton) view.findViewById(R.id.eventList_webImgBtn);
        // If the stored language equals "en" in any letter case, the web button gets the English
        // artwork; otherwise the layout's image stays.
        if(SharedPref.get(getActivity(), "lang", "lang").equalsIgnoreCase("en")) {
            mWebBtn.setImageDrawable(new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.leoevent_list_button_noti_en)));
        }
        // Shows the events from the arguments until the server answers.
        mListView.setAdapter(new LeoListEventAdapter(getActivity(), mLeoEventList));
        // Called after the list view is found, because the callback replaces its adapter.
        getList();

        mListView.setOnItemClickListener(this);
        mWebBtn.setOnClickListener(this);
        return view;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eventList_webImgBtn:
                mListener.onWebBtnClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mLeoEventList, which jsonCallback4 replaces together with the adapter,
        // so rows and entries stay matched.
        LeoEvent event=mLeoEventList.get(position);
        mListener.onListItemClicked(event);
    }

    public void getList() {
        // The dialog is indeterminate and not cancelable, and only jsonCallback4 dismisses it.
        progress = ProgressDialog.show(getActivity(), "", "Sync...", true, false);
        aq = new AQuery(getActivity());
        String hash = "";
        try {
            // Concatenation order is api key, mid, user id, session, access token, the same order
            // LeoMemberAlbumFragment uses; if hashing throws, the request still goes out with
            // hash's initial value.
            hash = SHA1.getSHA1(getString(R.string.api_key)
                    + mid
                    + ((MainActivity)getActivity()).getUserid()
                    + ((MainActivity)getActivity()).getSession()
                    + ((MainActivity)getActivity()).getAccesstoken());
        } catch (Exception e) {
            e.printStackTrace();
        }


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mid", mid);
        params.put("userid", ((MainActivity)getActivity()).getUserid());
        params.put("session", ((MainActivity)getActivity()).getSession());
        params.put("accesstoken", ((MainActivity)getActivity()).getAccesstoken());
        params.put("hash", hash);
        params.put("language",SharedPref.get(getActivity(), "lang", "lang"));

        // Session, token and hash are kept out of the log
        Log.e("params leo", "mid=" + mid);
        // AQuery calls back the method named "jsonCallback4" on this object, so renaming that
        // method breaks delivery.
        aq.ajax(getString(R.string.api_getevent), params, JSONObject.class, this, "jsonCallback4");
    }

    public void jsonCallback4(String url, JSONObject json, AjaxStatus status) {
        // The dialog is dismissed before the null check, so it closes even when the response is
        // null or parsing fails.
        aq.clear();
        progress.dismiss();
        if (json != null) {
            try {

                Log.e("jsonCallback4", "" + json);
                // The expected shape is result.data.event, an array of event objects.
                JSONObject result = json.getJSONObject("result");
                JSONObject data = result.getJSONObject("data");
                JSONArray event = data.getJSONArray("event");


                leo_list_event = new ArrayList<HashMap<String, String>>();


                for (int i = 0; i < event.length(); i++) {

                    HashMap<String, String> h = new HashMap<String, String>();
                    JSONObject j = event.getJSONObject(i);
                    h.put("eventid", j.getString("eventid"));
                    // The nested thump object is kept as its JSON text.
                    h.put("thump", String.valueOf(j.getJSONObject("thump")));
                    h.put("header1", j.getString("header1"));
                    h.put("header2", j.getString("header2"));
                    h.put("startTime", j.getString("startTime"));

                    // startTime is split on the space, then the date on '-' and the time on ':'; a
                    // month field of 03 gives m = 2, because Calendar months start at zero.
                    int m = Integer.parseInt(h.get("startTime").split(" ")[0].split("-")[1]) - 1;

                    // A month field of 00 would give -1, which is mapped to 11.
                    if(m<0)
                    {
                        m=11;
                    }

                    // The calendar is built in the default locale and time zone, and its epoch
                    // milliseconds are stored as text under lower-case "starttime", next to the
                    // raw "startTime".
                    Calendar c = Calendar.getInstance(Locale.getDefault());
                    c.set(Integer.parseInt(h.get("startTime").split(" ")[0].split("-")[0]),
                            m, Integer.parseInt(h.get("startTime").split(" ")[0].split("-")[2]),
                            Integer.parseInt(h.get("startTime").split(" ")[1].split(":")[0]),
                            Integer.parseInt(h.get("startTime").split(" ")[1].split(":")[1]));

                    h.put("starttime", c.getTimeInMillis() + "");
                    h.put("endTime", j.getString("endTime"));
                    h.put("time_date", j.getString("time_date"));
                    h.put("place", j.getString("place"));
                    // The whole event object is kept as JSON text under event_json.
                    h.put("event_json", String.valueOf(j));
                    h.put("type", "web");
                    leo_list_event.add(h);
                }


                List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

                if (leo_list_event != null) {

                    list.addAll(leo_list_event);
                    ((MainActivity)getActivity()).setLeoEventList(list);
                    List<HashMap<String, String>> lis = ((MainActivity)getActivity()).getLeoEventList();
                    ArrayList<LeoEvent> l=new ArrayList<LeoEvent>();
                    for(HashMap<String, String> hash2:lis) {
                        LeoEvent leoEvent=LeoEvent.newFromHashMap(hash2);
                        l.add(leoEvent);
                    }
                    // The list and the adapter are replaced together, so onItemClick indexes the
                    // rows that are shown.
                    mLeoEventList=l;
                    LeoListEventAdapter adapter = new LeoListEventAdapter(getActivity(),mLeoEventList );
                    mListView.setAdapter(adapter);

                }

            } catch (Exception e) {
                // A missing key or a malformed startTime stops the whole parse, and the earlier
                // list stays on screen.
                e.printStackTrace();
            }
        }
    }
}
