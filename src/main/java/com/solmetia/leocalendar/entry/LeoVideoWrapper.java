/*
 * Turns a video response, made of a "type" string and a "vdo" array, into a list of LeoVideo
 * objects and carries them as a Parcelable. Parsing hands each array element to
 * LeoVideo.newFromJSONObject and keeps array order. Parceling writes the type and then the list,
 * and the private constructor reads them back in that same order.
 */
package com.solmetia.leocalendar.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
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
public class LeoVideoWrapper implements Parcelable {
    private String type;
    private ArrayList<LeoVideo> vdoList;

    /**
     * "vdo" must hold an array whose elements are all objects, because neither the length call nor
     * the per-element factory checks for null. For example, three elements give a three-entry
     * vdoList.
     */
    public static LeoVideoWrapper newFromJSONObject(JSONObject json) {
        LeoVideoWrapper item = new LeoVideoWrapper();
        item.type = json.optString("type");

        item.vdoList = new ArrayList<LeoVideo>();
        JSONArray videos = json.optJSONArray("vdo");
        int len = videos.length();
        for (int i = 0; i < len; i++) {
            JSONObject videoJson = videos.optJSONObject(i);
            LeoVideo video = LeoVideo.newFromJSONObject(videoJson);
            item.vdoList.add(video);
        }

        return item;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the internal list, not a copy.
     */
    public ArrayList<LeoVideo> getVdoList() {
        return vdoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeList(vdoList);
    }

    public static final Parcelable.Creator<LeoVideoWrapper> CREATOR = new Parcelable.Creator<LeoVideoWrapper>() {
        public LeoVideoWrapper createFromParcel(Parcel in) {
            return new LeoVideoWrapper(in);
        }

        public LeoVideoWrapper[] newArray(int size) {
            return new LeoVideoWrapper[size];
        }
    };

    public LeoVideoWrapper() {
    }

    private LeoVideoWrapper(Parcel in) {
        type = in.readString();
        // The LeoVideo class loader lets readArrayList find LeoVideo.CREATOR for each element that
        // writeList stored.
        vdoList = in.readArrayList(LeoVideo.class.getClassLoader());
    }
}
