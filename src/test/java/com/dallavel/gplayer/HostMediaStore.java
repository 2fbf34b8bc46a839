package com.dallavel.gplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

/**
 * The host's part: a small MediaStore for authority "media" with the older rules the app is
 * written for (rows carry their file's `_data` path, and the app inserts and updates it). Video,
 * audio and file uris of the "external" volume share one table; thumbnails have none.
 */
public class HostMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a fresh store for this test. */
    public static HostMediaStore install() {
        return Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a small file at path and adds its row; returns the row's uri. */
    public Uri addMedia(String path, String mimeType, String album, long durationMs, long modifiedSeconds) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[1024]);
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", file.getName());
        values.put("mime_type", mimeType);
        values.put("album", album);
        values.put("duration", durationMs);
        values.put("_size", file.length());
        values.put("date_modified", modifiedSeconds);
        return insert(mimeType.startsWith("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, album TEXT, duration INTEGER, _size INTEGER, date_modified INTEGER, kind TEXT)");
        return true;
    }

    /** The row filter a uri stands for: its kind (video, audio, all files) and an optional id. */
    private String where(Uri uri, String selection) {
        StringBuilder where = new StringBuilder(selection == null ? "1" : "(" + selection + ")");
        String kind = kind(uri);
        if (kind != null) {
            where.append(" AND kind = '").append(kind).append("'");
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where.append(" AND _id = ").append(last);
        }
        return where.toString();
    }

    private static String kind(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.contains("video") ? "video" : segments.contains("audio") ? "audio" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            return new MatrixCursor(projection);
        }
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("kind", kind(uri));
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
