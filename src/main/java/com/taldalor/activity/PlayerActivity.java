/*
 * Plays a song from the shared SongRegistry list through PlayerService and mirrors the service's
 * state on screen. onCreate reads the chosen position from the "index" extra, stores it under
 * "indexpreference" and writes the whole song list as JSON under "datapreference" in the default
 * SharedPreferences, then binds and starts the service. Once connected, the activity registers
 * itself as the PlayerListener, and the service's callbacks drive the title, seek bar, time labels
 * and play/pause icon. Repeat and shuffle modes live only in preferences, which their buttons
 * cycle and redraw. Bookmarks are stored per position through IndexPreferences, and back returns a
 * true "result" extra so BookmarkActivity refreshes.
 */
package com.taldalor.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanix.clientlib.AdManager;
import com.google.gson.Gson;
import com.langsungtembusaman.bestBTSmusicnew.R;
import com.taldalor.util.IndexPreferences;
import com.taldalor.util.SongRegistry;
import com.taldalor.util.Song;
import com.taldalor.service.PlayerService;
import com.taldalor.visualizer.Wave;

public class PlayerActivity extends AppCompatActivity implements PlayerService.PlayerListener {

    /**
     * Position in SongRegistry.songs of the song on screen. It is set from the intent, moved by
     * onSongPrepared when the service changes track, and used as the bookmark key.
     */
    int currentIndex;

    private TextView titleView;
    private TextView creditView;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar seekBar;
    private ImageView playPauseButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView repeatButton;
    private ImageView shuffleButton;
    /**
     * Assigned in onCreate after the service is bound rather than in bindViews, and stays null
     * until then.
     */
    ImageView bookmarkButton;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; the click and seek
     * handlers check it and show a loading toast when it is null.
     */
    private PlayerService service;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The binder is cast to PlayerService.PlayerBinder to reach the service object, and
            // registering this activity as listener is what lets the service's callbacks reach the
            // views.
            PlayerService.PlayerBinder pBinder = (PlayerService.PlayerBinder) binder;
            service = pBinder.getService();
            service.setPlayerListener(PlayerActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AdManager.showRatePrompt(this);
        bindViews();
        setListeners();
        // Every launch must carry "index" as a decimal string, because it is parsed before the
        // "bot" check and Integer.parseInt throws on null or non-numeric text.
        currentIndex = Integer.parseInt(getIntent().getStringExtra("index"));
        if (getIntent().getStringExtra("bot") == null) {
            loadAds();
        } else if (getIntent().getStringExtra("index") != null) {
            currentIndex = Integer.parseInt(getIntent().getStringExtra("index"));
        }
        // Both the position and the song list are written before the service is bound, and neither
        // the bind nor loadCurrentSong passes the position itself.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("indexpreference", currentIndex).apply();
        saveSongList();
        if (service != null) {
            service.loadCurrentSong();
        } else {
            // Binds through the application context so the binding is not tied to this activity,
            // and also starts the service so it stays started once the activity unbinds.
            Intent serviceIntent = new Intent(this, PlayerService.class);
            getApplicationContext().bindService(
                    serviceIntent,
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
            );
            getApplicationContext().startService(serviceIntent);
        }

        bookmarkButton = (ImageView) findViewById(R.id.btnB);
        // The icon reflects whether the starting position is already bookmarked.
        setBookmarkIcon();

        bookmarkButton.setOnClickListener(view -> onBookmark(view));

    }

    /**
     * Toggles the current position in IndexPreferences and swaps the icon to match; both branches
     * key on currentIndex, so the icon follows whatever song onSongPrepared last matched.
     */
    private void onBookmark(View v) {
        if (IndexPreferences.isSaved(currentIndex, this)) {
            bookmarkButton.setImageResource(R.drawable.b_off);
            IndexPreferences.removeIndex(currentIndex, this);
            Toast.makeText(this, "Removed from bookmark list", Toast.LENGTH_SHORT).show();
        } else {
            bookmarkButton.setImageResource(R.drawable.b_on);
            IndexPreferences.saveIndex(currentIndex, this);
            Toast.makeText(this, "Added to bookmark list", Toast.LENGTH_SHORT).show();
        }
    }

    private void setBookmarkIcon() {
        if (IndexPreferences.isSaved(currentIndex, this)) {
            bookmarkButton.setImageResource(R.drawable.b_on);
        } else {
            bookmarkButton.setImageResource(R.drawable.b_off);
        }
    }

    private void loadAds() {
        LinearLayout adsContainer = (LinearLayout) findViewById(R.id.wadahAdsPlayer);
        AdManager.showBanner(this, adsContainer, "medium", R.mipmap.ic_launcher);
    }

