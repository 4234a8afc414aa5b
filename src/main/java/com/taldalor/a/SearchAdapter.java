/*
 * Filters the registry by title text. A filtered row position is not a registry position, so the
 * tapped song's registry index is looked up by its title before the player is opened through the
 * base path.
 */
package com.taldalor.a;

import android.app.Activity;

import com.taldalor.util.IndexPreferences;
import com.taldalor.util.Song;
import com.taldalor.util.SongRegistry;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The songs whose title holds the typed text, ignoring case; all of them before anything is typed.
 * A tap opens the player at the song's position in SongRegistry.songs.
 */
public class SearchAdapter extends CollectionsAdapter {

    public SearchAdapter(Activity activity) {
        super(activity, new ArrayList<>(SongRegistry.songs));
    }

    public void filter(String text) {
        String query = text.toLowerCase(Locale.getDefault());
        shownSongs = new ArrayList<>();
        for (Song song : SongRegistry.songs) {
            // Both sides are lowercased in the same locale, and an empty query is contained in
            // every title, so it keeps all songs. For example, "evening" keeps "Evening Tune Live"
            // and "Evening Tune", in registry order.
            if (song.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                shownSongs.add(song);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void openSong(int position) {
        super.openSong(IndexPreferences.indexOfSong(shownSongs.get(position).getTitle(), activity));
    }
}
