/*
 * Holds one song's nine fields, either passed in directly or read by column name from the current
 * row of a cursor over DBManager's song table. No setter exists, so the values come back out only
 * through the getters.
 */
package com.drasanex.ios.panel.objects;

import android.database.Cursor;

import com.drasanex.ios.panel.databases.DBManager;

/**
 * One song as stored in DBManager's SongTable.
 */
public class SongObject {

    private long songID;
    private String songName;
    /**
     * Artist and album ids are kept as text, while the song id and duration are longs.
     */
    private String artistID;
    private String songArtist;
    private String albumID;
    private String albumName;
    /**
     * A content URI kept as text; GetSongTask builds it from the album id.
     */
    private String albumArtUri;
    private String path;
    /**
     * Copied from MediaStore's duration, which is in milliseconds, so 180000 is three minutes.
     */
    private long duration;

    public SongObject(long songID, String songName, String artistID, String songArtist, String albumID,
                      String albumName, String albumArtUri, String path, long duration) {
        this.songID = songID;
        this.songName = songName;
        this.artistID = artistID;
        this.songArtist = songArtist;
        this.albumID = albumID;
        this.albumName = albumName;
        this.albumArtUri = albumArtUri;
        this.path = path;
        this.duration = duration;
    }

    /**
     * Reads the row the cursor stands on.
     */
    public SongObject(Cursor cursor) {
        // Each column is looked up by name, so the table's column order doesn't matter. A column
        // missing from the cursor makes getColumnIndexOrThrow throw IllegalArgumentException.
        this(cursor.getLong(cursor.getColumnIndexOrThrow(DBManager.SONG_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(DBManager.SONG_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(DBManager.ARTIST_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(DBManager.SONG_ARTIST)),
                cursor.getString(cursor.getColumnIndexOrThrow(DBManager.ALBUM_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(DBManager.ALBUM_NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(DBManager.ALBUM_ART_URI)),
                cursor.getString(cursor.getColumnIndexOrThrow(DBManager.SONG_PATH)),
                cursor.getLong(cursor.getColumnIndexOrThrow(DBManager.SONG_DURATION)));
    }

    public long getSongID() {
        return songID;
    }

    public String getSongName() {
        return songName;
    }

    public String getArtistID() {
        return artistID;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public String getAlbumID() {
        return albumID;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
