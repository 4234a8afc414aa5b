/*
 * Binds songs into rows of the song layout and turns a tap into a player intent that carries the
 * song's registry index as a string. Subclasses swap in their own shownSongs list and override
 * openSong to map a row position to that index. The base shows the registry itself, so row and
 * registry positions match, and the tap reaches the player through AdManager.
 */
package com.taldalor.a;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldanix.clientlib.AdManager;
import com.langsungtembusaman.bestBTSmusicnew.R;
import com.taldalor.activity.PlayerActivity;
import com.taldalor.util.Song;
import com.taldalor.util.SongRegistry;

import java.util.List;

/**
 * Every song of SongRegistry.songs, one row each: the title, and the category as its credit. A
 * tap opens the player at the song's position. The search and bookmark lists build on it.
 */
public class CollectionsAdapter extends RecyclerView.Adapter<CollectionsAdapter.SongHolder> {

    protected Activity activity;
    /**
     * Subclasses replace this list and then call notifyDataSetChanged. The public constructor
     * holds SongRegistry.songs itself rather than a copy, so the registry must already be loaded
     * before the adapter is asked for its count.
     */
    protected List<Song> shownSongs;

    public CollectionsAdapter(Activity activity) {
        this(activity, SongRegistry.songs);
    }

    protected CollectionsAdapter(Activity activity, List<Song> shownSongs) {
        this.activity = activity;
        this.shownSongs = shownSongs;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent to get its layout params but not attached, because
        // RecyclerView attaches rows itself.
        View row = LayoutInflater.from(activity).inflate(R.layout.row_song, parent, false);
        return new SongHolder(row);
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        Song song = shownSongs.get(position);
        holder.titleView.setText(song.getTitle());
        holder.creditView.setText(song.getId());
        // The position is read at tap time rather than bind time, so a row that has moved since
        // binding still opens the song now shown there.
        holder.itemView.setOnClickListener(view -> openSong(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return shownSongs.size();
    }

    /**
     * The position is that of the shown row; this list shows SongRegistry.songs in order.
     */
    protected void openSong(int position) {
        AdManager.showInterstitialThenStart("openplayer", activity, playerIntent(position), false);
    }

    /**
     * PlayerActivity reads "index" as a decimal string.
     */
    protected Intent playerIntent(int index) {
        return new Intent(activity, PlayerActivity.class).putExtra("index", String.valueOf(index));
    }

    static class SongHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView creditView;

        SongHolder(View row) {
            super(row);
            titleView = (TextView) row.findViewById(R.id.txtTitle);
            creditView = (TextView) row.findViewById(R.id.txtCredit);
        }
    }
}
