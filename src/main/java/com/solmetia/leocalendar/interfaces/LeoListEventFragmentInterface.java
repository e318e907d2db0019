/*
 * Callbacks from an event list: a tapped item hands over its LeoEvent, and the web button passes
 * nothing.
 */
package com.solmetia.leocalendar.interfaces;

import com.solmetia.leocalendar.entry.LeoEvent;

public interface LeoListEventFragmentInterface {
    void onListItemClicked(LeoEvent event);
    void onWebBtnClicked();
}
