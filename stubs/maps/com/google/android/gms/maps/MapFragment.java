/*
 * Stand-in for Google Maps' MapFragment (Google Play services can't be had here). It draws no map:
 * its view is a plain area holding, like the real one, a group with id 1 with the two built-in
 * buttons, and getMap() hands out a GoogleMap stand-in that keeps what the app puts on it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        // Never null here; Google Maps' getMap can give null before the map is ready.
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.rgb(0xE0, 0xE8, 0xD8));
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setId(1);
        ImageView myLocationButton = new ImageView(getActivity());
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        ImageView zoomButton = new ImageView(getActivity());
        zoomButton.setImageResource(android.R.drawable.ic_menu_zoom);
        buttons.addView(myLocationButton);
        buttons.addView(zoomButton);
        root.addView(buttons);
        return root;
    }
}
