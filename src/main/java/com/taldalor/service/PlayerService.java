/*
 * Plays a list of songs in the background with MediaPlayer. It is controlled by bound clients
 * through PlayerBinder and by notification buttons that send broadcasts to receivers registered in
 * onCreate. onStartCommand restores the list from a JSON string and the current index from default
 * shared preferences. loadCurrentSong then either streams the song's URL or downloads its bytes
 * into a cache file, and prepareAsync leads to onPrepared, which starts playback. The index lives
 * both in currentIndex and in the "indexpreference" entry, and loadCurrentSong rereads that entry,
 * so every caller writes it first; on completion the loop and shuffle preferences choose what
 * plays next.
 */
package com.taldalor.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.weldanix.clientlib.network.task.DownloadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.langsungtembusaman.bestBTSmusicnew.R;
import com.taldalor.util.Song;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

public class PlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * Set only in onStartCommand, from the JSON stored under "datapreference"; the index-based
     * methods read from it afterwards.
     */
    private List<Song> songs;
    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private PowerManager.WakeLock wakeLock;
    /**
     * Each action string both registers a receiver and builds the matching notification button
     * intent, so a notification tap reaches its receiver only because the same field feeds both
     * places.
     */
    private String playPauseAction = "broadcasplaypause";
    private String nextAction = "broadcastnext";
    private String deleteAction = "broadcastdelete";

    /**
     * -1 means no song is selected; otherwise it is an index into songs, kept in step with the
     * "indexpreference" entry.
     */
    private int currentIndex = -1;
    private final IBinder binder = new PlayerBinder();

    private NotificationController.NotificationInfo notificationInfo =
            new NotificationController.NotificationInfo("cid", "Music Player", "This is notification that music is playing at the background service");
    NotificationController notificationController;
    private int notificationId = 1;

    /**
     * Handles the notification's play/pause button by toggling, which also redraws the
     * notification with the matching icon.
     */
    private BroadcastReceiver playPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            togglePlayPause();
        }
    };

    private BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            next();
        }
    };

    /**
     * Handles the notification's close button by removing the notification and pausing, without
     * stopping the service.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (notificationController != null) {
                notificationController.cancel(notificationId);
            }
            if (mediaPlayer != null) {
                // Pauses the player directly instead of calling pause(), because pause() ends in
                // updateNotification and would show the notification that was just cancelled.
                mediaPlayer.pause();
            }
            if (listener != null) {
                listener.onPaused();
            }
        }
    };

    /**
     * Prepares the player, starts the once-a-second progress loop and registers the notification
     * receivers before any start command arrives; a partial wake lock is then held with no timeout
     * until onDestroy releases it.
     */
    @Override
    @SuppressLint("WakelockTimeout")
    public void onCreate() {
        super.onCreate();
        setupMediaPlayer();
        startProgressUpdates();
        registerReceivers();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        assert powerManager != null;
        wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "ddi:wakelockids"
        );
        wakeLock.acquire();
    }

    private void registerReceivers() {
        registerReceiver(playPauseReceiver, new IntentFilter(playPauseAction));
        registerReceiver(nextReceiver, new IntentFilter(nextAction));
        registerReceiver(deleteReceiver, new IntentFilter(deleteAction));
    }

    private void unregisterReceivers() {
        unregisterReceiver(playPauseReceiver);
        unregisterReceiver(nextReceiver);
        unregisterReceiver(deleteReceiver);
    }

    /**
     * Creates the single MediaPlayer once and routes its completion, prepared and buffering events
     * to this service; the wake mode keeps the CPU running while audio plays with the screen off.
     */
    private void setupMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
    }

    /**
     * Streams from a URL: stopping and then resetting returns the player to its idle state, which
     * setDataSource requires, and prepareAsync returns at once so playback starts later in
     * onPrepared.
     */
    private void playUrl(String url) {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be set ends the whole service rather than skipping to another
            // song.
            stopSelf();
            return;
        }
        mediaPlayer.prepareAsync();
    }

    /**
     * Fetches the whole file through DownloadTask and hands the bytes to playBytes from its
     * listener, so nothing plays until the download finishes.
     */
    private void downloadAndPlay(String url) {
        DownloadTask downloader = new DownloadTask(this);
        downloader.setListener((bytes) -> {
            playBytes(bytes);
        });
        downloader.execute(url);
    }

    /**
     * Plays downloaded bytes by writing them to a temporary file in the cache directory and giving
     * the player that file's descriptor; each call creates a new file.
     */
    private void playBytes(byte[] bytes) {
        try {
            File tempFile = File.createTempFile("temp", "mp3", getCacheDir());
            tempFile.deleteOnExit();
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            fileOutputStream.write(bytes);
            fileOutputStream.close();
            FileInputStream fileInputStream = new FileInputStream(tempFile);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileInputStream.getFD());
            // Closing the stream right after setDataSource does not cut off playback, since the
            // player keeps its own reference to the descriptor.
            fileInputStream.close();
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Reloads the song list and current index from preferences on every start, so both entries
     * must be written before the service is started for a song to play.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String songsJson = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("datapreference", null);
        Type listOfSongs = new TypeToken<List<Song>>(){}.getType();
        songs = new Gson().fromJson(songsJson, listOfSongs);
        currentIndex = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("indexpreference", -1);
        //Jika pengguna memutar lagu sebelumnya, Referensi lagu yang diputar terakhir dan posisi index akan diterima.
        //maka akan dilakukan pemuatan lagu, jika tidak maka akan menyelesaikan proses (terminate)
        if (currentIndex >= 0 && currentIndex <= songs.size() - 1) {
            loadCurrentSong();
            updateNotification(PlaybackState.LOADING, songs.get(currentIndex));
        } else {
            stopSelf();
            //Mengakhiri eksekusi service
        }
        // Not sticky: if the system kills the service, it is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Tears down in a fixed order: notification, player, then the listener (told through
     * onRelease), then the wake lock and receivers, and finally the progress loop.
     */
    @Override
    public void onDestroy() {
        if (notificationController != null) {
            notificationController.cancel(notificationId);
            notificationController = null;
        }
        if(mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(listener != null){
            listener.onRelease();
            listener = null;
        }
        // The wake lock and the receivers are both set up in onCreate, so a second onDestroy, after
        // onTaskRemoved, releases neither again.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
            unregisterReceivers();
        }
        // Without this, the Handler would keep reposting updateProgress after the service is gone.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the whole notification each time from the normal_notification layout: the title, a
     * button icon chosen by state (pause icon while playing, play icon while paused, loading icon
     * otherwise) and three buttons that broadcast this service's actions.
     */
    private void updateNotification(PlaybackState state, Song song) {
        RemoteViews notificationViews = new RemoteViews(getPackageName(), R.layout.normal_notification);
        notificationViews.setTextViewText(R.id.txtJudulMusik, song.getTitle());
        if (state == PlaybackState.PLAY) {
            notificationViews.setImageViewResource(R.id.btnPlayPause, R.drawable.ic_action_pause);
        } else if (state == PlaybackState.PAUSE){
            notificationViews.setImageViewResource(R.id.btnPlayPause, R.drawable.ic_action_play);
        } else {
            notificationViews.setImageViewResource(R.id.btnPlayPause, R.drawable.ic_loading);
        }
        Intent delete = new Intent(deleteAction);
        Intent next = new Intent(nextAction);
        Intent playPause = new Intent(playPauseAction);

        // All three use request code 0 yet stay separate PendingIntents because their actions
        // differ; FLAG_UPDATE_CURRENT reuses an existing one instead of creating another.
        notificationViews.setOnClickPendingIntent(
                R.id.btnDelete,
                PendingIntent.getBroadcast(getApplicationContext(), 0, delete, PendingIntent.FLAG_UPDATE_CURRENT)
        );
        notificationViews.setOnClickPendingIntent(
                R.id.btnNext,
                PendingIntent.getBroadcast(getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT)
        );
        notificationViews.setOnClickPendingIntent(
                R.id.btnPlayPause,
                PendingIntent.getBroadcast(getApplicationContext(), 0, playPause, PendingIntent.FLAG_UPDATE_CURRENT)
        );
        // The controller is created on first use and dropped in onDestroy, so a later update
        // builds a fresh one.
        if (notificationController == null) {
            notificationController = new NotificationController(this, notificationInfo);
        }
        notificationController.show(new NotificationController.NotificationUpdate(notificationId, notificationViews));
    }

    /**
     * Removing the app's task stops playback at once by running the full teardown; the system may
     * still call onDestroy afterwards.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onDestroy();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Converts the buffered percentage into milliseconds of the track, e.g. 50 percent of a 200000
     * ms song gives 100000.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (listener != null && this.mediaPlayer != null) {
            int dur = percent * this.mediaPlayer.getDuration() / 100;
            listener.onBuffering(dur);
        }
    }

    /**
     * Handles the end of a track according to the looping preference, which defaults to
     * multilooping, and within that to shuffle on.
     */
    @Override
    public void onCompletion(MediaPlayer media) {
        // Acts only when the playhead is within one second of the end, e.g. 500 ms left of 180000;
        // a completion reported with more time left is ignored.
        if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000) {
            if (listener != null) listener.onSongCompleted();
            String setting = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("loopingpreference", "multilooping");
            //feature--> loop, singleloop, noloop
            //SingleLoop --> ulangi lagu, MultiLoop --> Lompat lagu lain, No Loop --> Setel posisi lagu = 0 (pause)
            switch (setting) {
                case "singlelooping":
                    loadCurrentSong();
                    break;
                case "multilooping":
                    String shuffle = PreferenceManager.getDefaultSharedPreferences(this)
                            .getString("sufflepreference", "suffleon");
                    // Shuffle picks any index from 0 to size minus one, which can be the song that
                    // just finished.
                    if (shuffle.equals("suffleon")) {
                        Random random = new Random();
                        // The random index is written to preferences because loadCurrentSong reads
                        // the index from there rather than from currentIndex.
                        PreferenceManager.getDefaultSharedPreferences(this)
                                .edit()
                                .putInt("indexpreference", random.nextInt(songs.size()))
                                .apply();
                        loadCurrentSong();
                    } else {
                        next();
                    }
                    break;
                case "nolooping":
                    // No looping rewinds to the start and pauses, then sends one progress update
                    // so the UI shows 00:00, since the periodic loop skips updates for a paused
                    // player.
                    mediaPlayer.seekTo(0);
                    pause();
                    if (listener != null) {
                        listener.onProgress(formatTime(mediaPlayer.getCurrentPosition()),
                                formatTime(mediaPlayer.getDuration()), mediaPlayer.getCurrentPosition());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Marks the player ready before play(), since play() refuses to start while prepared is false;
     * a freshly prepared song starts immediately.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (listener != null) {
            listener.onSongPrepared(songs.get(currentIndex), mediaPlayer);
        }
        prepared = true;
        play();
    }

    public void play() {
        // The isPlaying guard keeps repeated calls from firing the listener or redrawing the
        // notification twice; prepared keeps a loading song from being started.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            if (listener != null) listener.onPlayed();
            mediaPlayer.start();
            updateNotification(PlaybackState.PLAY, songs.get(currentIndex));
        }
    }

    /**
     * Only a playing player is paused, so the listener and the notification change only on a real
     * state change.
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (listener != null) listener.onPaused();
            mediaPlayer.pause();
            updateNotification(PlaybackState.PAUSE, songs.get(currentIndex));
        }
    }

    /**
     * Moves forward with wrap-around, e.g. with four songs index 3 goes to 0.
     */
    public void next() {
        if (currentIndex < songs.size() - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }
        if (listener != null) listener.onNext();
        if (mediaPlayer != null) mediaPlayer.seekTo(0);
        // The new index must reach preferences before loadCurrentSong, which reloads it from
        // there.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt("indexpreference", currentIndex)
                .apply();
        loadCurrentSong();
    }

    /**
     * Moves back with wrap-around, e.g. with four songs index 0 goes to 3.
     */
    public void previous() {
        if (currentIndex > 0) {
            currentIndex--;
        } else {
            currentIndex = songs.size() - 1;
        }
        if (listener != null) listener.onPrevious();
        if (mediaPlayer != null) mediaPlayer.seekTo(0);
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt("indexpreference", currentIndex)
                .apply();
        loadCurrentSong();
    }

    /**
     * While a song is loading, play() does nothing, so the button has no effect until onPrepared.
     */
    public void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pause();
            } else {
                play();
            }
        }
    }

    /**
     * Loads the song at the saved index. prepared is cleared first so play() and the progress loop
     * wait for the new source, and an index of -1 or past the end of the list stops the service.
     */
    public void loadCurrentSong() {
        prepared = false;
        currentIndex = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("indexpreference", -1);
        if (currentIndex != -1 && currentIndex <= songs.size() - 1) {
            if (listener != null) listener.onLoading();
            Song song = songs.get(currentIndex);
            updateNotification(PlaybackState.LOADING, song);
            // Songs marked OFFLINE are downloaded in full and played from a cache file; others are
            // streamed from their URL.
            if (song.getSource() == Song.SongSource.OFFLINE) {
                downloadAndPlay(song.getUrl());
            } else {
                playUrl(song.getUrl());
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Maps a 0 to 100 seek bar value to milliseconds, e.g. 25 on a 240000 ms track seeks to 60000.
     */
    public void seekToPercent(int percent) {
        if (mediaPlayer != null) {
            int position = percent * mediaPlayer.getDuration() / 100;
            mediaPlayer.seekTo(position);
        }
    }

    //Progressbar controller
    public String formatTime(int milliseconds) {
        // Formats as mm:ss and adds an unpadded hour prefix only from one hour up: 65000 gives
        // 01:05 and 3725000 gives 1:02:05.
        long seconds = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / (1000 * 60)) % 60;
        long hours = milliseconds / (1000 * 60 * 60);

        String timeString = "";
        timeString += seconds < 10 ? "0" + seconds : seconds;
        timeString = (minutes < 10 ? "0" + minutes : minutes) + ":" + timeString;

        if (hours > 0) {
            timeString = hours + ":" + timeString;
        }
        return timeString;
    }

    /**
     * Replaced with a new method reference on each cycle; onDestroy removes whichever one is
     * pending.
     */
    Runnable progressRunnable;
    private final Handler handler = new Handler();
    /**
     * True only between onPrepared and the next loadCurrentSong.
     */
    private boolean prepared = false;

    /**
     * Schedules one updateProgress a second from now; updateProgress calls back here, which makes
     * a loop that runs until onDestroy removes it.
     */
    private void startProgressUpdates() {
        progressRunnable = this::updateProgress;
        handler.postDelayed(progressRunnable, 1000);
    }

    /**
     * Reports progress only while a prepared song is actually playing, but reschedules itself in
     * every case.
     */
    private void updateProgress() {
        if (mediaPlayer != null && prepared) {
            if (mediaPlayer.isPlaying()) {
                if (listener != null) {
                    listener.onProgress(formatTime(mediaPlayer.getCurrentPosition()),
                            formatTime(mediaPlayer.getDuration()), mediaPlayer.getCurrentPosition());
                }
            }
        }
        startProgressUpdates();
    }

    //Public interfaces
    public interface PlayerListener {
        /**
         * Gives the listener the song and the prepared player before playback starts.
         */
        void onSongPrepared(Song song, MediaPlayer mediaPlayer);
        /**
         * Receives elapsed and total time as formatTime strings, plus the raw position in
         * milliseconds.
         */
        void onProgress(String elapsedTime, String musicLength, int progress);
        /**
         * Receives the buffered amount in milliseconds, not as a percentage.
         */
        void onBuffering(int milis);
        void onSongCompleted();
        void onPaused();
        //dipanggil untuk play
        void onPlayed();
        void onNext();
        void onPrevious();
        //dipanggil sebelum play
        void onLoading();
        void onRelease();
    }

    /**
     * Chooses the play/pause button icon in updateNotification.
     */
    private enum PlaybackState {PLAY, PAUSE, LOADING}

    /**
     * Returned from onBind so that a client in the same process can get the service instance and
     * call its public methods directly.
     */
    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

}
