/*
 * Stores the scanned song list in an SQLite table and reads it back as SongObject values, through
 * a single enum instance. init must run first: it builds the private helper, which creates the
 * table on first open, and every data method then asks that helper for a database handle.
 * saveAllSong replaces the whole table, getAllSong returns every row in cursor order, and getSong
 * walks the same query to pick one row by its index.
 */
package com.drasanex.ios.panel.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drasanex.ios.panel.objects.SongObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public enum  DBManager {
    INSTANCE;

    public static final int DB_VERSION = 1;
    /**
     * Null until init runs, so calling any data method before that throws NullPointerException.
     */
    private DatabaseHelper databaseHelper;

    //song table and its columns
    public static final String TABLE_SONG = "SongTable";
    public static final String SONG_ID = "SONG_ID";
    public static final String SONG_NAME = "SONG_NAME";
    public static final String ARTIST_ID = "ARTIST_ID";
    public static final String SONG_ARTIST = "SONG_ARTIST";
    public static final String ALBUM_ID = "ALBUM_ID";
    public static final String ALBUM_NAME = "ALBUM_NAME";
    public static final String ALBUM_ART_URI = "ALBUM_ART_URI";
    public static final String SONG_PATH = "SONG_PATH";
    public static final String SONG_DURATION = "SONG_DURATION";

    //database file location
    public static String DB_PATH = "";
    public static String DB_NAME = "ZIP.db";


    public void saveAllSong(ArrayList<SongObject> allSongList) {
        //grab the current database
        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
        // Clears every row first, so the list passed in becomes the table's full contents; an
        // empty list leaves the table empty.
        database.delete(TABLE_SONG, null, null);

        for (SongObject item : allSongList) {
            //insert entry into the database

            //create contentValue pair
            ContentValues contentValues = new ContentValues();

            //put information inside contentValues
            contentValues.put(SONG_ID, item.getSongID());
            contentValues.put(SONG_NAME, item.getSongName());
            contentValues.put(ARTIST_ID, item.getArtistID());
            contentValues.put(SONG_ARTIST, item.getSongArtist());
            contentValues.put(ALBUM_ID, item.getAlbumID());
            contentValues.put(ALBUM_NAME, item.getAlbumName());
            contentValues.put(ALBUM_ART_URI, item.getAlbumArtUri());
            contentValues.put(SONG_PATH, item.getPath());
            contentValues.put(SONG_DURATION, item.getDuration());

            // SONG_ID is the primary key, so a second item with the same ID is not stored; insert
            // reports that by returning -1 rather than throwing.
            database.insert(TABLE_SONG, null, contentValues);
        }
    }

    public ArrayList<SongObject> getAllSong() {
        ArrayList<SongObject> songList = new ArrayList<SongObject>();

        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_SONG;

        Cursor cursor = database.rawQuery(selectQuery, null);
        // An empty table skips the loop, so the method returns an empty list, never null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                songList.add(new SongObject(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return songList;
    }

    /**
     * Returns the row at zero-based cursor index position, e.g. 2 gives the third row, or null
     * when position is negative or past the last row.
     */
    public SongObject getSong(int position) {

        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_SONG;

        Cursor cursor = database.rawQuery(selectQuery, null);
        SongObject song = null;
        int i = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                if(i == position) {
                    song = new SongObject(cursor);
                    break;
                } else {
                    i += 1;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return song;
    }

    public static void init(Context context) {
        // Only the first call does work; later calls, even with a different context, keep the
        // existing helper.
        if (DBManager.INSTANCE.databaseHelper == null) {
            //setting up the directory path for the database
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";

            // Create the database directory if it does not exist
            File dbPath = new File(DB_PATH);
            if(!dbPath.exists())
            {
                dbPath.mkdirs();
            }

            //calling the database
            DBManager.INSTANCE.databaseHelper = new DatabaseHelper(context);
            try {
                // getReadableDatabase inside createDataBase forces the file open, which runs
                // onCreate on the first launch; openDataBase then closes that handle and reopens
                // the file read-write.
                DBManager.INSTANCE.databaseHelper.createDataBase();
                DBManager.INSTANCE.databaseHelper.openDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private SQLiteDatabase sqLiteDatabase;

        public DatabaseHelper(Context context) {
            // path plus the DB_NAME
            super(context, DB_PATH + DB_NAME, null, DB_VERSION);
        }

        public void createDataBase() throws IOException {
            getReadableDatabase();
        }

        /**
         * Closing first drops the helper's own handle before a second, separate handle to the same
         * file is stored in sqLiteDatabase.
         */
        public void openDataBase() throws SQLException {
            //close the SQLiteOpenHelper data database
            close();
            //open the sqlite database, specify the location name
            sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        }

        @Override
        public synchronized void close() {
            // Releases the separately opened handle as well as the helper's own.
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
            super.close();
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            try {

                //create the table, if we are creating the table for the first time or initializing it
                String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_SONG +
                        " ("+SONG_ID+ " INTEGER PRIMARY KEY, "+SONG_NAME+" TEXT, "+ARTIST_ID+" TEXT, "+SONG_ARTIST+" TEXT, "
                        +ALBUM_ID+" TEXT, "+ALBUM_NAME+" TEXT, "+ALBUM_ART_URI+" TEXT, "+SONG_PATH+" TEXT, "+SONG_DURATION+" INTEGER)";

                //execute the SQL statement
                sqLiteDatabase.execSQL(createTable);

            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

            // Drop Table
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG);

            // Recreate Table
            onCreate(sqLiteDatabase);
        }

    }
}
