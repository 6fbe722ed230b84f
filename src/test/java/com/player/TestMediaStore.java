/*
 * Serves as the media content provider for the tests, answering queries from two static row lists
 * that the add methods fill. The video and audio test helpers are expected to call addVideo and
 * addAudio. query then turns the stored rows into a MatrixCursor with the asked columns. The write
 * and type methods are inert stubs.
 */
package com.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The tests' media store: it lists the video and audio files that a test made. */
public class TestMediaStore extends ContentProvider {
    /**
     * Static, so rows added by a test stay visible to every query until something clears the
     * lists.
     */
    static final List<Map<String, Object>> videos = new ArrayList<>();
    static final List<Map<String, Object>> audios = new ArrayList<>();

    static void addVideo(File file, long durationMs) {
        videos.add(row(file, file.getName(), durationMs));
    }

    static void addAudio(File file, String title, long durationMs) {
        audios.add(row(file, title, durationMs));
    }

    private static Map<String, Object> row(File file, String title, long durationMs) {
        Map<String, Object> row = new HashMap<>();
        // The id is taken before the new row is added and counts both lists, so ids run 1, 2, 3…
        // across videos and audios alike: a first video gets 1 and an audio added next gets 2.
        row.put(MediaStore.MediaColumns._ID, videos.size() + audios.size() + 1);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.TITLE, title);
        row.put(MediaStore.MediaColumns.DURATION, durationMs);
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Any URI whose path holds "/audio/" reads the audio rows; every other URI reads the video
        // rows. Selection, arguments and sort order are ignored, so rows come back in the order
        // they were added.
        for (Map<String, Object> row : uri.getPath().contains("/audio/") ? audios : videos) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A projected column that the row map lacks comes out as null in the cursor.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
