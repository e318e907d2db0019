/*
 * Stores and reads string values in named private SharedPreferences files through the application
 * context. Booleans are kept as the strings true and false and parsed back, defaulting to false or
 * to true depending on the getter. Every write goes through apply.
 */
package com.solmetia.leocalendar.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

	public static void save(Context context,String name,String key,String values){
		// Uses the application context so that no Activity context is held.
		SharedPreferences sharedPref = (context
				instanceof Application ? context : context
				.getApplicationContext())
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, values);
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// get right after save already sees the value.
		editor.apply();
	}

	public static String  get (Context context,String name,String key){
		SharedPreferences sharedPref = (context
				instanceof Application ? context : context
				.getApplicationContext())
				.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The lang key, matched in any case, defaults to TH when absent; every other missing key
        // gives an empty string.
        if(key.equalsIgnoreCase("lang")){
            return sharedPref.getString(key,"TH");
        }else{
            return sharedPref.getString(key, "");
        }

	}

    public static void saveBoolean(Context context,String name,String key,boolean values){
        SharedPreferences sharedPref = (context
                instanceof Application ? context : context
                .getApplicationContext())
                .getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if(values){
            editor.putString(key, "true");
        }else{
            editor.putString(key, "false");
        }
        editor.apply();
    }

    public static boolean getBoolean(Context context,String name,String key) {
        SharedPreferences sharedPref = (context
                instanceof Application ? context : context
                .getApplicationContext())
                .getSharedPreferences(name, Context.MODE_PRIVATE);
        String val = sharedPref.getString(key, "false");
        // parseBoolean gives true only for true in any case, so a missing key or any other text
        // gives false.
        return Boolean.parseBoolean(val);
    }

    public static boolean getBooleanDefaultTrue(Context context,String name,String key) {
        SharedPreferences sharedPref = (context
                instanceof Application ? context : context
                .getApplicationContext())
                .getSharedPreferences(name, Context.MODE_PRIVATE);
        // Only an absent key defaults to true; a stored false or any other text still gives false.
        String val = sharedPref.getString(key, "true");
        return Boolean.parseBoolean(val);
    }


}
