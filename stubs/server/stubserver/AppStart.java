// Stand-in for the device, run under Robolectric: it starts the stub server, launches the
// manifest's launcher activity and does only the device's part (grants the permissions asked for,
// runs the main looper, opens each activity the app starts), then prints the screen it reaches
// and the songs listed. Started by the README's start command: mvn -q test -Dtest=AppStart
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.taldalor.activity.MenuActivity;
import com.taldalor.activity.SplashLoadActivity;
import com.taldalor.util.Song;
import com.taldalor.util.SongRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static Set<Object> answeredRequests = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity screen = runUntil(Robolectric.setupActivity(SplashLoadActivity.class), MenuActivity.class, 20000);
        String title = screen instanceof AppCompatActivity
                ? String.valueOf(((AppCompatActivity) screen).getSupportActionBar().getTitle()) : "";
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + title + "\"");
        System.out.println("Songs listed: " + (SongRegistry.songs == null ? 0 : SongRegistry.songs.size()));
        if (SongRegistry.songs != null) {
            for (Song song : SongRegistry.songs) {
                System.out.println("  [" + song.getId() + "] " + song.getTitle() + "  " + song.getUrl());
            }
        }
    }

    /**
     * Plays the device until an activity of the given class shows or the time runs out, and returns
     * the activity showing then.
     */
    public static Activity runUntil(Activity activity, Class<? extends Activity> wanted, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!wanted.isInstance(activity) && System.currentTimeMillis() < end) {
            activity = step(activity);
            Thread.sleep(20);
        }
        return activity;
    }

    /**
     * Runs what is due on the main looper, grants a new permission request, and opens the activity
     * the app started, if any; returns the activity showing after that.
     */
    public static Activity step(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && answeredRequests.add(request)) {
            // Every permission asked for is granted at once, whereas a device asks the user, who
            // may refuse.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent started = shadow.getNextStartedActivity();
        // Only intents naming a component are opened. An intent without one, such as a market
        // link, stays unopened, where a device would resolve it.
        if (started != null && started.getComponent() != null) {
            Class<? extends Activity> next = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(next, started).setup().get();
        }
        return activity;
    }
}
