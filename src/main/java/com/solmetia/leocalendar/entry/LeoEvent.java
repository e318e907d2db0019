/*
 * Holds one calendar event's text fields and a Thump image set, built either from a JSON object or
 * from a string map, and carried between Android components as a Parcelable. Both factories fill
 * the same eight fields, but the JSON path gives empty strings for absent keys while the map path
 * gives null. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, because a Parcel is read back strictly in the order it was written.
 */
package com.solmetia.leocalendar.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONObject;

public class LeoEvent implements Parcelable {
    private String eventid;
    private Thump thump;
    private String header1;
    private String header2;
    private String time_date;
    private String startTime;
    private String endTime;
    private String place;

    /**
     * Absent string keys become "" through optString. The "thump" key must hold an object, because
     * its value goes straight to Thump.newFromJSONObject.
     */
    public static LeoEvent newFromJSONObject(JSONObject json) {
        LeoEvent item = new LeoEvent();

        item.eventid = json.optString("eventid");
        item.thump = Thump.newFromJSONObject(json.optJSONObject("thump"));
        item.header1 = json.optString("header1");
        item.header2 = json.optString("header2");
        item.time_date = json.optString("time_date");
        item.startTime = json.optString("startTime");
        item.endTime = json.optString("endTime");
        item.place = json.optString("place");

        return item;
    }

    /**
     * Keys missing from the map leave their fields null.
     */
    public static LeoEvent newFromHashMap(HashMap<String, String> hash) {
        LeoEvent item = new LeoEvent();

        item.eventid = hash.get("eventid");
        // the thumbnail is stored as a serialized JSON object
        try {
            JSONObject thumpJson = new JSONObject(hash.get("thump"));
            item.thump = Thump.newFromJSONObject(thumpJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        item.header1 = hash.get("header1");
        item.header2 = hash.get("header2");
        item.time_date = hash.get("time_date");
        item.startTime = hash.get("startTime");
        item.endTime = hash.get("endTime");
        item.place = hash.get("place");

        return item;
    }

    public String getEventid() {
        return eventid;
    }

    public Thump getThump() {
        return thump;
    }

    public String getHeader1() {
        return header1;
    }

    public String getHeader2() {
        return header2;
    }

    public String getTime_date() {
        return time_date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPlace() {
        return place;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventid);
        // The nested Thump is written with its class name and flags 0. A null thump is written as
        // a null marker and reads back as null.
        dest.writeParcelable(thump, 0);
        dest.writeString(header1);
        dest.writeString(header2);
        dest.writeString(time_date);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(place);
    }

    public static final Parcelable.Creator<LeoEvent> CREATOR = new Parcelable.Creator<LeoEvent>() {
        public LeoEvent createFromParcel(Parcel in) {
            return new LeoEvent(in);
        }

        public LeoEvent[] newArray(int size) {
            return new LeoEvent[size];
        }
    };

    public LeoEvent() {
    }

    /**
     * Reads in the exact sequence writeToParcel wrote: one string, the Thump, then six strings.
     * Reordering either side shifts every later field.
     */
    private LeoEvent(Parcel in) {
        eventid = in.readString();
        thump = in.readParcelable(Thump.class.getClassLoader());
        header1 = in.readString();
        header2 = in.readString();
        time_date = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        place = in.readString();
    }
}
