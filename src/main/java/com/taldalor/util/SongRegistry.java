/*
 * Shares one song list through a static field that stays null until some code assigns it.
 */
package com.taldalor.util;

import java.util.List;

public class SongRegistry {
    public static List<Song> songs;
}
