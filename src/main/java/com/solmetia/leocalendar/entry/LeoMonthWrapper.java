/*
 * Wraps the "month" array of a response into a list of LeoMonth objects, together with the
 * response's "type" string, and parcels both. Each array element is parsed by
 * LeoMonth.newFromJSONObject, so that factory's input requirements apply to every element.
 */
package com.solmetia.leocalendar.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*"type": "month",
    "month": [{
        "name": "January 2014",
        "thump": {
            "1x": "images\/1_tumb.JPG",
            "2x": "images\/1_tumb.JPG",
            "3x": "images\/1_tumb.JPG"
        },
 */
public class LeoMonthWrapper implements Parcelable {
    private String type;
    private ArrayList<LeoMonth> months;

    /**
     * A missing "type" yields "", but "month" must be present as an array, since its length is
     * read without a check.
     */
    public static LeoMonthWrapper newFromJSONObject(JSONObject json) {
        LeoMonthWrapper item = new LeoMonthWrapper();
        item.type = json.optString("type");

        item.months = new ArrayList<LeoMonth>();
        JSONArray jsonArray = json.optJSONArray("month");
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject monthJson = jsonArray.optJSONObject(i);
            LeoMonth month = LeoMonth.newFromJSONObject(monthJson);
            item.months.add(month);
        }

        return item;
    }

    public String getType() {
        return type;
    }

    public ArrayList<LeoMonth> getMonths() {
        return months;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // Each LeoMonth is written with its class name and its own nested Thump and image list.
        // The private constructor reads type first and then the list, matching this order.
        dest.writeList(months);
    }

    public static final Parcelable.Creator<LeoMonthWrapper> CREATOR = new Parcelable.Creator<LeoMonthWrapper>() {
        public LeoMonthWrapper createFromParcel(Parcel in) {
            return new LeoMonthWrapper(in);
        }

        public LeoMonthWrapper[] newArray(int size) {
            return new LeoMonthWrapper[size];
        }
    };

    public LeoMonthWrapper() {
    }

    private LeoMonthWrapper(Parcel in) {
        type = in.readString();
        months = in.readArrayList(LeoMonth.class.getClassLoader());
    }
}
