/*
 * Checks the path from the device's media list to the stored song list. FakeMediaStore supplies
 * the rows, GetSongTask reads and saves them, and DBManager's getters are checked for field
 * values, positions and replacement. Both tests run GetSongTask first, so DBManager.init has been
 * called before INSTANCE is used.
 */
package com.drasanex.ios.panel.databases;

import static com.drasanex.ios.panel.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drasanex.ios.panel.FakeMediaStore;
import com.drasanex.ios.panel.objects.SongObject;
import com.drasanex.ios.panel.utils.GetSongTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    @Before
    public void runSongTaskInPlace() {
        // Runs doInBackground on the calling thread inside execute, so the saved list is in place
        // as soon as execute returns and no looper idling is needed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void readDeviceSongs(Object[]... songs) {
        FakeMediaStore.install(songs);
        new GetSongTask(app()).execute();
    }

    @Test
    public void songTaskStoresTheDeviceMusicAndItReadsBack() {
        // Album ids are longs here because the task reads them with getLong; the expected text
        // "31" and the art URI both come from that value.
        readDeviceSongs(new Object[]{11L, "First", "21", "Ann", 31L, "Dawn", "/music/first.mp3", 180000L},
                new Object[]{12L, "Second", "22", "Bob", 32L, "Dusk", "/music/second.mp3", 240000L});

        ArrayList<SongObject> songs = DBManager.INSTANCE.getAllSong();
        assertEquals(2, songs.size());
        SongObject first = songs.get(0);
        assertEquals(11L, first.getSongID());
        assertEquals("First", first.getSongName());
        assertEquals("21", first.getArtistID());
        assertEquals("Ann", first.getSongArtist());
        assertEquals("31", first.getAlbumID());
        assertEquals("Dawn", first.getAlbumName());
        assertEquals("content://media/external/audio/albumart/31", first.getAlbumArtUri());
        assertEquals("/music/first.mp3", first.getPath());
        assertEquals(180000L, first.getDuration());

        // getSong takes a zero-based position in the list: 1 is the second row, while 2 and -1 are
        // out of range and give null.
        assertEquals("Second", DBManager.INSTANCE.getSong(1).getSongName());
        assertNull(DBManager.INSTANCE.getSong(2));
        assertNull(DBManager.INSTANCE.getSong(-1));
    }

    @Test
    public void savingReplacesTheWholeListAndAnEmptyListEmptiesIt() {
        readDeviceSongs(new Object[]{11L, "First", "21", "Ann", 31L, "Dawn", "/music/first.mp3", 180000L});
        SongObject other = new SongObject(40L, "Other", "5", "Cy", "6", "Noon", "art", "/music/other.mp3", 1L);

        // Saving replaces the list the task stored, and the same song passed twice is stored once.
        DBManager.INSTANCE.saveAllSong(new ArrayList<>(Arrays.asList(other, other)));
        ArrayList<SongObject> songs = DBManager.INSTANCE.getAllSong();
        assertEquals(1, songs.size());
        assertEquals("Other", songs.get(0).getSongName());

        DBManager.INSTANCE.saveAllSong(new ArrayList<SongObject>());
        assertTrue(DBManager.INSTANCE.getAllSong().isEmpty());
        // With nothing stored, even position 0 gives null.
        assertNull(DBManager.INSTANCE.getSong(0));
    }
}
