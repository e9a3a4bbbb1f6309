/*
 * Answers MediaStore audio queries in Robolectric tests from arrays given to install, which
 * registers it under the MediaStore authority. The query answers only the external audio URI. It
 * ignores selection and sort order and returns rows in the order the songs were passed. The write
 * methods change nothing.
 */
package com.drasanex.ios.panel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's media provider, which the Robolectric host lacks: a few songs, the columns asked
 * for, in order.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Each inner array has eight values in the fixed column order used by query.
     */
    private final Object[][] songs;

    private FakeMediaStore(Object[][] songs) {
        this.songs = songs;
    }

    /** Each song: _id, title, artist_id, artist, album_id, album, _data, duration. */
    public static void install(Object[]... songs) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FakeMediaStore(songs));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any other URI, including the album-art one, gets null.
        if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) return null;
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        // The cursor's columns follow the caller's projection, not the fixed order, so a caller
        // may ask for any subset in any order.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] song : songs) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                // Maps each projected column to its slot in the song array. A column outside the
                // eight gives index -1, and the array read throws. GetSongTask's projection
                // matches the fixed order, so slot i fills column i.
                row.add(song[java.util.Arrays.asList(columns).indexOf(column)]);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Reports a successful start to the resolver.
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
