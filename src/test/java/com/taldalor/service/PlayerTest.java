/*
 * Exercises PlayerActivity and PlayerService together, with the service run by hand. Each test
 * builds the service and registers its binder for the activity's bind. It then opens the activity
 * with a song index and passes on the start the activity requested. Playback time is the main
 * looper's clock, advanced by play, against ShadowMediaPlayer sources that last 5 s. Private
 * state, such as the MediaPlayer and the Visualizer, is read by reflection.
 */
package com.taldalor.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.langsungtembusaman.bestBTSmusicnew.R;
import com.taldalor.AppTestBase;
import com.taldalor.activity.PlayerActivity;
import com.taldalor.util.IndexPreferences;
import com.taldalor.util.Song;
import com.taldalor.util.SongRegistry;
import com.taldalor.visualizer.Wave;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestBase {

    private static final String BASE = "http://localhost:8765/songs/";
    private Application app;
    private ActivityController<PlayerActivity> screen;
    private PlayerActivity player;
    private ServiceController<PlayerService> system;
    private PlayerService service;

    @Before
    public void launchedApp() {
        app = RuntimeEnvironment.getApplication();
        // The two flags are set and a three-song registry is built here, so the player opens
        // without the splash or its network load.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("clientlibcoreinit", true).putBoolean("startappinit", true).apply();
        SongRegistry.songs = new ArrayList<>();
        SongRegistry.songs.add(new Song("Pop Hits", "Morning Light", BASE + "Pop%20Hits/Morning%20Light.wav", Song.SongSource.ONLINE));
        SongRegistry.songs.add(new Song("Pop Hits", "City Run", BASE + "Pop%20Hits/City%20Run.wav", Song.SongSource.ONLINE));
        SongRegistry.songs.add(new Song("Slow Songs", "Evening Tune", BASE + "Slow_Songs/Evening%20Tune.wav", Song.SongSource.ONLINE));
        // The device's media: every source plays 5 s and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /**
     * Opens the player as a list does, playing the system: it binds and starts PlayerService.
     */
    private void open(int index) {
        // The service is created first and its binder registered, so the activity's bindService
        // during setup connects to this instance.
        system = Robolectric.buildService(PlayerService.class).create();
        service = system.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
        screen = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("index", String.valueOf(index))).setup();
        player = screen.get();
        // Idling delivers the bind connection before the start is passed on.
        idle();
        // Robolectric records started services without running them, so the start intent the
        // activity issued is passed to onStartCommand by hand.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private MediaPlayer media() throws Exception {
        Field field = PlayerService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        // A private field of PlayerService, read by reflection; it reads null once the service has
        // released the player.
        return (MediaPlayer) field.get(service);
    }

    /**
     * The notification's content as the system shows it.
     */
    private View notification() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // Applying the RemoteViews inflates real views from them, so their texts and drawables can
        // be read like the screen's.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private String notificationTitle() {
        return ((TextView) notification().findViewById(R.id.txtJudulMusik)).getText().toString();
    }

    private int notificationIcon() {
        return shadowOf(((ImageView) notification().findViewById(R.id.btnPlayPause)).getDrawable()).getCreatedFromResId();
    }

    private static void play(long millis) {
        // Advances the main looper's clock, running everything scheduled in that span, including
        // the shadow player's progress and completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void openingASongStoresTheListBindsTheServiceAndPlaysWithProgress() throws Exception {
        open(1);
        // Opening stores the index, and the data preference holds the list as JSON containing each
        // song's title.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("indexpreference", -1));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("datapreference", "").contains("\"title\":\"City Run\""));
        assertEquals(R.drawable.ic_loading, icon(R.id.btnPlayPause));
        player.findViewById(R.id.btnPlayPause).performClick();
        assertEquals("no start while loading", R.drawable.ic_loading, icon(R.id.btnPlayPause));

        play(3000);
        assertEquals("City Run", text(R.id.txtJudulPlayer));
        assertEquals("Pop Hits", text(R.id.txtCreditPlayer));
        assertEquals(R.drawable.id_pause, icon(R.id.btnPlayPause));
        assertEquals("00:02", text(R.id.txtCurrent));
        assertEquals("00:05", text(R.id.txtDuration));
        // The bar's maximum is the duration in milliseconds, from the 5000 ms MediaInfo.
        assertEquals(5000, ((SeekBar) player.findViewById(R.id.seekbarPlayer)).getMax());
        assertEquals(2500, ((SeekBar) player.findViewById(R.id.seekbarPlayer)).getProgress(), 500);
        // An online song is handed to MediaPlayer as its URL, not downloaded first.
        assertEquals(DataSource.toDataSource(BASE + "Pop%20Hits/City%20Run.wav"), shadowOf(media()).getDataSource());
        assertEquals("City Run", notificationTitle());
    }

    @Test
    public void offlineSongIsDownloadedWholeAndPlayedFromTheCache() throws Exception {
        // Switched to OFFLINE, the same URL is fetched whole into the cache before it plays.
        SongRegistry.songs.set(0, new Song("Pop Hits", "Morning Light", BASE + "Pop%20Hits/Morning%20Light.wav", Song.SongSource.OFFLINE));
        open(0);

        // The download runs on a real background thread, so the test waits instead of advancing
        // the clock.
        waitFor(() -> text(R.id.txtJudulPlayer).equals("Morning Light"));
        // One cache file whose name starts with temp and ends with mp3, holding the whole
        // download.
        File[] cached = app.getCacheDir().listFiles((dir, name) -> name.startsWith("temp") && name.endsWith("mp3"));
        assertEquals(1, cached.length);
        assertEquals(8044, cached[0].length());
    }

    @Test
    public void controlsToggleSeekAndStepWrappingAroundWithTheNotification() throws Exception {
        open(2);
        // A short advance gets the prepared song playing before the controls are used.
        play(100);
        player.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(media().isPlaying());
        assertEquals(R.drawable.id_play, icon(R.id.btnPlayPause));
        assertEquals(R.drawable.ic_action_play, notificationIcon());
        player.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(media().isPlaying());

        SeekBar bar = (SeekBar) player.findViewById(R.id.seekbarPlayer);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // A full drag: start, a user change to 2500, then stop. Afterwards the player sits at 2500
        // ms and still plays.
        drag.onProgressChanged(bar, 2500, true);
        drag.onStopTrackingTouch(bar);
        idle();
        assertEquals(2500, media().getCurrentPosition());
        assertTrue(media().isPlaying());

        // Next from the last song (index 2) wraps to index 0, and previous from index 0 wraps back
        // to 2.
        player.findViewById(R.id.btnNext).performClick();
        play(100);
        assertEquals("Morning Light", text(R.id.txtJudulPlayer));
        assertEquals("Morning Light", notificationTitle());
        player.findViewById(R.id.btnPrev).performClick();
        play(100);
        assertEquals("Evening Tune", text(R.id.txtJudulPlayer));
    }

    @Test
    public void repeatAndShuffleCycleAndDecideWhatFollowsTheEnd() throws Exception {
        open(1);
        play(100);
        // Each repeat click moves one step: single, then off, then all.
        player.findViewById(R.id.btnRepeat).performClick();
        assertEquals(R.drawable.i_repeat_on_single, icon(R.id.btnRepeat));
        assertEquals("Repeating current audio", ShadowToast.getTextOfLatestToast());
        // A full 5 s reaches the end of the source, where the repeat mode decides what happens
        // next.
        play(5000);
        assertEquals("single replays", 1, PreferenceManager.getDefaultSharedPreferences(app).getInt("indexpreference", -1));
        assertTrue(media().isPlaying());

        player.findViewById(R.id.btnRepeat).performClick();
        assertEquals(R.drawable.i_repeat_off, icon(R.id.btnRepeat));
        play(5000);
        assertFalse("off rewinds and pauses", media().isPlaying());
        idle();
        assertEquals(0, media().getCurrentPosition());

        player.findViewById(R.id.btnRepeat).performClick();
        assertEquals(R.drawable.i_repeat_on, icon(R.id.btnRepeat));
        player.findViewById(R.id.btnSuffle).performClick();
        assertEquals(R.drawable.i_suffle_off, icon(R.id.btnSuffle));
        // The shuffle state is stored as a string preference.
        assertEquals("suffleoff", PreferenceManager.getDefaultSharedPreferences(app).getString("sufflepreference", ""));
        // Playback is paused after the end with repeat off, so it is restarted through the service
        // before the song is waited out.
        service.play();
        // 5100 ms runs past the 5 s length, so the completion has run.
        play(5100);
        assertEquals("all without shuffle goes on", "Evening Tune", text(R.id.txtJudulPlayer));

        player.findViewById(R.id.btnSuffle).performClick();
        assertEquals(R.drawable.i_suffle_on, icon(R.id.btnSuffle));
        play(5000);
        // The shuffled pick is random, so the test reads the stored index and checks the title
        // against it.
        int shuffled = PreferenceManager.getDefaultSharedPreferences(app).getInt("indexpreference", -1);
        assertEquals(SongRegistry.songs.get(shuffled).getTitle(), text(R.id.txtJudulPlayer));
        assertTrue(media().isPlaying());
    }

    @Test
    public void bookmarkButtonAddsAndRemovesAndFollowsTrackChanges() throws Exception {
        open(1);
        play(100);
        player.findViewById(R.id.btnB).performClick();
        assertEquals(R.drawable.b_on, icon(R.id.btnB));
        assertEquals("Added to bookmark list", ShadowToast.getTextOfLatestToast());
        // The bookmark goes into the saved index list, and isNotSaved then reports the index as
        // saved.
        assertTrue(IndexPreferences.getSavedIndexes(app).contains(1));
        assertFalse(IndexPreferences.isNotSaved(1, app));

        // The icon follows the song now playing: index 2 is not saved, and index 1 is saved again
        // after previous.
        player.findViewById(R.id.btnNext).performClick();
        play(100);
        assertEquals(R.drawable.b_off, icon(R.id.btnB));
        player.findViewById(R.id.btnPrev).performClick();
        play(100);
        assertEquals(R.drawable.b_on, icon(R.id.btnB));

        player.findViewById(R.id.btnB).performClick();
        assertEquals(R.drawable.b_off, icon(R.id.btnB));
        assertEquals("Removed from bookmark list", ShadowToast.getTextOfLatestToast());
        assertFalse(IndexPreferences.getSavedIndexes(app).contains(1));
    }

    @Test
    public void songWhoseSourceCannotBeSetStopsTheService() {
        // Setting this URL as the data source throws IOException, and the service stops itself in
        // response.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BASE + "Pop%20Hits/City%20Run.wav"), new IOException("unreachable"));
        open(1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void swipingTheTaskAwayTearsDownOnceBeforeTheSystemDestroys() throws Exception {
        open(0);
        play(100);
        // Called as when the task is swiped away; it already releases the player.
        service.onTaskRemoved(new Intent());
        assertNull(media());
        // The test passes only if destroy after that teardown does not throw.
        system.destroy();
    }

    @Test
    public void notificationButtonsReachTheService() throws Exception {
        open(0);
        play(100);
        assertEquals(R.drawable.ic_action_pause, notificationIcon());

        // These are the notification buttons' broadcast actions; sending them directly reaches the
        // service's receiver.
        app.sendBroadcast(new Intent("broadcasplaypause"));
        idle();
        assertFalse(media().isPlaying());
        assertEquals(R.drawable.ic_action_play, notificationIcon());

        app.sendBroadcast(new Intent("broadcastnext"));
        play(100);
        assertEquals("City Run", notificationTitle());
        assertTrue(media().isPlaying());

        app.sendBroadcast(new Intent("broadcastdelete"));
        idle();
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        assertFalse(media().isPlaying());
        assertEquals(R.drawable.id_play, icon(R.id.btnPlayPause));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waveDrawsThePlayingSessionsWaveform() throws Exception {
        open(0);
        play(100);
        Wave wave = (Wave) player.findViewById(R.id.blast);
        Field field = Wave.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        Visualizer visualizer = (Visualizer) field.get(wave);
        assertTrue(visualizer.getEnabled());

        // The session's samples: full scale down, then up.
        shadowOf(visualizer).setSource(new org.robolectric.shadows.ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    waveform[i] = (byte) (i < waveform.length / 2 ? 0 : 255);
                }
                return Visualizer.SUCCESS;
            }
        });
        // Calls the view's capture listener, which stores the bytes and invalidates the view.
        shadowOf(visualizer).triggerDataCapture();
        // Native graphics mode makes this bitmap record real pixels.
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        wave.layout(0, 0, 100, 40);
        wave.draw(new Canvas(bitmap));

        // With a height of 40, a 0 sample maps to y 0 and a 255 sample to about y 39.8. x 10 falls
        // in the first half and x 90 in the second, so each half draws along one edge only.
        assertTrue(bitmap.getPixel(10, 0) != 0 && bitmap.getPixel(90, 39) != 0);
        assertTrue(bitmap.getPixel(10, 39) == 0 && bitmap.getPixel(90, 0) == 0);
    }

    @Test
    public void backReportsToTheCallerAndLeavesThroughTheInterstitial() {
        open(0);
        play(100);
        player.onBackPressed();

        // Result code 3 with "result" true is what the bookmark list waits for before it
        // refreshes.
        assertEquals(3, shadowOf(player).getResultCode());
        assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("result", false));
        assertTrue(player.isFinishing());

        // Gone, the screen is unbound and the playing service calls it no more.
        screen.destroy();
        // Destroying the activity unbinds its connection.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        service.pause();
        // The icon stays at pause because the service's pause no longer reaches the destroyed
        // screen.
        assertEquals(R.drawable.id_pause, icon(R.id.btnPlayPause));
    }
}
