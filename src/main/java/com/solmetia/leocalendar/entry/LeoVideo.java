/*
 * Describes one video entry: a background Thump, a thumbnail Thump and a path string, parsed from
 * one element of a "vdo" array and parceled for passing between components.
 */
package com.solmetia.leocalendar.entry;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/*"type": "video",
    "vdo": [{
        "bg": {
            "1x": "images\/bg1_1.jpg",
            "2x": "images\/bg1_2.jpg",
            "3x": "images\/bg1_3.jpg"
        },
        "thump": {
            "1x": "images\/tumb1_1.JPG",
            "2x": "images\/tumb1_2.JPG",
            "3x": "images\/tumb1_3.JPG"
        },
        "path": "http:\/\/www.rmp-streaming.com\/media\/bbb-360p.mp4"
 */
public class LeoVideo implements Parcelable {
    private Thump bg, thump;
    private String path;

    /**
     * Both "bg" and "thump" must be objects, because their values go directly into
     * Thump.newFromJSONObject. An absent "path" becomes "".
     */
    public static LeoVideo newFromJSONObject(JSONObject json) {
        LeoVideo item = new LeoVideo();

        item.bg = Thump.newFromJSONObject(json.optJSONObject("bg"));
        item.thump = Thump.newFromJSONObject(json.optJSONObject("thump"));
        item.path = json.optString("path");
        return item;
    }

    public Thump getBg() {
        return bg;
    }

    public Thump getThump() {
        return thump;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes bg, then thump, then path. The private constructor reads the same three in the
        // same order, so adding a field means changing both places together.
        dest.writeParcelable(bg, 0);
        dest.writeParcelable(thump, 0);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<LeoVideo> CREATOR = new Parcelable.Creator<LeoVideo>() {
        public LeoVideo createFromParcel(Parcel in) {
            return new LeoVideo(in);
        }

        public LeoVideo[] newArray(int size) {
            return new LeoVideo[size];
        }
    };

    public LeoVideo() {
    }

    private LeoVideo(Parcel in) {
        bg = in.readParcelable(Thump.class.getClassLoader());
        thump = in.readParcelable(Thump.class.getClassLoader());
        path = in.readString();
    }
}
