/*
 * Drives SplashLoadActivity's permission and song-loading paths without a real system. Robolectric
 * records each permission request, deny answers the latest one with a refusal, and dialog buttons
 * are pressed directly. The tests cover a refusal when a rationale is wanted, a refusal without
 * one that leads to settings, an interrupted request, and both ways loading can fail.
 */
package com.taldalor.activity;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.taldalor.AppTestBase;
import com.taldalor.util.SongRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stubserver.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionFlowTest extends AppTestBase {

    /**
     * Granting exactly these lets the splash pass its check and go on to load songs.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        return ((TextView) latestDialog().findViewById(id)).getText().toString();
    }

    private static void click(int button) {
        latestDialog().getButton(button).performClick();
        // Idling runs the button's handler, and whatever it posts, before the test looks again.
        idle();
    }

    private static void deny(SplashLoadActivity splash) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Three denials match the three permissions the splash requests, and the request code is
        // echoed back from the recorded request.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
    }

    @Test
    public void refusalWithRationaleExplainsAsksAgainAndCanCloseTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // With a rationale wanted for one permission, the splash explains before it asks, so the
        // first thing shown is a dialog, not a request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        SplashLoadActivity splash = Robolectric.setupActivity(SplashLoadActivity.class);

        AlertDialog explain = latestDialog();
        assertTrue(text(android.R.id.message).contains("1. Write External Storage\n2. Read External Storage\n3. Record Audio"));
        click(DialogInterface.BUTTON_POSITIVE);
        // OK on the explanation is what issues the system request.
        assertEquals(102, shadowOf(splash).getLastRequestedPermission().requestCode);

        // Refused again: the rationale comes back; Cancel leads to "Permissions Required!".
        deny(splash);
        assertTrue(latestDialog() != explain && latestDialog().isShowing());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Permissions Required!", text(android.support.v7.appcompat.R.id.alertTitle));
        AlertDialog required = latestDialog();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue("Grant Permissions starts over", latestDialog() != required);
        // Cancel on the rationale brings back Permissions Required!, and that dialog's negative
        // button closes the app.
        click(DialogInterface.BUTTON_NEGATIVE);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue("Close App", splash.isFinishing());
    }

    @Test
    public void laterRefusalWithoutRationaleOffersSettingsAndRechecksOnReturn() throws Exception {
        // No rationale is flagged, so the splash asks the system at once.
        SplashLoadActivity splash = Robolectric.setupActivity(SplashLoadActivity.class);
        assertNotNull("first ask goes straight to the system", shadowOf(splash).getLastRequestedPermission());
        deny(splash);

        // After a refusal with no rationale, the dialog's positive button opens this app's detail
        // page in the system settings, for a result.
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + splash.getPackageName(), settings.intent.getDataString());
        assertEquals("Go to 'Permissions' to Grant Requested Permissions", ShadowToast.getTextOfLatestToast());

        // The user grants them in the settings screen and comes back.
        shadowOf(splash.getApplication()).grantPermissions(ASKED);
        // Result code 0 is RESULT_CANCELED, which is what the settings page returns on back. The
        // splash checks the permissions again on return and, with them now granted, goes on to the
        // menu.
        shadowOf(splash).receiveResult(settings.intent, 0, null);
        assertTrue(AppStart.runUntil(splash, MenuActivity.class, 20000) instanceof MenuActivity);
    }

    @Test
    public void interruptedRequestWithNoResultsIsARefusal() {
        SplashLoadActivity splash = Robolectric.setupActivity(SplashLoadActivity.class);
        // Empty arrays, as the platform delivers when the request is interrupted; the splash
        // treats this like a refusal.
        splash.onRequestPermissionsResult(102, new String[0], new int[0]);
        idle();
        assertEquals("Need Multiple Permissions", text(android.support.v7.appcompat.R.id.alertTitle));
    }

    @Test
    public void songListThatCannotLoadShowsErrorAndCloses() throws Exception {
        // Granted up front so the splash gets past permissions before the private loading methods
        // are called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        SplashLoadActivity splash = Robolectric.setupActivity(SplashLoadActivity.class);
        // The method is private, so it is called by reflection, as the request's error callback
        // would call it.
        Method onLoadError = SplashLoadActivity.class.getDeclaredMethod("onLoadError", com.android.volley.VolleyError.class);
        onLoadError.setAccessible(true);

        onLoadError.invoke(splash, new NoConnectionError());

        // The toast shows the error's string form after "Error : ", so it begins with the Volley
        // class name.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : com.android.volley.NoConnectionError"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void songListThatDoesNotParseShowsErrorAndStays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        SplashLoadActivity splash = Robolectric.setupActivity(SplashLoadActivity.class);
        Method parseSongs = SplashLoadActivity.class.getDeclaredMethod("parseSongs", String.class, String.class);
        parseSongs.setAccessible(true);

        // An object holding only "kategori", which parseSongs rejects with a JSONException.
        parseSongs.invoke(splash, "http://localhost:8765/songs/", "{\"kategori\": \"Pop\"}");

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : org.json.JSONException"));
        // Unlike a load error, a parse error leaves the splash open, the menu unstarted and the
        // registry empty.
        assertFalse(splash.isFinishing());
        Intent next = shadowOf(splash).peekNextStartedActivity();
        assertTrue(next == null || !next.getComponent().getClassName().equals(MenuActivity.class.getName()));
        assertTrue(SongRegistry.songs == null || SongRegistry.songs.isEmpty());
    }
}
