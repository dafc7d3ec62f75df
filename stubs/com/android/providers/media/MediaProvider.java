/*
 * Stand-in for the device's media provider (authority "media"), which a run or a test registers
 * as the device would have it. It keeps the rows of images, videos and video thumbnails in an
 * in-memory database, deletes a row's file with the row, and answers the queries, inserts and
 * deletes the app makes on
 * content://media/external/{images,video}/{media,thumbnails}[/id].
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private static final String[] TABLES = {
            "images_media (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, description TEXT,"
                    + " mime_type TEXT, _display_name TEXT, datetaken INTEGER, bucket_display_name TEXT)",
            "video_media (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, mime_type TEXT,"
                    + " _display_name TEXT, date_added INTEGER, datetaken INTEGER, duration INTEGER)",
            "video_thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER, kind INTEGER,"
                    + " width INTEGER, height INTEGER)" };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name makes the database in-memory, so every row is lost with the provider, where
        // the device's media provider keeps its rows on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * external/images/media/42 is table images_media, row 42.
     */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.get(1) + "_" + path.get(2);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    /**
     * The row id of the uri goes last, for the "_id = ?" of where().
     */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 4) {
            return selectionArgs;
        }
        String[] base = selectionArgs == null ? new String[0] : selectionArgs;
        String[] all = Arrays.copyOf(base, base.length + 1);
        all[base.length] = uri.getLastPathSegment();
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /**
     * Deleting a row deletes its media file too.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor rows = query(uri, new String[] { "_data" }, selection, selectionArgs, null)) {
            while (rows.moveToNext()) {
                if (rows.getString(0) != null) {
                    new File(rows.getString(0)).delete();
                }
            }
        }
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    /**
     * The app updates no rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always returns 0 and changes nothing, unlike the platform MediaProvider, which applies
        // the values to matching rows and returns their count.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri, where the platform provider returns the MIME type of the row or
        // collection.
        return null;
    }
}
