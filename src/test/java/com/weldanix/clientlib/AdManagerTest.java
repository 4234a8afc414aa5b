/*
 * Tests AdManager and the menu's splash, banner, interstitial, exit and rate flows under
 * Robolectric, where AdMob loads always end in a no-fill failure and StartApp ads show as
 * placeholder views, a splash dialog or an "Advertisement" toast. Each test works through the
 * app's default SharedPreferences. It either seeds the flags directly or runs the whole config
 * flow with launchToMenu against StubServer, then checks prefs, dialogs, toasts, child views and
 * started intents. Because a StartApp interstitial is a toast here, counting toasts counts the
 * interstitials shown.
 */
package com.weldanix.clientlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.Mrec;
import com.taldalor.AppTestBase;
import com.taldalor.activity.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AdManagerTest extends AppTestBase {

    /**
     * The store the code under test reads its config and counters from; tests write it to set up a
     * case and read it back to check one.
     */
    private SharedPreferences prefs;

    @Before
    public void preferences() {
        // Fetched from the application of the current test, so it is the same store AdManager and
        // MenuActivity see.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void initialised() {
        // Marks both SDKs as set up without running the config flow, so building a MenuActivity
        // does not throw "ClientLibCore belum di init!" as splashFollowsTheSplashAndStartAppModes
        // shows it would.
        prefs.edit().putBoolean("clientlibcoreinit", true).putBoolean("startappinit", true).apply();
    }

    /**
     * The menu with only its layout: a host for the library's calls.
     */
    private static MenuActivity host() {
        Intent bot = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("bot", "1");
        return Robolectric.buildActivity(MenuActivity.class, bot).setup().get();
    }

    @Test
    public void configFromTheServerSetsTheAdsAndTheSplashAdEndsTheFlow() throws Exception {
        launchToMenu();

        // These are the values the app stores from StubServer's default config answer, under the
        // app's own key names.
        assertEquals(3, prefs.getInt("interval_interstitial", 0));
        assertEquals(5, prefs.getInt("rate", 0));
        assertTrue(prefs.getBoolean("statusBannerKode", false));
        assertEquals("admob-banner-1", prefs.getString("kodeBannerAdm", "-"));
        assertTrue(prefs.getBoolean("statusInterstitialKode", false));
        assertFalse(prefs.getBoolean("statusVideoKode", true));
        assertEquals("ononline", prefs.getString("statusStartAppKode", ""));
        assertEquals("onadmob", prefs.getString("statusIklanSplashKode", ""));
        assertEquals("admob-splash-1", prefs.getString("kodeSplashAdm", ""));
        assertEquals("tidak", prefs.getString("firt_success_req", ""));
        // The splash ad failed to load, so the menu shows the StartApp splash with the server's code.
        assertEquals("200000002", prefs.getString("startappadunit", ""));
        // The StartApp splash is a Dialog that dismisses itself 2000 ms later, so a showing dialog
        // here means the splash stands over the menu.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void configOffSetsOfflineDefaultsAndBrokenConfigStillFinishesTheFlow() throws Exception {
        // Seeded with the opposite values so the checks below prove the "off" config overwrote
        // them.
        prefs.edit().putBoolean("statusBannerKode", true).putString("statusIklanSplashKode", "off").apply();
        StubServer.answerConfigWith("{\"status\": \"off\"}");
        launchToMenu();
        assertFalse(prefs.getBoolean("statusBannerKode", true));
        assertEquals("onoffline", prefs.getString("statusStartAppKode", ""));
        assertEquals("onstartappoffline", prefs.getString("statusIklanSplashKode", ""));

        newProcess();
        // A cut-off JSON body: the flow must still reach the menu and report the parse failure in
        // a toast starting "JSON Error: ".
        StubServer.answerConfigWith("{\"status\": ");
        launchToMenu();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("JSON Error: "));
    }

    @Test
    public void splashFollowsTheSplashAndStartAppModes() {
        try {
            // Without clientlibcoreinit, the menu throws during setup with the message checked
            // below.
            Robolectric.buildActivity(MenuActivity.class).setup();
            fail("shown before the config flow");
        } catch (RuntimeException e) {
            assertEquals("ClientLibCore belum di init!", e.getMessage());
        }

        // With the splash mode still unset, the menu takes ad unit 200000001 and shows one splash
        // dialog.
        prefs.edit().putBoolean("clientlibcoreinit", true).apply();
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals("200000001", prefs.getString("startappadunit", ""));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // "onstartapponline" takes the unit from kodeSplashStartApp, so it becomes "300" and a
        // second splash shows.
        prefs.edit().putString("statusIklanSplashKode", "onstartapponline").putString("kodeSplashStartApp", "300").apply();
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals("300", prefs.getString("startappadunit", ""));
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // "onadmob" with StartApp "ononline" takes the unit from kodeStartApp ("400"). No StartApp
        // splash shows at setup, so the count stays at 2, and startappinit is set to true.
        prefs.edit().putString("statusIklanSplashKode", "onadmob")
                .putString("statusStartAppKode", "ononline").putString("kodeStartApp", "400").apply();
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals("400", prefs.getString("startappadunit", ""));
        assertEquals("splash disabled", 2, ShadowDialog.getShownDialogs().size());
        assertTrue(prefs.getBoolean("startappinit", false));
    }

    /**
     * Sets the AdMob and StartApp banner modes, then asks for a banner in a fresh container with
     * ic_delete as the failure image. AdMob's no-fill answer is posted to the main looper, so
     * idle() runs before the container is returned.
     */
    private LinearLayout banner(String size, boolean admob, String startApp) {
        prefs.edit().putBoolean("statusBannerKode", admob).putString("statusStartAppKode", startApp).apply();
        MenuActivity host = host();
        LinearLayout container = new LinearLayout(host);
        AdManager.showBanner(host, container, size, android.R.drawable.ic_delete);
        idle();
        return container;
    }

    /**
     * Looks up the id inside the container's first child, the layout showBanner put there; throws
     * NullPointerException if the container is empty or the id is absent.
     */
    private static int visibility(LinearLayout container, int id) {
        return container.getChildAt(0).findViewById(id).getVisibility();
    }

    @Test
    public void mediumBannerFallsBackToStartAppOrTheFailedImage() {
        initialised();
        LinearLayout container = banner("medium", true, "ononline");
        // AdMob is on but never fills, so with StartApp "ononline" an Mrec fills wadahAds and
        // noteAds is hidden.
        assertTrue(((LinearLayout) container.findViewById(R.id.wadahAds)).getChildAt(0) instanceof Mrec);
        assertEquals(View.GONE, visibility(container, R.id.noteAds));

        // With AdMob failing and StartApp "off", nothing can fill: the failure image shows with
        // the ic_delete drawable, and wadahAdsSukses is hidden.
        container = banner("medium", true, "off");
        assertEquals(View.VISIBLE, visibility(container, R.id.imgFailedAds));
        assertEquals(View.GONE, visibility(container, R.id.wadahAdsSukses));
        assertNotNull(((ImageView) container.findViewById(R.id.imgFailedAds)).getDrawable());

        // With AdMob off, StartApp serves directly, and "onoffline" counts as on just as
        // "ononline" does.
        container = banner("medium", false, "onoffline");
        assertTrue(((LinearLayout) container.findViewById(R.id.wadahAds)).getChildAt(0) instanceof Mrec);
        container = banner("medium", false, "off");
        assertEquals(View.VISIBLE, visibility(container, R.id.imgFailedAds));
    }

    @Test
    public void smartBannerIsStartAppOrEmptyAndOtherSizesThrow() {
        initialised();
        // The smart Banner goes straight into the container as its first child, not into an
        // inflated layout. With StartApp "off" the container stays empty, whether AdMob is on or
        // not.
        assertTrue(banner("smart", true, "ononline").getChildAt(0) instanceof Banner);
        assertEquals(0, banner("smart", true, "off").getChildCount());
        assertTrue(banner("smart", false, "onoffline").getChildAt(0) instanceof Banner);
        assertEquals(0, banner("smart", false, "off").getChildCount());
        try {
            banner("large", false, "off");
            fail();
        } catch (RuntimeException e) {
            // An unknown size such as "large" throws at once, with the size quoted in the message.
            assertEquals("AdSize banner 'large' tak dikenal", e.getMessage());
        }
    }

    @Test
    public void interstitialsRunTheirListenerEveryCallAndShowByEachKeysRhythm() throws Exception {
        MenuActivity menu = launchToMenu();
        int[] finished = {0};
        int before = ShadowToast.shownToastCount();
        for (int call = 1; call <= 4; call++) {
            // The listener must run on every call, whether or not an ad is shown.
            AdManager.showInterstitial("opennext", menu, () -> finished[0]++);
        }
        assertEquals(4, finished[0]);
        // With the config's interval of 3, "opennext" shows on its calls 1 and 4, so two toasts
        // for four calls.
        assertEquals("first key shows on calls 1 and 4", 2, ShadowToast.shownToastCount() - before);

        Intent next = new Intent(menu, MenuActivity.class);
        for (int call = 1; call <= 3; call++) {
            // "back" keeps its own count apart from "opennext": it shows only on its third call,
            // taking the total to 3. It starts next on every call, and the menu is finishing by
            // the end.
            AdManager.showInterstitialThenStart("back", menu, next, true);
            assertEquals(next, shadowOf(menu).getNextStartedActivity());
            assertEquals("second key shows on call 3 only", call == 3 ? 3 : 2, ShadowToast.shownToastCount() - before);
        }
        assertTrue(menu.isFinishing());
    }

    @Test
    public void interstitialBeforeTheConfigArrivesFallsBackToStartApp() {
        initialised();
        prefs.edit().putBoolean("statusInterstitialKode", true).apply();
        MenuActivity host = host();
        int[] finished = {0};
        AdManager.showInterstitial("opennext", host, () -> finished[0]++);
        // A null intent is accepted: nothing is started, but the host still finishes.
        AdManager.showInterstitialThenStart("back", host, null, true);
        assertEquals(1, finished[0]);
        assertTrue(host.isFinishing());
        // Before any config arrives, the interstitial falls back to StartApp, which is the toast
        // checked here.
        assertEquals("Advertisement", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitWithoutPromoAsksPlainlyAndYesClearsTheInitFlags() {
        initialised();
        MenuActivity menu = host();
        menu.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no promos loaded, Back gives a plain AlertDialog with this title.
        assertEquals("Exit Confirmation", shadowOf(dialog).getTitle().toString());
        // The negative button only closes the dialog; the menu stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(menu.isFinishing() || dialog.isShowing());

        menu.onBackPressed();
        // The positive button finishes the menu and resets both init flags to false, so a menu
        // built afterwards would throw as in the splash test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(menu.isFinishing());
        assertFalse(prefs.getBoolean("clientlibcoreinit", true) || prefs.getBoolean("startappinit", true));
    }

    @Test
    public void exitWithPromosShowsOneByWeightNotTheLastAndOpensIt() throws Exception {
        MenuActivity menu = launchToMenu();
        menu.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView promoImage = (ImageView) dialog.findViewById(R.id.adsView);
        // The promo image loads asynchronously, so the test waits for its drawable before reading
        // lastpromote.
        waitFor(() -> promoImage.getDrawable() != null);
        String shown = prefs.getString("lastpromote", "");
        // lastpromote holds the promo just shown, which is never the app's own package.
        assertNotEquals(menu.getPackageName(), shown);

        // Stay, then Back again: the other promo.
        dialog.findViewById(R.id.btnStay).performClick();
        idle();
        menu.onBackPressed();
        String second = prefs.getString("lastpromote", "");
        assertNotEquals(shown, second);

        ShadowDialog.getLatestDialog().findViewById(R.id.btnDownloadInstallAds).performClick();
        String opened = shadowOf(menu).getNextStartedActivity().getDataString();
        assertEquals(second.startsWith("http") ? second : "market://details?id=" + second, opened);

        menu.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        // Exit finishes the menu and clears clientlibcoreinit, as the plain dialog's Yes does.
        assertTrue(menu.isFinishing());
        assertFalse(prefs.getBoolean("clientlibcoreinit", true));
    }

    @Test
    public void ratePromptShowsOnMultiplesOfRateAndLaterDoublesIt() {
        prefs.edit().putInt("rate", 2).apply();
        MenuActivity host = host();
        // With rate 2, the first call shows nothing and the second, a multiple of 2, shows the
        // prompt.
        AdManager.showRatePrompt(host);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AdManager.showRatePrompt(host);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Help Us :(", shadowOf(prompt).getTitle().toString());

        // The negative button doubles rate from 2 to 4 and resets the rate_hitung counter to 0.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(4, prefs.getInt("rate", 0));
        assertEquals(0, prefs.getInt("rate_hitung", -1));

        // Four more calls reach the new rate of 4, so a new prompt appears.
        for (int call = 1; call <= 4; call++) {
            AdManager.showRatePrompt(host);
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != prompt);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the app's own store page.
        assertEquals("market://details?id=" + host.getPackageName(), shadowOf(host).getNextStartedActivity().getDataString());
    }
}
