/*
 * Pairs two Thump image sets, a thumbnail and a picture, read from one element of a month's
 * "images" array and parceled as two nested Parcelables.
 */
package com.solmetia.leocalendar.entry;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MonthImage implements Parcelable {
    private Thump thump, pic;

    /**
     * Both "thump" and "pic" must be objects, since each value is passed to
     * Thump.newFromJSONObject without a check.
     */
    public static MonthImage newFromJSONObject(JSONObject json) {
        MonthImage item = new MonthImage();

        item.thump = Thump.newFromJSONObject(json.optJSONObject("thump"));
        item.pic = Thump.newFromJSONObject(json.optJSONObject("pic"));

        return item;
    }

    public Thump getThump() {
        return thump;
    }

    public Thump getPic() {
        return pic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(thump, 0);
        dest.writeParcelable(pic, 0);
    }

    public static final Parcelable.Creator<MonthImage> CREATOR = new Parcelable.Creator<MonthImage>() {
        public MonthImage createFromParcel(Parcel in) {
            return new MonthImage(in);
        }

        public MonthImage[] newArray(int size) {
            return new MonthImage[size];
        }
    };

    public MonthImage() {
    }

    /**
     * Reads thump before pic, mirroring writeToParcel. Swapping the order on either side would
     * swap the two images.
     */
    private MonthImage(Parcel in) {
        thump = in.readParcelable(Thump.class.getClassLoader());
        pic = in.readParcelable(Thump.class.getClassLoader());

    }
}
