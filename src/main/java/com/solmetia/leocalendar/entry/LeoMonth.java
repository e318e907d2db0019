/*
 * Models one month as a display name, a Thump image set and an ordered list of MonthImage entries,
 * following the JSON sample above the class. Parsing runs top-down, with each JSON element handed
 * to the matching type's factory. Parceling writes the name, the thumbnail and then the list, so
 * the private constructor can read them back in that order.
 */
package com.solmetia.leocalendar.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*"month": [{
    "name": "January 2014",
    "thump": {
        "1x": "images\/1_tumb.JPG",
        "2x": "images\/1_tumb.JPG",
        "3x": "images\/1_tumb.JPG"
    },
    "images": [{
            "thump": {
                "1x": "images\/1_tumb.JPG",
                "2x": "images\/1_tumb.JPG",
                "3x": "images\/1_tumb.JPG"
            },
            "pic": {
                "1x": "images\/1.JPG",
                "2x": "images\/1.JPG",
                "3x": "images\/1.JPG"
            }
        }, {
            "thump": {
                "1x": "images\/1_tumb.JPG",
                "2x": "images\/1_tumb.JPG",
                "3x": "images\/1_tumb.JPG"
            },
            "pic": {
                "1x": "images\/1.JPG",
                "2x": "images\/1.JPG",
                "3x": "images\/1.JPG"
            }
        }
    ]
 */
public class LeoMonth implements Parcelable {
    private String name;
    private Thump thump;
    private ArrayList<MonthImage> images;

    /**
     * Requires "thump" to be an object and "images" to be an array of objects, because each is
     * used without a null check. A missing "name" yields "".
     */
    public static LeoMonth newFromJSONObject(JSONObject json) {
        LeoMonth item = new LeoMonth();

        item.name = json.optString("name");
        item.thump = Thump.newFromJSONObject(json.optJSONObject("thump"));
        item.images = new ArrayList<MonthImage>();
        JSONArray images = json.optJSONArray("images");
        int len = images.length();
        // Keeps array order: an "images" array of two objects yields a list of two MonthImage
        // entries at indices 0 and 1.
        for (int i = 0; i < len; i++) {
            JSONObject jsonImage = images.optJSONObject(i);
            MonthImage monthImage = MonthImage.newFromJSONObject(jsonImage);
            item.images.add(monthImage);
        }

        return item;
    }

    public String getName() {
        return name;
    }

    public Thump getThump() {
        return thump;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it also modifies this month.
     */
    public ArrayList<MonthImage> getImages() {
        return images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(thump, 0);
        // writeList records each MonthImage with its class name. readArrayList resolves that name
        // through the class loader passed in the private constructor.
        dest.writeList(images);
    }

    public static final Parcelable.Creator<LeoMonth> CREATOR = new Parcelable.Creator<LeoMonth>() {
        public LeoMonth createFromParcel(Parcel in) {
            return new LeoMonth(in);
        }

        public LeoMonth[] newArray(int size) {
            return new LeoMonth[size];
        }
    };

    public LeoMonth() {
    }

    private LeoMonth(Parcel in) {
        name = in.readString();
        thump = in.readParcelable(Thump.class.getClassLoader());
        images = in.readArrayList(MonthImage.class.getClassLoader());
    }
}
