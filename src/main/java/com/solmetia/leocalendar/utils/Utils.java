/*
 * Returns the ANDROID_ID settings value, read through Settings.System with the context's content
 * resolver, as a device ID string.
 */
package com.solmetia.leocalendar.utils;

import android.content.Context;
import android.provider.Settings;

public class Utils {

    public static String getDeviceID(Context context){
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
