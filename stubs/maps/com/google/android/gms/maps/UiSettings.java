/*
 * Stand-in for Google Maps' UiSettings: only keeps whether gestures are on.
 */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean allGesturesEnabled;

    public void setAllGesturesEnabled(boolean enabled) {
        // Only stored; Google Maps turns gestures on or off by it.
        allGesturesEnabled = enabled;
    }
}
