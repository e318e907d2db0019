/*
 * Stand-in for the device calendar (Android's calendar provider is not part of Robolectric): a
 * ContentProvider for the authority com.android.calendar over an in-memory SQLite table Events,
 * with the columns that the app reads and writes. The start and the tests register it with
 * Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Events;

public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER, eventLocation TEXT,"
                + " rrule TEXT, duration TEXT, hasAlarm INTEGER, eventTimezone TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("Events", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(Events.CONTENT_URI, db.insert("Events", null, values));
    }

    /** Changes the event that the uri names. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the uri's id counts; the selection, which Android's calendar provider applies, is
        // ignored.
        return db.update("Events", values, "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    /** Deletes the event that the uri names. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Likewise ignores the selection.
        return db.delete("Events", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