    /**
     * Serialises all of SongRegistry.songs to JSON with Gson; apply() updates the in-memory
     * preferences at once and writes to disk later.
     */
    private void saveSongList() {
        String response = new Gson().toJson(SongRegistry.songs);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("datapreference", response).apply();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.txtJudulPlayer);
        creditView = (TextView) findViewById(R.id.txtCreditPlayer);
        // DejaVu Sans is loaded from the app's assets and applied to the title and credit lines.
        Typeface dejaVuSans = Typeface.createFromAsset(getAssets(),"font/DejaVuSans.ttf");
        titleView.setTypeface(dejaVuSans);
        creditView.setTypeface(dejaVuSans);
        currentTimeView = (TextView) findViewById(R.id.txtCurrent);
        durationView = (TextView) findViewById(R.id.txtDuration);
        seekBar = (SeekBar) findViewById(R.id.seekbarPlayer);
        playPauseButton = (ImageView) findViewById(R.id.btnPlayPause);
        prevButton = (ImageView) findViewById(R.id.btnPrev);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        repeatButton = (ImageView) findViewById(R.id.btnRepeat);
        shuffleButton = (ImageView) findViewById(R.id.btnSuffle);
        // Called with false, these only paint the repeat and shuffle icons from the stored modes,
        // and nothing is written.
        cycleRepeatMode(false);
        toggleShuffle(false);
    }

    /**
     * Three modes are stored as strings under "loopingpreference", defaulting to "multilooping".
     * Each case first paints the icon for the stored mode; with cycle true it advances one step
     * (multilooping to singlelooping to nolooping and back to multilooping), saves the new mode,
     * repaints the icon and shows a toast. A stored string that matches no case leaves the icon
     * untouched.
     */
    private void cycleRepeatMode(boolean cycle) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String state = sp.getString("loopingpreference", "multilooping");
        switch (state) {
            case "multilooping":
                repeatButton.setImageResource(R.drawable.i_repeat_on);
                if (cycle) {
                    sp.edit().putString("loopingpreference", "singlelooping").apply();
                    repeatButton.setImageResource(R.drawable.i_repeat_on_single);
                    Toast.makeText(this, "Repeating current audio", Toast.LENGTH_SHORT).show();
                }
                break;
            case "singlelooping":
                repeatButton.setImageResource(R.drawable.i_repeat_on_single);
                if (cycle) {
                    sp.edit().putString("loopingpreference", "nolooping").apply();
                    repeatButton.setImageResource(R.drawable.i_repeat_off);
                    Toast.makeText(this, "Repeat is disable", Toast.LENGTH_SHORT).show();
                }
                break;
            case "nolooping":
                repeatButton.setImageResource(R.drawable.i_repeat_off);
                if (cycle) {
                    sp.edit().putString("loopingpreference", "multilooping").apply();
                    repeatButton.setImageResource(R.drawable.i_repeat_on);
                    Toast.makeText(this, "Repeating all audio", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Two states are stored under "sufflepreference", defaulting to "suffleon"; with toggle true
     * the state flips and is saved, with false the icon is only painted.
     */
    private void toggleShuffle(boolean toggle) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String state  = sp.getString("sufflepreference", "suffleon");
        switch (state) {
            case "suffleon":
                shuffleButton.setImageResource(R.drawable.i_suffle_on);
                if (toggle) {
                    sp.edit().putString("sufflepreference", "suffleoff").apply();
                    shuffleButton.setImageResource(R.drawable.i_suffle_off);
                    Toast.makeText(this, "Shuffle turned off", Toast.LENGTH_SHORT).show();
                }
                break;
            case "suffleoff":
                shuffleButton.setImageResource(R.drawable.i_suffle_off);
                if (toggle) {
                    sp.edit().putString("sufflepreference", "suffleon").apply();
                    shuffleButton.setImageResource(R.drawable.i_suffle_on);
                    Toast.makeText(this, "Shuffle is on", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void setListeners() {
        prevButton.setOnClickListener(view -> onPrevClick(view));
        nextButton.setOnClickListener(view -> onNextClick(view));
        playPauseButton.setOnClickListener(view -> onPlayPauseClick(view));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; progress set from onProgress arrives with fromUser
                // false and is ignored here.
                if (fromUser) {
                    if (service != null) {
                        currentTimeView.setText(service.formatTime(progress));
                        // The max is the song duration set in onSongPrepared, so progress uses the
                        // same unit. For example, max 200000 and progress 50000 give
                        // 50000*100/200000 = 25 percent. Integer division truncates, so seeks land
                        // on whole percents.
                        int percentage = progress * 100 / seekBar.getMax();
                        service.seekToPercent(percentage);
                    } else {
                        Toast.makeText(PlayerActivity.this, "Player still loading, or failed to be started", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused for the drag, and onStopTrackingTouch calls play whatever the
                // earlier state was, so a song paused before the drag plays after it.
                if (service != null) {
                    service.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (service != null) {
                    service.play();
                }
            }
        });
        repeatButton.setOnClickListener(view -> onRepeatClick(view));
        shuffleButton.setOnClickListener(view -> onShuffleClick(view));
    }

    private void onNextClick(View v) {
        if (service != null) {
            // The track changes only when AdManager invokes the playNext callback it is given; the
            // null check above is done before the interstitial is shown.
            AdManager.showInterstitial("openprev", this,
                    () -> playNext());
        } else {
            Toast.makeText(this, "Player still loading, or failed to be started", Toast.LENGTH_SHORT).show();
        }
    }

    private void playNext() {
        service.next();
    }

    private void onPrevClick(View v) {
        if (service != null) {
            AdManager.showInterstitial("opennext", this,
                    () -> playPrevious());
        } else {
            Toast.makeText(this, "Player still loading, or failed to be started", Toast.LENGTH_SHORT).show();
        }
    }

    private void playPrevious() {
        service.previous();
    }

    private void onPlayPauseClick(View v) {
        if (service != null) {
            // The icon is not changed here; it follows the service's onPaused and onPlayed
            // callbacks.
            service.togglePlayPause();
        } else {
            Toast.makeText(this, "Player still loading, or failed to be started", Toast.LENGTH_SHORT).show();
        }
    }

    private void onRepeatClick(View v) {
        cycleRepeatMode(true);
    }

    private void onShuffleClick(View v) {
        toggleShuffle(true);
    }

    /**
     * Fills the title, the id line and the seek bar maximum from the prepared song, attaches the
     * Wave view to the player's audio session, then finds the song's position by URL so the
     * bookmark icon matches the song the service actually loaded.
     */
    @Override
    public void onSongPrepared(Song song, MediaPlayer mp) {
        titleView.setText(song.getTitle());
        creditView.setText(song.getId());
        seekBar.setMax(mp.getDuration());
        try {
            Wave waveform = (Wave) findViewById(R.id.blast);
            int audioSessionId = mp.getAudioSessionId();

            // A session id of -1 is skipped, and the surrounding try also absorbs a missing or
            // differently typed view.
            if (audioSessionId != -1) {
                waveform.setAudioSessionId(audioSessionId);
            }
        } catch (Exception e) {
            // ignore
        }
        // Linear scan by URL that does not stop at the first hit, so with duplicate URLs the last
        // match wins; if nothing matches, currentIndex keeps its old value.
        for (int i = 0; i < SongRegistry.songs.size(); i++) {
            if (song.getUrl().equals(SongRegistry.songs.get(i).getUrl())) {
                currentIndex = i;
                setBookmarkIcon();
            }
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onSongCompleted() {
        playPauseButton.setImageResource(R.drawable.id_play);
    }

    @Override
    public void onBuffering(int progress) {
        // The service's buffering value is shown unchanged as the seek bar's secondary progress.
        seekBar.setSecondaryProgress(progress);
    }

    @Override
    public void onPaused() {
        playPauseButton.setImageResource(R.drawable.id_play);
    }

    @Override
    public void onPlayed() {
        playPauseButton.setImageResource(R.drawable.id_pause);
    }

    @Override
    public void onNext() {
        // Each track change may bring up the rate prompt, and the icon shows play until onPlayed
        // switches it to pause.
        AdManager.showRatePrompt(this);
        playPauseButton.setImageResource(R.drawable.id_play);
    }

    @Override
    public void onPrevious() {
        AdManager.showRatePrompt(this);
        playPauseButton.setImageResource(R.drawable.id_play);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onLoading() {
        // Resets the icon and labels to a zero state until onProgress reports real values.
        playPauseButton.setImageResource(R.drawable.ic_loading);
        currentTimeView.setText("00:00");
        durationView.setText("00:00");
        seekBar.setProgress(0);
    }

    @Override
    public void onProgress(String currentTime, String duration, int progress) {
        currentTimeView.setText(currentTime);
        durationView.setText(duration);
        // Progress from the service moves the bar with fromUser false, so it does not trigger a
        // seek.
        seekBar.setProgress(progress);
    }

    /**
     * Lets the service go: it plays on, started, with no screen to call.
     */
    @Override
    protected void onDestroy() {
        if (service != null) {
            service.setPlayerListener(null);
        }
        // Unbinds on the application context, matching the context bindService used in onCreate.
        getApplicationContext().unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Returns result code 3 with "result" true. BookmarkActivity checks only its request code
        // and this extra, so it refreshes after any return from here. The result is set before
        // control passes to AdManager.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", true);
        setResult(3, resultIntent);
        AdManager.showInterstitialThenStart("back", this, null, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow takes the same path as the back key, including the result.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
