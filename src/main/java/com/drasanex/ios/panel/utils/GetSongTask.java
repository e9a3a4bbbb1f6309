/*
 * On a background thread, queries MediaStore's external audio for rows flagged as music and turns
 * each row into a SongObject. The album-art URI for each song is built from its album id. The
 * whole list then goes to DBManager.INSTANCE.saveAllSong. DBManager.init is called first, before
 * INSTANCE is touched.
 */
package com.drasanex.ios.panel.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.drasanex.ios.panel.databases.DBManager;
import com.drasanex.ios.panel.objects.SongObject;

import java.util.ArrayList;

/**
 * Reads the device's music from MediaStore in the background and saves it as the song list.
 */
public class GetSongTask extends AsyncTask<Void, Void, Void> {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private Context mContext;

    public GetSongTask(Context context) {
        // Only the application context is kept, so the running task doesn't hold the caller's
        // context.
        mContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DBManager.init(mContext);

        // The positional reads in the loop (0 to 7) follow this order; reordering it would shift
        // every field.
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };
        ArrayList<SongObject> songList = new ArrayList<SongObject>();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long albumId = cursor.getLong(4);
                songList.add(new SongObject(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), String.valueOf(albumId), cursor.getString(5),
                        ContentUris.withAppendedId(ALBUM_ART_URI, albumId).toString(),
                        cursor.getString(6), cursor.getLong(7)));
            }
            cursor.close();
        }
        // When the query returns null the loop is skipped, and an empty list is still saved.
        DBManager.INSTANCE.saveAllSong(songList);
        return null;
    }
}
