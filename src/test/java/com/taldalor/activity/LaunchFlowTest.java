/*
 * Launches the app against the stub server and checks the songs it loaded: the id field carries
 * the category, spaces in URLs become %20, and a category's link entry has its own title and
 * folder.
 */
package com.taldalor.activity;

import com.taldalor.AppTestBase;
import com.taldalor.util.Song;
import com.taldalor.util.SongRegistry;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LaunchFlowTest extends AppTestBase {

    @Test
    public void launchGrantsPermissionsRunsAdFlowAndListsServedSongs() throws Exception {
        launchToMenu();

        // The stub serves four songs, and the registry keeps them in the order listed.
        assertEquals(4, SongRegistry.songs.size());
        Song first = SongRegistry.songs.get(0);
        assertEquals("Morning Light", first.getTitle());
        assertEquals("Pop Hits", first.getId());
        assertEquals("http://localhost:8765/songs/Pop%20Hits/Morning%20Light.wav", first.getUrl());
        // The category's link comes after its relative files, with the title after "=>".
        Song link = SongRegistry.songs.get(2);
        assertEquals("Evening Tune Live", link.getTitle());
        assertEquals("http://localhost:8765/songs/Slow_Songs/Evening%20Tune.wav", link.getUrl());
        assertEquals("Slow Songs", SongRegistry.songs.get(3).getId());
    }
}
