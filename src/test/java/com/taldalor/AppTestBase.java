/*
 * Gives every Robolectric test a clean start against a local stub server, plus helpers that drive
 * the main looper. newProcess runs before each test and clears static state, launchToMenu plays
 * the launch flow, and waitFor lets background replies land by idling repeatedly.
 */
package com.taldalor;

import android.app.Activity;
import android.os.Looper;

import com.taldalor.activity.MenuActivity;
import com.taldalor.activity.SplashLoadActivity;
import com.taldalor.util.SongRegistry;
import com.weldanix.clientlib.AdManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.AppStart;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test is a fresh start of the app's process: Robolectric keeps static fields between tests,
 * so the ad library's and the song list's are set back as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void newProcess() throws Exception {
        StubServer.start();
        StubServer.answerConfigWith(null);
        // Null, as before the splash loads the list, so a test that needs songs must load them or
        // build them itself.
        SongRegistry.songs = null;
        for (Field field : AdManager.class.getDeclaredFields()) {
            // Covers every static AdManager field except those whose name ends in "Key". Booleans
            // go to false, interstitialCounters to a new empty list, and all others to null.
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getName().endsWith("Key")) {
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? false
                        : field.getName().equals("interstitialCounters") ? new ArrayList<>() : null);
            }
        }
    }

    /**
     * The launcher activity, played until the menu shows.
     */
    protected static MenuActivity launchToMenu() throws Exception {
        Activity screen = AppStart.runUntil(Robolectric.setupActivity(SplashLoadActivity.class), MenuActivity.class, 20000);
        assertTrue("menu reached, not " + screen, screen instanceof MenuActivity);
        return (MenuActivity) screen;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, as a device would while the network answers.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for at most 10 s of wall time, idling the looper each round so that
        // posted network callbacks run.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // Rechecked after the loop, so a condition met on the last round still passes.
        assertTrue("condition reached in time", condition.getAsBoolean());
    }
}
