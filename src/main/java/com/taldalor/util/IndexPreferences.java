/*
 * Records a set of saved song indexes in default shared preferences, one entry per index under the
 * key "index_" plus the index, with the index itself as the value. Presence is tested by reading
 * the entry with 9999 as the default, so any stored value other than 9999 counts as saved. Listing
 * and title lookups walk SongRegistry.songs, which must be set first.
 */
package com.taldalor.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class IndexPreferences {

    private static int EMPTY_INDEX = 9999;

    /**
     * Returns true only when the index was newly stored, and false if it was already there.
     */
    public static boolean saveIndex(int index, Context context) {
        if (!isSaved(index, context)) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putInt("index_" + index, index)
                    .apply();
            return true;
        }
        return false;
    }

    public static boolean removeIndex(int index, Context context) {
        if (isSaved(index, context)) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .remove("index_" + index)
                    .apply();
            return true;
        }
        return false;
    }

    public static boolean isNotSaved(int index, Context context) {
        return !isSaved(index, context);
    }

    public static boolean isSaved(int index, Context context) {
        int i = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getInt("index_" + index, EMPTY_INDEX);
        return i != EMPTY_INDEX;
    }

    /**
     * Checks keys from 0 up to the registry size minus one in ascending order, so saved indexes at
     * or beyond that size are left out.
     */
    public static List<Integer> getSavedIndexes(Context context) {
        List<Integer> savedIndexes = new ArrayList<>();
        int size = SongRegistry.songs.size();
        for (int i = 0; i < size; i++) {
            int index = PreferenceManager.getDefaultSharedPreferences(context).getInt("index_" + i, EMPTY_INDEX);
            if (index != EMPTY_INDEX) {
                savedIndexes.add(index);
            }
        }
        return savedIndexes;
    }

    /**
     * Returns the first index whose title equals songTitle, or 0 when none matches, which cannot
     * be told apart from a match on the first song.
     */
    public static int indexOfSong(String songTitle, Context context) {
        int size = SongRegistry.songs.size();
        for (int i = 0; i < size; i++) {
            String title = SongRegistry.songs.get(i).getTitle();
            if (songTitle.equals(title)) {
                return i;
            }
        }
        return 0;
    }

}
