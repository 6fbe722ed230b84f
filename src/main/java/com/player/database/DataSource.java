/*
 * Stores per-file data in one SQLite database, keyed by file path. The resume table maps a path to
 * a saved position. The favourites table keeps a video's path, name and duration text. The
 * constructor opens the database for writing once, and every method runs its statement straight on
 * that handle on the calling thread. Path is the primary key in both tables, so each path has at
 * most one row in each.
 */
package com.player.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.player.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Resume positions and favourite videos, both kept by file path in one SQLite database.
 */
public class DataSource {

    /**
     * All five names are built into both the CREATE statements and the queries, so renaming one
     * changes what the schema calls the column or table.
     */
    private static final String TABLE_RESUME = "resume";
    private static final String TABLE_FAVOURITES = "favourites";
    private static final String COLUMN_PATH = "path";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_TIME = "time";

    private final SQLiteDatabase database;

    public DataSource(Context context) {
        // Version 1 with an empty onUpgrade: onCreate runs only when the file is first made, so a
        // schema change here does not reach an existing database unless the version and onUpgrade
        // change too.
        database = new SQLiteOpenHelper(context, "player.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_RESUME + " (" + COLUMN_PATH + " TEXT PRIMARY KEY, "
                        + COLUMN_TIME + " TEXT)");
                db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + " (" + COLUMN_PATH + " TEXT PRIMARY KEY, "
                        + COLUMN_NAME + " TEXT, " + COLUMN_TIME + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * Stores the resume position (time) of the file's path.
     */
    public void create(MediaFile mediaFile) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, mediaFile.getPath());
        values.put(COLUMN_TIME, mediaFile.getTime());
        // Plain insert: with the path as primary key, a second insert for a stored path is
        // rejected and the old row is kept, so a later position must go through updateData.
        database.insert(TABLE_RESUME, null, values);
    }

    /**
     * Returns the stored resume position of the path, or null when none is stored.
     */
    public String selectData(String path) {
        // The path is bound through the ? argument, so quotes or other SQL characters in file
        // names are matched literally.
        Cursor cursor = database.query(TABLE_RESUME, new String[]{COLUMN_TIME}, COLUMN_PATH + " = ?",
                new String[]{path}, null, null, null);
        try {
            // moveToFirst is false when no row matches, giving null. The finally block closes the
            // cursor even if reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void updateData(String path, String time) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TIME, time);
        // Changes only an existing row; for a path never stored with create, nothing is written.
        database.update(TABLE_RESUME, values, COLUMN_PATH + " = ?", new String[]{path});
    }

    public void addFavourite(MediaFile mediaFile) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, mediaFile.getPath());
        values.put(COLUMN_NAME, mediaFile.getName());
        values.put(COLUMN_TIME, mediaFile.getTime());
        // CONFLICT_REPLACE makes adding a path twice overwrite the row, so it stays a single
        // favourite with the latest name and duration.
        database.insertWithOnConflict(TABLE_FAVOURITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean checkFavouriteOrNot(String path) {
        Cursor cursor = database.query(TABLE_FAVOURITES, new String[]{COLUMN_PATH}, COLUMN_PATH + " = ?",
                new String[]{path}, null, null, null);
        try {
            // The primary key makes the count either 0 or 1.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public void removeFavourite(String path) {
        database.delete(TABLE_FAVOURITES, COLUMN_PATH + " = ?", new String[]{path});
    }

    public List<MediaFile> findAllFavourites() {
        List<MediaFile> favourites = new ArrayList<>();
        // Without an ORDER BY, SQLite does not guarantee the row order.
        Cursor cursor = database.query(TABLE_FAVOURITES, new String[]{COLUMN_NAME, COLUMN_PATH, COLUMN_TIME},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                MediaFile mediaFile = new MediaFile();
                // The column indexes follow the projection order above: name 0, path 1, time 2.
                mediaFile.setName(cursor.getString(0));
                mediaFile.setPath(cursor.getString(1));
                mediaFile.setTime(cursor.getString(2));
                favourites.add(mediaFile);
            }
        } finally {
            cursor.close();
        }
        return favourites;
    }

    /**
     * Moves a favourite to the name and path that a rename gave its file.
     */
    public void updateFavouriteFileName(String name, String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_PATH, newPath);
        // Both the name and the primary key move to the new path, so checkFavouriteOrNot finds the
        // file under its new path only.
        database.update(TABLE_FAVOURITES, values, COLUMN_PATH + " = ?", new String[]{oldPath});
    }
}
