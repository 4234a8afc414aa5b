/*
 * Turns the saved bookmark indexes into rows of SongRegistry.songs. A tap hands the player an
 * intent for that song's registry index, and the result is expected back instead of the start
 * going through the base class's AdManager path.
 */
package com.taldalor.a;

import com.taldalor.activity.BookmarkActivity;
import com.taldalor.util.IndexPreferences;
import com.taldalor.util.SongRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarked songs. A tap opens the player through BookmarkActivity.openForResult, which
 * calls refresh when the player reports a change.
 */
public class BookmarkAdapter extends CollectionsAdapter {

    /**
     * Parallel to shownSongs after refresh: row n shows
     * SongRegistry.songs.get(savedIndexes.get(n)), so openSong maps a row position back through
     * this list.
     */
    private List<Integer> savedIndexes;

    public BookmarkAdapter(BookmarkActivity activity) {
        super(activity, new ArrayList<>());
        refresh();
    }

    public void refresh() {
        savedIndexes = IndexPreferences.getSavedIndexes(activity);
        shownSongs = new ArrayList<>();
        for (int index : savedIndexes) {
            shownSongs.add(SongRegistry.songs.get(index));
        }
        notifyDataSetChanged();
    }

    @Override
    protected void openSong(int position) {
        ((BookmarkActivity) activity).openForResult(playerIntent(savedIndexes.get(position)));
    }
}
