/*
 * Shows one destination on an embedded Google map, together with the device location that
 * MainActivity supplies, and handles the case where no map can be obtained. Callers get the shared
 * instance from getInstance and pass it a HashMap through setMapdata. onCreateView then inflates
 * the static layout or reuses it, looks up the map and calls init to bind the widgets. render
 * draws both markers and fills in the title and distance text. render reads map_data and the
 * widgets that init binds, so both must be in place before it runs. When the map cannot be
 * reached, a dialog points the user to an outside app and then pops the back stack.
 */
package com.solmetia.leocalendar.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solmetia.leocalendar.MainActivity;
import com.solmetia.leocalendar.R;

import java.util.HashMap;

/**
 * Serves as its own click listener for the header and my-location buttons, and as the map's marker
 * click listener.
 */
public class MapFragment extends Fragment implements View.OnClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Created lazily by getInstance and held in a static field, so every caller shares one
     * fragment and its map_data.
     */
    private static MapFragment _instance;
    /**
     * Inflated layout that outlives single instances; onCreateView rebuilds it only when it is
     * null or was inflated for a different activity context.
     */
    private static View views;
    /**
     * Destination data read by render and the click handlers under the keys "lat", "long", "title"
     * and "distance". The coordinates go through Double.parseDouble, so both must be numeric
     * strings.
     */
    HashMap<String, String> map_data;
    /**
     * Set only in onCreateView when the layout is first inflated. It stays null if the lookup
     * failed, and render checks for that before drawing.
     */
    private GoogleMap mMap;
    View header;
    LinearLayout tolocation;

    ImageView mylocation;
    TextView title;
    TextView distance;
    /**
     * The destination marker, kept so onMarkerClick can tell it apart from the device-location
     * marker.
     */
    private Marker myMarker;
    /**
     * Passed to findViewById on the map fragment's own view; the lookup is expected to yield a
     * ViewGroup, and a null or non-group result leaves the built-in buttons as they are.
     */
    int mapButtonsId = 1;

    public MapFragment() {
        super();
        // A retained instance keeps its fields across activity re-creation, such as a rotation.
        setRetainInstance(true);
    }

    /**
     * Stores the reference as given; render has to be called afterwards for the new data to
     * appear.
     */
    public void setMapdata(HashMap<String, String> hashMap) {
        this.map_data = hashMap;
    }

    /**
     * Enabling gestures also acts as a probe. When mMap is null the call throws and the catch
     * shows the fallback dialog, and the null check further down then skips all drawing.
     */
    public void render() {
        try {
            mMap.getUiSettings().setAllGesturesEnabled(true);
        } catch (Exception e) {

            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.errormaps))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Opens a maps URL with saddr set to the device position and daddr to
                            // the destination (for example saddr=1.5,2.5&daddr=3.5,4.5), then
                            // leaves this screen.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?saddr=" + ((MainActivity) getActivity()).getLat() + "," + ((MainActivity) getActivity()).getLong() + "&daddr=" + map_data.get("lat") + "," + map_data.get("long")));
                            startActivity(intent);
                            FragmentManager fm = getFragmentManager();
                            fm.popBackStack();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            FragmentManager fm = getFragmentManager();
                            fm.popBackStack();
                        }
                    })
                    .setCancelable(false)
                    .show();


        }
        if (mMap != null) {
            // Clearing first removes the markers of any earlier render, so repeated calls still
            // leave exactly two markers.
            mMap.clear();
            title.setText(map_data.get("title"));
            // The unit is appended with no space, so a stored "3.2" shows as "3.2Km".
            distance.setText(map_data.get("distance") + "Km");
            Log.e("map_data", String.valueOf(map_data));
            // Zoom level 13 is also used by both recenter actions, so the three views match.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(map_data.get("lat")), Double.parseDouble(map_data.get("long"))), 13));
            myMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(map_data.get("lat")), Double.parseDouble(map_data.get("long")))).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.leomap_map_pin))));
            // Device-location marker; its position comes from MainActivity's getLat and getLong
            // strings, not from map_data.
            mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(((MainActivity) getActivity()).getLat()), Double.parseDouble(((MainActivity) getActivity()).getLong()))).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getActivity().getResources(), android.R.drawable.ic_menu_mylocation))));
            mMap.setOnMarkerClickListener(this);
            // The listener reads map_data again on each tap, so it follows any later setMapdata
            // call.
            tolocation.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(map_data.get("lat")), Double.parseDouble(map_data.get("long"))), 13));
                                              }
                                          }
            );
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static MapFragment getInstance() {
        if (_instance == null) {
            _instance = new MapFragment();
        }
        return _instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated and the map is set up only the first time in each activity; later
        // calls reuse the static view and only rebind the widgets.
        if (views == null || views.getContext() != getActivity()) {
            views = LayoutInflater.from(getActivity()).inflate(R.layout.map_fragment, null, false);
            try {
                // Looks up the map by R.id.map in this fragment's fragment manager. A missing
                // fragment or a null getMap result throws inside the try, which leads to the
                // dialog in the catch.
                com.google.android.gms.maps.MapFragment mf = (com.google.android.gms.maps.MapFragment) getFragmentManager().findFragmentById(R.id.map);
                mMap = mf.getMap();
                mMap.getUiSettings().setAllGesturesEnabled(true);
                View mapButtons = mf.getView().findViewById(mapButtonsId);
                // The loop runs only when the lookup returned a ViewGroup. It hides the group's
                // first two children and leaves any further children visible.
                for (int i = 0; mapButtons instanceof ViewGroup && i < ((ViewGroup) mapButtons).getChildCount(); i++) {
                    final View child = ((ViewGroup) mapButtons).getChildAt(i);
                    if (i == 0) {
                        child.setVisibility(View.GONE);
                    }
                    if (i == 1) {
                        child.setVisibility(View.GONE);
                    }

                }
            } catch (Exception e) {
                // Every way out of this dialog (OK, Cancel or the back key) pops the back stack,
                // so the user leaves the map screen.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage(getString(R.string.errormaps));
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // Tries the store app through the market scheme first, and falls back
                            // to the web store page when no activity handles that scheme.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));

                        }
                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack();
                    }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack();
                    }
                });

                // Cancelling with the back key runs the same exit as the two buttons.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        FragmentManager fm = getFragmentManager();
                        fm.popBackStack();
                    }
                });
                alertDialog.show();
            }
        }
        // Runs on every call, so the widget fields always point into the current views, even when
        // the layout was reused.
        init(views);
        return views;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.mylocation) {

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(((MainActivity) getActivity()).getLat()), Double.parseDouble(((MainActivity) getActivity()).getLong())), 13));

        } else if (id == R.id.right_menu){
            FragmentManager fm = getFragmentManager();
            fm.popBackStack();

        }
    }

    /**
     * Must run before render, which writes to title and distance and sets the listener on
     * tolocation. Also makes the header's right_menu visible and routes its clicks, and those of
     * mylocation, to onClick.
     */
    public void init(View v) {
        header = v.findViewById(R.id.header);
        ImageView right_menu = (ImageView) header.findViewById(R.id.right_menu);
        right_menu.setVisibility(View.VISIBLE);
        right_menu.setOnClickListener(this);
        tolocation = (LinearLayout) v.findViewById(R.id.tolocation);
        mylocation = (ImageView) v.findViewById(R.id.mylocation);
        title = (TextView) v.findViewById(R.id.title);
        distance = (TextView) v.findViewById(R.id.distance);

        mylocation.setOnClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Only the destination marker opens directions, and its URL carries just daddr, for
        // example daddr=3.5,4.5.
        if (marker.equals(myMarker)) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=" + map_data.get("lat") + "," + map_data.get("long")));
            startActivity(intent);
        }
        // Returning false lets the map also run its default marker behavior: moving the camera and
        // showing any info window.
        return false;
    }
}
