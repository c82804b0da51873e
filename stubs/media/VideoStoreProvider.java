/*
 * Stand-in for the device's media store (MediaStore.Video) in tests and the start: registered for
 * the "media" authority, it answers queries with one row per video file found under root, read
 * anew from the disk each time, and a delete removes the matching files.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

public class VideoStoreProvider extends ContentProvider {

    public static File root;

    private static SQLiteDatabase scan() {
        SQLiteDatabase database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " _size INTEGER, album TEXT, artist TEXT, resolution TEXT)");
        addVideos(database, root);
        return database;
    }

    private static void addVideos(SQLiteDatabase database, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                addVideos(database, file);
            } else if (name.matches("(?i).+\\.(mp4|m4v|mkv|webm|3gp|avi|mov|ts)")) {
                ContentValues row = new ContentValues();
                row.put("_id", file.getPath().hashCode() & 0x7fffffff);
                row.put("_data", file.getPath());
                row.put("_display_name", name);
                row.put("title", name.substring(0, name.lastIndexOf('.')));
                row.put("_size", file.length());
                row.put("album", folder.getName());
                database.insert("video", null, row);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = scan();
        return new CursorWrapper(database.query("video", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                database.close();
            }
        };
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        try (Cursor cursor = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                if (new File(cursor.getString(0)).delete()) {
                    deleted++;
                }
            }
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI in this stub, whereas the real MediaStore returns MIME types.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Always throws in this stub, whereas the real MediaStore accepts inserts.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
