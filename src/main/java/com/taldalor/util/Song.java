/*
 * Holds one song's id, title, URL and source; in PlayerService the source decides whether the URL
 * is streamed or downloaded first.
 */
package com.taldalor.util;

public class Song {

    private String id;
    private String title;
    private String url;
    private SongSource source;

    public Song(String id, String title, String url, SongSource source) {
        this.title = title;
        this.url = url;
        this.source = source;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public SongSource getSource() {
        return source;
    }

    public static enum SongSource {OFFLINE, ONLINE};

    public String getId() {
        return id;
    }
}
