/*
 * Holds the three path strings stored under the "1x", "2x" and "3x" keys of one JSON object. It is
 * the image type nested inside the event, month, month-image and video classes, and it parcels as
 * three plain strings.
 */
package com.solmetia.leocalendar.entry;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Thump implements Parcelable {
    private String _1x;
    private String _2x;
    private String _3x;

    /**
     * The argument must be non-null. Any of the three keys that is absent yields "" rather than
     * null.
     */
    public static Thump newFromJSONObject(JSONObject json) {
        Thump item = new Thump();

        item._1x = json.optString("1x");
        item._2x = json.optString("2x");
        item._3x = json.optString("3x");

        return item;
    }

    public String get_1x() {
        return _1x;
    }

    public String get_2x() {
        return _2x;
    }

    public String get_3x() {
        return _3x;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_1x);
        dest.writeString(_2x);
        dest.writeString(_3x);
    }

    public static final Parcelable.Creator<Thump> CREATOR = new Parcelable.Creator<Thump>() {
        public Thump createFromParcel(Parcel in) {
            return new Thump(in);
        }

        public Thump[] newArray(int size) {
            return new Thump[size];
        }
    };

    public Thump() {
    }

    /**
     * Reads the three strings in the same 1x, 2x, 3x order that writeToParcel writes them.
     */
    private Thump(Parcel in) {
        _1x = in.readString();
        _2x = in.readString();
        _3x = in.readString();
    }
}
