/*
 * Drives AdMob and StartApp ads, a server-chosen promo rotation, a rate prompt and an exit dialog
 * through static methods that share one SharedPreferences instance and a set of static fields.
 * checkPlayStoreListing starts the flow. fetchAdConfig then posts app details to the config URL,
 * stores per-ad-type on/off flags and unit codes in preferences, and keeps promos for apps that
 * are not installed. One promo is picked, and loadInterstitials finally calls
 * AdFlowListener.onAdsFinished. showSplash requires the clientlibcoreinit flag and sets
 * startappinit, and showBanner, showInterstitial and showInterstitialThenStart require both flags.
 * Confirming exit clears both.
 */
package com.weldanix.clientlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.weldanix.clientlib.nativee.NativeHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    /**
     * Shared by every method and set lazily to the default SharedPreferences by each entry point
     * that gets a Context. pickRandomPromo and AdCounter.shouldShow read it without a null check,
     * so they depend on a caller having set it first.
     */
    private static SharedPreferences prefs;
    /**
     * Rebuilt from each successful config response and holds only promos whose target is a URL or
     * a package not installed on the device. It stays null when promotion is off, when every
     * listed app is installed, or when no response has been parsed yet. A network error leaves the
     * previous list in place.
     */
    private static List<PromoItem> promoList;
    /**
     * One counter per ads key, kept in creation order for the life of the process and never
     * persisted. A counter's index in this list decides whether it runs in alternating mode, so
     * the order of first use of each key matters.
     */
    private static List<AdCounter> interstitialCounters = new ArrayList<>();
    /**
     * Only the promo branch of showExitDialog assigns this. Its click listeners dismiss through
     * this static rather than a local variable, so they always act on the most recently created
     * dialog.
     */
    private static AlertDialog exitAdDialog;
    /**
     * showExitDialog clears this on each call. The exit button sets it before dismissing, so the
     * dismiss listener does not pick a new promo for an activity that is finishing.
     */
    private static boolean dismissedByExit;
    /**
     * Null selects the plain confirmation dialog in showExitDialog, and any other value selects
     * the promo layout. It is set by pickRandomPromo and cleared by loadPromoThenInterstitials
     * when there is nothing to promote.
     */
    private static PromoItem currentPromo;
    /**
     * Packages already promoted in the current rotation. pickRandomPromo sets it to null once
     * every promo has been shown, which restarts the rotation.
     */
    private static List<String> shownPromoPackages;
    /**
     * Created only by loadInterstitials, and only when statusInterstitialKode is true. It stays
     * null until then, which is why both interstitial methods check it before use. Each close
     * triggers a reload so the next call can find a loaded ad.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Loaded only in the onadmob splash mode. Its listener is replaced after it loads, so later
     * callbacks come from the onAdClosed-only listener.
     */
    private static InterstitialAd splashInterstitialAd;
    /**
     * Cached from NativeHandler by fetchAdConfig or lazily by getNativeKey. Once set, it is not
     * read again from NativeHandler.
     */
    private static String nativeKey;
    // Set when the AdMob splash interstitial failed to load, so the StartApp splash is used instead
    private static boolean splashReady;

    /**
     * Preference keys for the unit codes taken from the config response. fetchAdConfig removes a
     * key whenever its ad type is switched off, and readers then fall back to "-" or to the
     * NativeHandler StartApp ID.
     */
    private static String bannerCodeKey = "kodeBannerAdm";
    private static String interstitialCodeKey = "kodeInterstitialAdm";
    private static String videoCodeKey = "kodeVideoAdm";
    private static String startAppCodeKey = "kodeStartApp";
    private static String splashCodeKey = "kodeSplashAdm";
    private static String splashStartAppCodeKey = "kodeSplashStartApp";

    /**
     * Fields are package-private with no setters here, so they can only be filled from this
     * package. In showExitDialog, a null text field falls back to default wording and an iconRes
     * of 0 means no icon. backgroundColor is used only in the promo layout and must be a string
     * that Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
     */
    public static class ExitDialogConfig {

        int iconRes;
        String backgroundColor, title, message, positiveText, negativeText;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getPositiveText() {
            return positiveText;
        }

        public String getNegativeText() {
            return negativeText;
        }

    }


    /**
     * fetchAdConfig casts the activity passed to checkPlayStoreListing to this type. That activity
     * must implement it, or a ClassCastException is thrown when the Play Store probe returns.
     * onAdsFinished is called by loadInterstitials, either at once or after the AdMob splash ad
     * fails or closes.
     */
    public interface AdFlowListener {
        void onAdsFinished();
    }

    /**
     * Fetches the app's Play Store page only to learn whether the request succeeds. A response
     * passes "ada" and any Volley error, such as a non-2xx status or no network, passes "tak_ada"
     * to fetchAdConfig, which sends that value as the "store" parameter. The same queue is reused
     * for the config request, so both requests run on one Volley queue.
     */
    public static void checkPlayStoreListing(final Activity act) {
        final com.android.volley.RequestQueue queue = Volley.newRequestQueue(act);
        final String url = "https://play.google.com/store/apps/details?id=" + act.getPackageName();

        StringRequest request = new StringRequest(
                Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        fetchAdConfig("ada", act, queue);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fetchAdConfig("tak_ada", act, queue);
            }
        }
        );

        queue.add(request);
    }

    /**
     * Each call counts as one visit, because shouldShowRate increments the stored counter before
     * deciding. Callers should therefore call this once per event they want counted. The dialog is
     * not cancelable, so it closes only through one of its two buttons.
     */
    public static void showRatePrompt(final Context ctx) {

        if (shouldShowRate(ctx)) {

            // The wording is chosen from the system locale, not the app's, and Indonesian text is
            // used only when its ISO 639-2 code is "ind". The English text covers every other
            // language.
            String languageCode = Resources.getSystem().getConfiguration().locale.getISO3Language();
            boolean isIndonesian = languageCode.equals("ind");
            String rateMessage = isIndonesian ?
                    "Kami telah menghabiskan banyak waktu untuk membuat aplikasi ini, mohon bantu 5 bintang di PlayStore :(, Semoga anda dan sekeluarga selalu dalam lindunganNya dan rejekinya melimpah.. Amiin :)"
                    : "We have spent a lot of time making this application, asking for his willingness to take a moment to give a 5-star rate in the play store :)";

            new AlertDialog.Builder(ctx)
                    .setTitle(isIndonesian ? "Tolong Bantu Kami :(" : "Please Help Us :(")
                    .setMessage(rateMessage)
                    .setPositiveButton(isIndonesian ? "Rate" : "Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String appPackageName = ctx.getPackageName();
                            // Tries the market: scheme first so the Play Store app opens. When no
                            // activity handles it, ActivityNotFoundException is caught and the web
                            // page is opened instead.
                            try {
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .setNegativeButton(isIndonesian ? "Nanti" : "Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Later doubles the stored interval and zeroes the counter. With rate
                            // 5, for example, the next prompt comes after 10 more calls, then
                            // after 20 if postponed again. The positive button changes neither
                            // value.
                            postponeRate(ctx);
                        }
                    })
                    .setCancelable(false)
                    .show();


        }
    }

    /**
     * Starts the StartApp SDK with an ID chosen first by splash mode and then by general StartApp
     * mode, and records that ID under "startappadunit" for log lines elsewhere. The StartApp
     * splash is shown in both StartApp splash modes. In the other modes it is shown only when the
     * AdMob splash has failed to load, and otherwise it is disabled. When splash mode and StartApp
     * mode are both "off", no branch matches and the SDK is neither started nor has its splash
     * disabled.
     */
    public static void showSplash(Activity act, Bundle bundle, int customSplashLayoutId, boolean show3D) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(act);

        // clientlibcoreinit is written by fetchAdConfig before its request is sent and persists
        // across launches. It is cleared only by confirming exit, so this throws when showSplash
        // runs before the first config fetch or after an exit.
        if (!prefs.getBoolean("clientlibcoreinit", false))
            throw new RuntimeException("ClientLibCore belum di init!");

        // Set before the mode branches, so showBanner and the interstitial methods stop throwing
        // even when no branch below starts the SDK.
        prefs.edit().putBoolean("startappinit", true).apply();

        // The defaults match the offline modes. Before any config response has been stored,
        // StartApp therefore starts with the NativeHandler ID and the splash is shown.
        String startAppStatus = prefs.getString("statusStartAppKode", "onoffline");
        String splashStatus = prefs.getString("statusIklanSplashKode", "onstartappoffline");

        // Offline splash mode always uses the built-in NativeHandler ID and ignores any stored
        // code.
        if (splashStatus.equals("onstartappoffline")) {
            prefs.edit().putString("startappadunit", new NativeHandler(act).getStartAppId(act)).apply();
            StartAppSDK.init(act, new NativeHandler(act).getStartAppId(act), show3D);
            Log.d("adsLib", "Load Splash StartApp onstartappoffline dg ID " + new NativeHandler(act).getStartAppId(act));
            StartAppAd.showSplash(act, bundle,
                    new SplashConfig()
                            .setTheme(SplashConfig.Theme.USER_DEFINED)

                            .setCustomScreen(customSplashLayoutId)
            );
        } else if (splashStatus.equals("onstartapponline")) {
            // Online splash mode uses the server code stored under splashStartAppCodeKey. It falls
            // back to the NativeHandler ID when fetchAdConfig has removed that key.
            prefs.edit().putString("startappadunit", prefs.getString(splashStartAppCodeKey, new NativeHandler(act).getStartAppId(act))).apply();
            StartAppSDK.init(act, prefs.getString(splashStartAppCodeKey, new NativeHandler(act).getStartAppId(act)), show3D);
            Log.d("adsLib", "Load Splash StartApp onstartapponline dg ID " + prefs.getString(splashStartAppCodeKey, new NativeHandler(act).getStartAppId(act)));
            StartAppAd.showSplash(act, bundle,
                    new SplashConfig()
                            .setTheme(SplashConfig.Theme.USER_DEFINED)
                            .setCustomScreen(customSplashLayoutId)
            );
        } else if (startAppStatus.equals("onoffline")) {
            // Reached only when splash mode is neither StartApp mode, that is "onadmob", "off", or
            // a value this file never writes.
            prefs.edit().putString("startappadunit", new NativeHandler(act).getStartAppId(act)).apply();
            StartAppSDK.init(act, new NativeHandler(act).getStartAppId(act), show3D);
            Log.d("adsLib", "Load StartApp onoffline dg ID " + new NativeHandler(act).getStartAppId(act));
            // In onadmob mode the StartApp splash is shown only when splashReady was set when the
            // splash ad failed to load. Otherwise it is disabled.
            if (splashStatus.equals("onadmob") && splashReady) {
                StartAppAd.showSplash(act, bundle,
                        new SplashConfig()
                                .setTheme(SplashConfig.Theme.USER_DEFINED)

                                .setCustomScreen(customSplashLayoutId)
                );
            } else {
                StartAppAd.disableSplash();
            }
        } else if (startAppStatus.equals("ononline")) {
            // Same as the branch above, except that the ID is the server code under
            // startAppCodeKey, with the NativeHandler ID as fallback.
            prefs.edit().putString("startappadunit", prefs.getString(startAppCodeKey, new NativeHandler(act).getStartAppId(act))).apply();
            StartAppSDK.init(act, prefs.getString(startAppCodeKey, new NativeHandler(act).getStartAppId(act)), show3D);
            Log.d("adsLib", "Load StartApp ononline dg ID " + prefs.getString(startAppCodeKey, new NativeHandler(act).getStartAppId(act)));
            // splashReady is false until the AdMob splash ad's load fails in this process. A
            // showSplash call made before that callback therefore disables the StartApp splash.
            if (splashStatus.equals("onadmob") && splashReady) {
                StartAppAd.showSplash(act, bundle,
                        new SplashConfig()
                                .setTheme(SplashConfig.Theme.USER_DEFINED)
                                .setCustomScreen(customSplashLayoutId)
                );
            } else {
                StartAppAd.disableSplash();
            }
        }
    }

    /**
     * Shows a plain confirm dialog when no promo is selected. Otherwise it shows the exit_ads
     * layout with the promo image, a promo button, an exit button and a stay button. Both kinds of
     * exit clear the two init flags and finish the activity. In the promo layout, leaving the
     * dialog any other way picks the next promo for the following call.
     */
    public static void showExitDialog(final ExitDialogConfig cfg, final Activity activity) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Reset on every call so that a true left from an earlier exit does not suppress the next
        // promo pick.
        dismissedByExit = false;

        if (currentPromo == null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

            // A null config uses all defaults: no icon and the built-in title, message and button
            // texts.
            ExitDialogConfig config = cfg != null ? cfg : new ExitDialogConfig();

            if (config.getIconRes() != 0)
                alertBuilder.setIcon(config.getIconRes());

            alertBuilder.setTitle(config.getTitle() == null ? "Exit Confirmation" : config.getTitle());
            alertBuilder.setMessage(config.getMessage() == null ? "Are you sure you want exit?" : config.getMessage());

            alertBuilder.setPositiveButton(config.getPositiveText() == null ? "Yes" : config.getPositiveText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Clearing both flags makes showSplash, showBanner and the interstitial
                    // methods throw until fetchAdConfig and showSplash have run again.
                    prefs.edit().putBoolean("clientlibcoreinit", false).apply();
                    prefs.edit().putBoolean("startappinit", false).apply();
                    activity.finish();
                }
            });

            alertBuilder.setNegativeButton(config.getNegativeText() == null ? "No" : config.getNegativeText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertBuilder.show();
        } else {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the dialog becomes its parent through setView.
            View dialogContent = inflater.inflate(R.layout.exit_ads, null);

            RelativeLayout rootColor = (RelativeLayout) dialogContent.findViewById(R.id.rootColor);
            ImageView adsView = (ImageView) dialogContent.findViewById(R.id.adsView);
            ImageView btnDownloadInstall = (ImageView) dialogContent.findViewById(R.id.btnDownloadInstallAds);
            ImageView btnExit = (ImageView) dialogContent.findViewById(R.id.btnExit);
            ImageView btnStay = (ImageView) dialogContent.findViewById(R.id.btnStay);

            ExitDialogConfig config = cfg != null ? cfg : new ExitDialogConfig();

            if (config.getBackgroundColor() != null)
                rootColor.setBackgroundColor(Color.parseColor(config.getBackgroundColor()));

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            alertBuilder.setView(dialogContent);

            // Glide loads the image at show time. pickRandomPromo has already asked Glide to
            // preload it, so it can come from Glide's cache.
            Glide.with(activity).load(currentPromo.getImageUrl()).into(adsView);

            View.OnClickListener openPromo = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentPromo.getPackageName().startsWith("http://") || currentPromo.getPackageName().startsWith("https://")) {
                        try {
                            activity.startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(currentPromo.getPackageName()))
                            );
                        } catch (Exception ex) {
                            Toast.makeText(activity, "No default browser can open this!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Opens the store app through the market: scheme first and falls back to
                        // the Play Store web page when any exception is thrown. Only the fallback
                        // is left unguarded.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + currentPromo.getPackageName()));
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + currentPromo.getPackageName()));
                            activity.startActivity(intent);
                        }

                    }
                    // Dismissing here fires the dismiss listener with dismissedByExit false, so a
                    // different promo is ready for the next exit prompt.
                    exitAdDialog.dismiss();
                }
            };

            adsView.setOnClickListener(openPromo);
            btnDownloadInstall.setOnClickListener(openPromo);

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismiss so the dismiss listener sees it and skips picking a promo
                    // for an activity that is about to finish.
                    dismissedByExit = true;
                    exitAdDialog.dismiss();
                    prefs.edit().putBoolean("clientlibcoreinit", false).apply();
                    prefs.edit().putBoolean("startappinit", false).apply();
                    activity.finish();
                }
            });

            btnStay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitAdDialog.dismiss();
                }
            });

            // Created only after all button listeners exist. They reference exitAdDialog, so it
            // must be assigned before any click can happen.
            exitAdDialog = alertBuilder.create();

            exitAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Stay, tapping the promo and the back key all reach this path, and each moves
                    // the rotation on to another promo.
                    if (!dismissedByExit) {
                        pickRandomPromo(activity);
                    }
                }
            });

            // Recorded when the dialog is shown. The next pickRandomPromo adds this package to the
            // shown list so it is skipped until the rotation restarts.
            prefs.edit().putString("lastpromote", currentPromo.getPackageName()).apply();

            exitAdDialog.show();

        }
    }

    /**
     * Increments "rate_hitung" on every call, even when the prompt is disabled. It then returns
     * true only when "jangantampilkan_ratelagi" is false, "rate" is nonzero, and the counter is an
     * exact multiple of "rate". With rate 3, for example, calls 1 and 2 return false, call 3
     * returns true and call 6 returns true again. "rate" comes from the server through
     * fetchAdConfig and starts at 0, so no prompt appears before a config response sets it.
     */
    private static boolean shouldShowRate(Context context) {

        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(context);


        // Incremented before any check so every call counts, and so the first call already tests
        // against a counter of 1.
        prefs.edit().putInt("rate_hitung", prefs.getInt("rate_hitung", 0) + 1).apply();

        Log.d("rate", "nilai hitungRate : " + String.valueOf(prefs.getInt("rate_hitung", 0)));
        Log.d("rate", "nilai rateDariServer : " + String.valueOf(prefs.getInt("rate", 0)));

        // This flag is only read in this file, and nothing shown here sets it.
        if (!prefs.getBoolean("jangantampilkan_ratelagi", false)) {
            // The zero check comes before the modulo, which would otherwise throw
            // ArithmeticException for a rate of 0.
            if (prefs.getInt("rate", 0) != 0) {
                Log.d("rate", "Rate tampil " + String.valueOf(prefs.getInt("rate_hitung", 0) % prefs.getInt("rate", 0) == 0));

                return (prefs.getInt("rate_hitung", 0) % prefs.getInt("rate", 0) == 0);
            } else {
                Log.d("rate", "Tak boleh tampil karena : " + prefs.getInt("rate", 0) + " sama dengan nol");
            }
        } else {
            Log.d("rate", "Tak boleh tampil karena : " + prefs.getBoolean("jangantampilkan_ratelagi", false) + " bernilai true");
        }

        Log.d("rate", "Tak boleh tampil karena : " + String.valueOf(prefs.getInt("rate_hitung", 0)) + " bukan modulo : " + String.valueOf(prefs.getInt("rate", 0)));
        return false;


    }

    /**
     * Doubles "rate" and restarts "rate_hitung" at 0. With rate 4, for example, the next prompt
     * comes after 8 more calls. fetchAdConfig overwrites "rate" with the server value on every
     * response whose status is "on", so the doubling lasts only until then.
     */
    private static void postponeRate(Context context) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

        prefs.edit().putInt("rate", prefs.getInt("rate", 0) * 2).apply();
        prefs.edit().putInt("rate_hitung", 0).apply();
    }

    /**
     * Runs after the Play Store probe. It caches the listener, native key and developer name, then
     * posts the app details. The response is parsed into preferences, and the promo pick and
     * interstitial loading follow on both success and failure, so onAdsFinished is reached either
     * way. A JSON error shows a toast and keeps every preference written before the failing key,
     * while later keys keep their previous values.
     */
    private static void fetchAdConfig(String status, final Activity act, final com.android.volley.RequestQueue queue) {
        Log.d("adsLib", status);
        // The activity must implement AdFlowListener, or this cast throws before any preference is
        // written.
        adFlowListener = (AdFlowListener) act;
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(act);

        nativeKey = new NativeHandler(act).getNativeKey(act);
        developerName = new NativeHandler(act).getDeveloperName(act);

        // Set before the request is sent, so it stays true even when the request fails and
        // showSplash can still proceed on stored or default settings.
        prefs.edit().putBoolean("clientlibcoreinit", true).apply();

        StringRequest request = new StringRequest(
                Request.Method.POST, new NativeHandler(act).getConfigUrl(act),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(String response) {
                        // The "install" parameter read by getParams sends "benar" until the first
                        // response arrives and "tidak" on every request after that, because this
                        // value is persisted.
                        prefs.edit().putString("firt_success_req", "tidak").apply();
                        try {
                            // Cleared before parsing so promos from an earlier response do not
                            // carry over. It stays null when promotion is off or every listed app
                            // is installed.
                            promoList = null;
                            JSONObject parent = new JSONObject(response);

                            if (parent.getString("status").equals("on")) {

                                // Both numbers arrive as JSON strings and are parsed to int here.
                                // AdCounter reads interval_interstitial and shouldShowRate reads
                                // rate.
                                prefs.edit().putInt("interval_interstitial", Integer.parseInt(parent.getString("interval_interstitial"))).apply();
                                prefs.edit().putInt("rate", Integer.parseInt(parent.getString("rate"))).apply();

                                JSONObject promoteParent = parent.getJSONObject("promote");
                                if (promoteParent.getString("status").equals("on")) {
                                    JSONArray promoListJson = promoteParent.getJSONArray("isi");
                                    for (int i = 0; i < promoListJson.length(); i++) {
                                        JSONObject json = promoListJson.getJSONObject(i);
                                        // Promos for apps already installed are dropped. URL
                                        // promos are always kept, because isPackageMissing returns
                                        // true for them.
                                        if (isPackageMissing(act, json.getString("package"))) {
                                            // The "package", "iklan" and "persen" fields fill the
                                            // package name, image URL and weight, in the order
                                            // PromoItem's constructor expects.
                                            PromoItem promoItem = new PromoItem(json.getString("package"), json.getString("iklan"), json.getInt("persen"));
                                            if (promoList == null)
                                                promoList = new ArrayList<>();

                                            promoList.add(promoItem);
                                        }
                                    }
                                } else {
                                    promoList = null;
                                }

                                JSONObject admobParent = parent.getJSONObject("admob");
                                // Each AdMob ad type carries its own status and code. When a type
                                // is off its code key is removed, so no stale unit ID can be
                                // loaded for it later.
                                if (admobParent.getString("status").equals("on")) {
                                    JSONObject admobData = admobParent.getJSONObject("isi");

                                    JSONObject banner = admobData.getJSONObject("banner");
                                    if (banner.getString("status").equals("on")) {
                                        prefs.edit().putBoolean("statusBannerKode", true).apply();
                                        prefs.edit().putString(bannerCodeKey, banner.getString("kode")).apply();
                                        Log.d("adsLib", "banner : on : " + prefs.getString(bannerCodeKey, "kosong"));
                                    } else {
                                        prefs.edit().putBoolean("statusBannerKode", false).apply();
                                        prefs.edit().remove(bannerCodeKey).apply();
                                        Log.d("adsLib", "banner : off : " + prefs.getString(bannerCodeKey, "kosong"));
                                    }

                                    JSONObject interstitial = admobData.getJSONObject("interstitial");
                                    if (interstitial.getString("status").equals("on")) {
                                        prefs.edit().putBoolean("statusInterstitialKode", true).apply();
                                        prefs.edit().putString(interstitialCodeKey, interstitial.getString("kode")).apply();
                                        Log.d("adsLib", "interstitial : on : " + prefs.getString(interstitialCodeKey, "kosong"));
                                    } else {
                                        prefs.edit().putBoolean("statusInterstitialKode", false).apply();
                                        prefs.edit().remove(interstitialCodeKey).apply();
                                        Log.d("adsLib", "interstitial : off : " + prefs.getString(interstitialCodeKey, "kosong"));
                                    }

                                    JSONObject video = admobData.getJSONObject("video");
                                    if (video.getString("status").equals("on")) {
                                        prefs.edit().putBoolean("statusVideoKode", true).apply();
                                        prefs.edit().putString(videoCodeKey, video.getString("kode")).apply();
                                        Log.d("adsLib", "video : on : " + prefs.getString(videoCodeKey, "kosong"));
                                    } else {
                                        prefs.edit().putBoolean("statusVideoKode", false).apply();
                                        prefs.edit().remove(videoCodeKey).apply();
                                        Log.d("adsLib", "video : off : " + prefs.getString(videoCodeKey, "kosong"));
                                    }

                                } else {
                                    // AdMob off at the top level turns off all three ad types at
                                    // once, the same as a server status other than "on".
                                    prefs.edit().putBoolean("statusBannerKode", false).apply();
                                    prefs.edit().putBoolean("statusInterstitialKode", false).apply();
                                    prefs.edit().putBoolean("statusVideoKode", false).apply();
                                    prefs.edit().remove(bannerCodeKey).apply();
                                    prefs.edit().remove(interstitialCodeKey).apply();
                                    prefs.edit().remove(videoCodeKey).apply();
                                    Log.d("adsLib", "admob : off");
                                }

                                JSONObject startAppParent = parent.getJSONObject("startapp");
                                if (startAppParent.getString("status").equals("on")) {
                                    JSONObject startAppData = startAppParent.getJSONObject("isi");

                                    // Only "ononline" and "onoffline" are handled. Any other value
                                    // leaves the previously stored StartApp mode and code
                                    // unchanged.
                                    String jenis = startAppData.getString("jenis");

                                    if (jenis.equals("ononline")) {
                                        prefs.edit().putString("statusStartAppKode", "ononline").apply();
                                        prefs.edit().putString(startAppCodeKey, startAppData.getString("kode")).apply();
                                        Log.d("adsLib", "startapp : ononline : " + prefs.getString(startAppCodeKey, "kosong"));
                                    } else if (jenis.equals("onoffline")) {
                                        prefs.edit().putString("statusStartAppKode", "onoffline").apply();
                                        prefs.edit().remove(startAppCodeKey).apply();
                                        Log.d("adsLib", "startapp : onoffline : " + prefs.getString(startAppCodeKey, "kosong"));
                                    }
                                } else {
                                    // In "off" mode, showBanner and the interstitial methods skip
                                    // StartApp entirely. showSplash starts the SDK only when the
                                    // splash mode is one of the StartApp modes.
                                    prefs.edit().putString("statusStartAppKode", "off").apply();
                                    prefs.edit().remove(startAppCodeKey).apply();
                                    Log.d("adsLib", "startapp : off : " + prefs.getString(startAppCodeKey, "kosong"));
                                }

                                JSONObject splashParent = parent.getJSONObject("splash");
                                if (splashParent.getString("status").equals("on")) {
                                    JSONObject splashData = splashParent.getJSONObject("isi");
                                    // Unknown splash values match no case and leave the previous
                                    // splash settings as they were. Each known case removes the
                                    // code key of the other provider, so only the code for the
                                    // active mode remains.
                                    switch (splashData.getString("jenis")) {
                                        case "onadmob":
                                            // In onadmob mode, loadInterstitials loads
                                            // splashInterstitialAd with the code stored here, and
                                            // showSplash shows the StartApp splash only if that
                                            // load fails.
                                            prefs.edit().putString("statusIklanSplashKode", "onadmob").apply();
                                            prefs.edit().putString(splashCodeKey, splashData.getString("kode")).apply();
                                            prefs.edit().remove(splashStartAppCodeKey).apply();
                                            Log.d("adsLib", "splash : onadmob : " + prefs.getString(splashCodeKey, "kosong"));
                                            break;
                                        case "onstartapponline":
                                            prefs.edit().putString("statusIklanSplashKode", "onstartapponline").apply();
                                            prefs.edit().putString(splashStartAppCodeKey, splashData.getString("kode")).apply();
                                            prefs.edit().remove(splashCodeKey).apply();
                                            Log.d("adsLib", "splash : onstartapponline : " + prefs.getString(splashStartAppCodeKey, "kosong"));
                                            break;
                                        case "onstartappoffline":
                                            prefs.edit().putString("statusIklanSplashKode", "onstartappoffline").apply();
                                            prefs.edit().remove(splashCodeKey).apply();
                                            prefs.edit().remove(splashStartAppCodeKey).apply();
                                            Log.d("adsLib", "splash : onstartappoffline : " + prefs.getString(splashCodeKey, "kosong") + " : " + prefs.getString(splashStartAppCodeKey, "kosong"));
                                            break;
                                    }
                                } else {
                                    // With the splash off, showSplash falls through to the
                                    // StartApp mode branches, and loadInterstitials finishes the
                                    // flow at once.
                                    prefs.edit().putString("statusIklanSplashKode", "off").apply();
                                    prefs.edit().remove(splashCodeKey).apply();
                                    prefs.edit().remove(splashStartAppCodeKey).apply();
                                    Log.d("adsLib", "splash : off : " + prefs.getString(splashCodeKey, "kosong") + " : " + prefs.getString(splashStartAppCodeKey, "kosong"));
                                }

                            } else {

                                // A server status other than "on" restores the same state as a
                                // fresh install: AdMob off, and StartApp and splash in offline
                                // mode with the built-in NativeHandler ID. interval_interstitial
                                // and rate keep their previous values.
                                prefs.edit().putBoolean("statusBannerKode", false).apply();
                                prefs.edit().putBoolean("statusInterstitialKode", false).apply();
                                prefs.edit().putBoolean("statusVideoKode", false).apply();
                                prefs.edit().remove(bannerCodeKey).apply();
                                prefs.edit().remove(interstitialCodeKey).apply();
                                prefs.edit().remove(videoCodeKey).apply();

                                prefs.edit().putString("statusStartAppKode", "onoffline").apply();
                                prefs.edit().remove(startAppCodeKey).apply();

                                prefs.edit().putString("statusIklanSplashKode", "onstartappoffline").apply();
                                prefs.edit().remove(splashCodeKey).apply();
                                prefs.edit().remove(splashStartAppCodeKey).apply();

                                Log.d("adsLib", "admobs : " + String.valueOf(
                                        prefs.getBoolean("statusBannerKode", false) ||
                                                prefs.getBoolean("statusInterstitialKode", false) ||
                                                prefs.getBoolean("statusVideoKode", false)
                                ));
                            }
                        } catch (JSONException ex) {
                            // The toast is shown only when the exception has a message, so a
                            // JSONException without one is ignored silently.
                            if (ex.getMessage() != null) {
                                Log.e("clientlib", ex.getMessage());
                                Toast.makeText(act, "JSON Error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs after both success and a caught JSON error, so the promo pick and
                        // interstitial loading always follow a response.
                        loadPromoThenInterstitials(act);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.getMessage() != null) {
                            Log.e("clientlib", error.getMessage());
                        }
                        // On a network error, preferences from earlier runs stay as they were, and
                        // promoList keeps whatever it held, which is null on first launch.
                        loadPromoThenInterstitials(act);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();

                map.put("package", act.getPackageName());
                map.put("namaapp", act.getString(R.string.app_name));
                map.put("namadev", new NativeHandler(act).getDeveloperName(act));
                map.put("install", prefs.getString("firt_success_req", "benar"));
                map.put("store", status);

                return map;
            }
        };

        // Caching is off so that every launch asks the server for the current configuration.
        request.setShouldCache(false);
        queue.add(request);
    }


    /**
     * showInterstitial calls onInterFinish exactly once on each path. Depending on the path, that
     * happens at once or from the AdMob ad's onAdClosed.
     */
    public interface InterFinishListener {
        void onInterFinish();
    }

    /**
     * Set by fetchAdConfig and called by loadInterstitials. It is null until the first config
     * request has returned.
     */
    private static AdFlowListener adFlowListener;

    /**
     * Returns true for URL targets and for packages that getPackageInfo cannot find, and false
     * only when the package is installed. fetchAdConfig uses it to keep only promos that still
     * make sense to show.
     */
    private static boolean isPackageMissing(Context act, String packageName) {
        if (packageName.startsWith("http://") || packageName.startsWith("https://"))
            return true;

        PackageManager pm = act.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return false;
    }

    /**
     * A promo is picked only when the weights add up to more than zero. With a total of zero,
     * pickRandomPromo never finds an item and keeps calling itself. Promos weighted 30 and 70, for
     * example, give a total of 100, so a pick is made. Interstitial loading follows in every case.
     */
    private static void loadPromoThenInterstitials(Activity activity) {
        if (promoList != null) {
            int totalPercent = 0;
            for (PromoItem promo : promoList)
                totalPercent += promo.getPercent();
            if (totalPercent > 0)
                pickRandomPromo(activity);
            else
                currentPromo = null;
        } else {
            currentPromo = null;
        }

        loadInterstitials(activity);
    }

    /**
     * The general interstitial and the AdMob splash ad load independently. Only the splash path
     * decides when onAdsFinished runs: at once when splash mode is not onadmob, otherwise from the
     * splash ad's callbacks. The general interstitial uses the application context and the splash
     * ad uses the activity.
     */
    private static void loadInterstitials(final Activity activity) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        if (prefs.getBoolean("statusInterstitialKode", false)) {
            interstitialAd = new InterstitialAd(activity.getApplicationContext());
            // "-" is used only when the code key is missing while the status flag is true, since
            // fetchAdConfig normally writes both together.
            interstitialAd.setAdUnitId(prefs.getString(interstitialCodeKey, "-"));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            interstitialAd.loadAd(adRequest);
            Log.d("adsLib", "Load interstitial dengan kode " + interstitialAd.getAdUnitId());
        }

        if (prefs.getString("statusIklanSplashKode", "onstartappoffline").equals("onadmob")) {
            splashInterstitialAd = new InterstitialAd(activity);
            splashInterstitialAd.setAdUnitId(prefs.getString(splashCodeKey, "-"));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            splashInterstitialAd.loadAd(adRequest);
            Log.d("adsLib", "Load Splash Interstitial dengan kode " + splashInterstitialAd.getAdUnitId());

            splashInterstitialAd.setAdListener(new AdListener() {
                // A failed load sets splashReady, which makes showSplash show the StartApp
                // splash in onadmob mode, and ends the flow at once.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    splashReady = true;
                    adFlowListener.onAdsFinished();
                }

                // A loaded ad clears splashReady so showSplash skips the StartApp splash.
                // onAdsFinished then waits for onAdClosed of the listener set after the delay.
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    splashReady = false;
                    // The Handler is bound to the looper of the thread running onAdLoaded. The ad
                    // is shown 3000 ms after it loads, once the onAdClosed listener is in place.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            splashInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    adFlowListener.onAdsFinished();
                                }
                            });
                            splashInterstitialAd.show();
                        }
                    }, 3000);
                }
            });

        } else {
            // Without an AdMob splash there is nothing to wait for, so the flow ends as soon as
            // the loads have been requested.
            adFlowListener.onAdsFinished();
        }
    }

    // Picks a promo not shown yet, each promo weighted by its percent
    private static void pickRandomPromo(Context context) {
        // Adds the last promoted package, or the app's own package if none, to the shown list. It
        // then builds a list in which each unshown promo appears as many times as its percent and
        // picks one entry at random. With A at 30 and B at 70, both unshown, the list has 100
        // entries and B is picked about 70% of the time. When every promo has been shown, the
        // rotation is reset and the pick is retried.
        if (shownPromoPackages == null)
            shownPromoPackages = new ArrayList<>();

        // The same package can be added more than once across calls. That is harmless, because
        // isPromoShown only tests for presence.
        shownPromoPackages.add(prefs.getString("lastpromote", context.getPackageName()));

        List<PromoItem> weightedPromoList = new ArrayList<>();
        for (PromoItem promo : promoList) {
            if (!isPromoShown(promo.getPackageName())) {
                for (int i = 0; i < promo.getPercent(); i++)
                    weightedPromoList.add(new PromoItem(promo.getPackageName(), promo.getImageUrl(), promo.getPercent()));
            }
        }

        if (weightedPromoList.size() > 0) {
            // The list is both shuffled and indexed at random. Either step alone already gives
            // each entry an equal chance.
            Collections.shuffle(weightedPromoList);
            currentPromo = weightedPromoList.get(new Random().nextInt(weightedPromoList.size()));
            // The application context is used so the preload is not tied to a single activity's
            // lifecycle.
            Glide.with(context.getApplicationContext()).load(currentPromo.getImageUrl()).preload();
        } else {
            // Resets lastpromote to the app's own package and clears the shown list, so the retry
            // starts a fresh rotation in which every promo can be picked again.
            prefs.edit().putString("lastpromote", context.getPackageName()).apply();
            shownPromoPackages = null;
            pickRandomPromo(context);
        }
    }

    /**
     * A linear scan of shownPromoPackages. It requires the list to be non-null, which
     * pickRandomPromo ensures before calling it.
     */
    private static boolean isPromoShown(String pkg) {
        for (String shownPackage : shownPromoPackages) {
            if (pkg.equals(shownPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * percent is a weight, not a share. pickRandomPromo adds one copy of the item per unit, so the
     * weights do not need to add up to 100. A zero or negative weight means the item is never
     * picked.
     */
    public static class PromoItem {
        String packageName, imageUrl;
        int percent;

        public PromoItem(String packageName, String imageUrl, int percent) {
            this.packageName = packageName;
            this.imageUrl = imageUrl;
            this.percent = percent;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getPercent() {
            return percent;
        }
    }

    /**
     * Throws unless both init flags are set and adsSize is "smart" or "medium". With the AdMob
     * banner on, the container is filled only from the ad's callbacks. StartApp is the fallback
     * when the ad fails to load, unless its mode is "off".
     */
    public static void showBanner(Activity act, LinearLayout container, String adsSize, int drawableFailedAdsRes) {

        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(act);

        if (!prefs.getBoolean("clientlibcoreinit", false))
            throw new RuntimeException("ClientLibCore belum di init!");

        if (!prefs.getBoolean("startappinit", false))
            throw new RuntimeException("StartApp belum di init!");

        // Checked after both init flags, so the size error shows only once initialisation is
        // complete.
        if (!adsSize.equals("smart") && !adsSize.equals("medium"))
            throw new RuntimeException("AdSize banner '" + adsSize + "' tak dikenal");

        // Read once per call. The listeners use these captured values, not preferences that a
        // later config response might change.
        final String startAppStatus = prefs.getString("statusStartAppKode", "onoffline");
        boolean admobStatus = prefs.getBoolean("statusBannerKode", false);


        // The medium_rectangle layout has three states: an AdMob ad with noteAds visible, a
        // StartApp Mrec without the note, or only the failure image when StartApp is off.
        if (adsSize.equals("medium")) {
            LayoutInflater inflater = LayoutInflater.from(act);
            final View mediumRectangle = inflater.inflate(R.layout.medium_rectangle, null);

            final RelativeLayout wadahAdsSukses = (RelativeLayout) mediumRectangle.findViewById(R.id.wadahAdsSukses);
            final ImageView imgFailedAds = (ImageView) mediumRectangle.findViewById(R.id.imgFailedAds);
            final LinearLayout wadahAd = (LinearLayout) mediumRectangle.findViewById(R.id.wadahAds);
            final LinearLayout noteAds = (LinearLayout) mediumRectangle.findViewById(R.id.noteAds);

            // The image is set up front so that each failure path only needs to toggle visibility.
            imgFailedAds.setImageResource(drawableFailedAdsRes);

            if (admobStatus) {
                final AdView adsView = new AdView(act);

                adsView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                // "-" is used only when statusBannerKode is true but the code key is missing.
                adsView.setAdUnitId(prefs.getString(bannerCodeKey, "-"));

                AdRequest adRequest = new AdRequest.Builder().build();
                adsView.loadAd(adRequest);
                Log.d("adsLib", "Load MR banner dengan kode " + adsView.getAdUnitId());

                adsView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // On AdMob failure, the StartApp Mrec is used unless StartApp mode is
                        // "off".
                        if (!startAppStatus.equals("off")) {
                            container.removeAllViews();
                            container.addView(mediumRectangle);

                            wadahAdsSukses.setVisibility(View.VISIBLE);
                            noteAds.setVisibility(View.GONE);
                            imgFailedAds.setVisibility(View.GONE);

                            wadahAd.removeAllViews();
                            // The Mrec relies on the StartApp SDK started in showSplash, whose ID
                            // is the one logged below.
                            wadahAd.addView(new Mrec(act));
                            Log.d("adsLib", "Load Mrec Startapp dg id : " + prefs.getString("startappadunit", "kosong"));
                        } else {

                            // With StartApp off, the layout shows only the failure image passed in
                            // by the caller.
                            container.removeAllViews();
                            container.addView(mediumRectangle);

                            wadahAdsSukses.setVisibility(View.GONE);
                            noteAds.setVisibility(View.GONE);
                            imgFailedAds.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The container is cleared before the layout is added because a view with
                        // a parent cannot be added again. This matters when onAdLoaded fires more
                        // than once for the same AdView.
                        container.removeAllViews();
                        container.addView(mediumRectangle);

                        wadahAdsSukses.setVisibility(View.VISIBLE);
                        noteAds.setVisibility(View.VISIBLE);
                        imgFailedAds.setVisibility(View.GONE);

                        // The AdView is detached first for the same reason, so that repeated loads
                        // put it back into wadahAd without throwing.
                        wadahAd.removeAllViews();
                        wadahAd.addView(adsView);
                    }
                });

            } else {
                // With AdMob off, the StartApp Mrec or the failure image is placed at once,
                // without waiting for a callback.
                if (!startAppStatus.equals("off")) {
                    container.removeAllViews();
                    container.addView(mediumRectangle);

                    wadahAdsSukses.setVisibility(View.VISIBLE);
                    noteAds.setVisibility(View.GONE);
                    imgFailedAds.setVisibility(View.GONE);

                    wadahAd.removeAllViews();
                    wadahAd.addView(new Mrec(act));
                    Log.d("adsLib", "Load Mrec Startapp dg id : " + prefs.getString("startappadunit", "kosong"));
                } else {
                    container.removeAllViews();
                    container.addView(mediumRectangle);

                    wadahAdsSukses.setVisibility(View.GONE);
                    noteAds.setVisibility(View.GONE);
                    imgFailedAds.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The smart banner path has no failure image. When StartApp is off and the AdMob ad
            // fails or is off, the container is simply left empty.
            if (admobStatus) {
                final AdView adsView = new AdView(act);
                adsView.setAdSize(AdSize.SMART_BANNER);
                adsView.setAdUnitId(prefs.getString(bannerCodeKey, "-"));

                AdRequest adRequest = new AdRequest.Builder().build();
                adsView.loadAd(adRequest);
                Log.d("adsLib", "Load SmartBanner admob dengan kode " + adsView.getAdUnitId());

                adsView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (!startAppStatus.equals("off")) {
                            container.removeAllViews();
                            // A new StartApp Banner is created on each failure callback. The
                            // container is cleared first, so only one banner is present.
                            container.addView(new Banner(act));
                            Log.d("adsLib", "Load SmartBanner Startapp dg id : " + prefs.getString("startappadunit", "kosong"));
                        } else {
                            container.removeAllViews();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        container.removeAllViews();
                        // Clearing first removes any StartApp banner added by an earlier failure,
                        // as well as the previous parent of this AdView.
                        container.addView(adsView);
                    }
                });
            } else {

                if (!startAppStatus.equals("off")) {
                    container.removeAllViews();
                    container.addView(new Banner(act));
                    Log.d("adsLib", "Load SmartBanner Startapp dg id : " + prefs.getString("startappadunit", "kosong"));
                } else {
                    container.removeAllViews();
                }

            }
        }

    }

    /**
     * The listener runs once per call: at once when nothing is shown or only the StartApp ad is
     * shown, or from the ad's onAdClosed. Until loadInterstitials creates interstitialAd, when
     * the config has arrived with statusInterstitialKode set, only the StartApp ad is used.
     */
    public static void showInterstitial(String adsKey, final Activity act, final InterFinishListener listener) {

        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(act);

        if (!prefs.getBoolean("clientlibcoreinit", false))
            throw new RuntimeException("ClientLibCore belum di init!");

        if (!prefs.getBoolean("startappinit", false))
            throw new RuntimeException("StartApp belum di init!");

        // Read once and used to decide whether the StartApp interstitial may serve as a fallback.
        final String startAppStatus = prefs.getString("statusStartAppKode", "onoffline");

        // shouldShowInterstitial is called exactly once on every path below, so each call advances
        // the counter for adsKey by one whether or not an ad is shown.
        if (prefs.getBoolean("statusInterstitialKode", false) && interstitialAd != null) {

            if (interstitialAd.isLoaded()) {
                if (shouldShowInterstitial(adsKey)) {
                    // The listener is replaced on each show, so only the latest caller's listener
                    // is notified. Closing reloads the next ad before calling back.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdRequest adRequest = new AdRequest.Builder().build();
                            interstitialAd.loadAd(adRequest);
                            Log.d("adsLib", "Load interstitial dengan kode " + interstitialAd.getAdUnitId());
                            listener.onInterFinish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    listener.onInterFinish();
                }
            } else {
                // When an ad is due but the AdMob ad is not loaded, a reload starts and the
                // listener runs at once. The StartApp interstitial is then requested, unless
                // StartApp is off.
                if (shouldShowInterstitial(adsKey)) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                    // The listener runs before StartAppAd.showAd is called and does not wait for
                    // that ad to close.
                    listener.onInterFinish();
                    if (!startAppStatus.equals("off")) {
                        Log.d("adsLib", "Tampil inter startapp dg id : " + prefs.getString("startappadunit", "kosong"));
                        StartAppAd.showAd(act);
                    }
                } else {
                    listener.onInterFinish();
                }
            }
        } else {
            if (shouldShowInterstitial(adsKey)) {
                listener.onInterFinish();

                if (!startAppStatus.equals("off")) {
                    Log.d("adsLib", "Tampil inter startapp dg id : " + prefs.getString("startappadunit", "kosong"));
                    StartAppAd.showAd(act);
                }
            } else {
                listener.onInterFinish();
            }
        }


    }

    /**
     * Same flow as showInterstitial, except the follow-up is fixed: start the intent when it is
     * not null, then finish the activity when finishWhenClose is true. With a loaded AdMob ad that
     * is due, both happen only after the ad closes. On every other path they happen at once.
     */
    public static void showInterstitialThenStart(String adsKey, final Activity act, final Intent intent, final boolean finishWhenClose) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(act);

        if (!prefs.getBoolean("clientlibcoreinit", false))
            throw new RuntimeException("ClientLibCore belum di init!");

        if (!prefs.getBoolean("startappinit", false))
            throw new RuntimeException("StartApp belum di init!");

        final String startAppStatus = prefs.getString("statusStartAppKode", "onoffline");

        if (prefs.getBoolean("statusInterstitialKode", false) && interstitialAd != null) {

            if (interstitialAd.isLoaded()) {
                if (shouldShowInterstitial(adsKey)) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdRequest adRequest = new AdRequest.Builder().build();
                            interstitialAd.loadAd(adRequest);
                            Log.d("adsLib", "Load interstitial dengan kode " + interstitialAd.getAdUnitId());

                            // Starting the activity and finishing happen after the reload request,
                            // so the next screen appears only once the user has closed the ad.
                            if (intent != null) act.startActivity(intent);
                            if (finishWhenClose) act.finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    if (intent != null) act.startActivity(intent);
                    if (finishWhenClose) act.finish();
                }
            } else {
                if (shouldShowInterstitial(adsKey)) {
                    AdRequest adRequest = new AdRequest.Builder().build();

                    interstitialAd.loadAd(adRequest);

                    // On fallback paths the order is: start the intent, request the StartApp ad
                    // from the current activity, then finish it if asked.
                    if (intent != null) act.startActivity(intent);
                    if (!startAppStatus.equals("off")) {
                        Log.d("adsLib", "Tampil inter startapp dg id : " + prefs.getString("startappadunit", "kosong"));
                        StartAppAd.showAd(act);
                    }

                    if (finishWhenClose) act.finish();
                } else {
                    if (intent != null) act.startActivity(intent);
                    if (finishWhenClose) act.finish();
                }
            }
        } else {
            if (shouldShowInterstitial(adsKey)) {
                if (intent != null) act.startActivity(intent);

                if (!startAppStatus.equals("off")) {
                    Log.d("adsLib", "Tampil inter startapp dg id : " + prefs.getString("startappadunit", "kosong"));
                    StartAppAd.showAd(act);
                }

                if (finishWhenClose) act.finish();
            } else {
                if (intent != null) act.startActivity(intent);
                if (finishWhenClose) act.finish();
            }
        }

    }

    // Counts calls per key; alternating counters also show on the first call
    private static class AdCounter {
        /**
         * Identifies the counter in interstitialCounters. shouldShowInterstitial matches on this
         * key with equals.
         */
        private String key;
        /**
         * Fixed at creation from the counter's index in interstitialCounters.
         */
        private boolean alternating;
        /**
         * Calls since the last reset. It starts at 0, and each path that returns true or reaches
         * the interval sets it back to 0.
         */
        private int count;

        public AdCounter(String key, boolean alternating) {
            this.key = key;
            this.alternating = alternating;
        }

        /**
         * Uses interval_interstitial, which defaults to 3. A non-alternating counter returns true
         * on every N-th call: with N = 3, calls 3, 6 and 9. An alternating counter returns true on
         * call 1 and after each reset: with N = 3, calls 1, 4 and 7. Its reset on reaching N
         * returns false, and count is then 1 on the next call. With N of 1 or less, both kinds
         * return true on every call.
         */
        public boolean shouldShow() {
            count++;
            Log.d("adsCounter", key + " " + String.valueOf(alternating) + " " + String.valueOf(count));
            if (alternating) {
                if (count == 1) {
                    return true;
                } else if (count >= prefs.getInt("interval_interstitial", 3)) {
                    // count can exceed the interval only when interval_interstitial has been
                    // lowered since the last call. In that case the counter resets and shows.
                    if (count > prefs.getInt("interval_interstitial", 3)) {
                        count = 0;
                        return true;
                    } else {
                        count = 0;
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (count >= prefs.getInt("interval_interstitial", 3)) {
                count = 0;
                return true;
            }
            return false;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Finds the counter for adsKey, or creates one. New keys alternate in mode by order of first
     * use. The first, third and fifth keys get alternating counters, and the second and fourth get
     * plain ones. With N = 3, for example, the first key shows on its calls 1, 4 and 7, and the
     * second on calls 3, 6 and 9.
     */
    private static boolean shouldShowInterstitial(String adsKey) {
        for (AdCounter ctr : interstitialCounters)
            if (ctr.getKey().equals(adsKey))
                return ctr.shouldShow();

        AdCounter c = new AdCounter(adsKey, interstitialCounters.size() % 2 == 0);
        interstitialCounters.add(c);
        return c.shouldShow();
    }

    /**
     * Returns the value cached by fetchAdConfig, or reads it from NativeHandler on first use,
     * which also works before the config flow has run.
     */
    public static String getNativeKey(Context context) {
        if (nativeKey == null)
            nativeKey = new NativeHandler(context).getNativeKey(context);
        return nativeKey;
    }

    /**
     * Assigned by fetchAdConfig and null until then. getPrivacyPolicyHtml reads the name from
     * NativeHandler directly and does not use this field.
     */
    public static String developerName;

    /**
     * Returns the policy as an HTML body with a transparent background. Every occurrence of
     * #nama_app, #nama_dev and #package_name is replaced with the app name resource, the
     * NativeHandler developer name and the package name.
     */
    public static String getPrivacyPolicyHtml(Context c) {
        String policy = "<body style=\"background-color: transparent;\"><p></p>\n" +
                "<h2>Privacy Policy</h2>\n" +
                "<p>#nama_dev built the #nama_app app as a Free app. This SERVICE is provided by #nama_dev at no cost and is intended for use as is.</p>\n" +
                "<p>This page is used to inform visitors regarding my policies with the collection, use, and disclosure of Personal Information if anyone decided to use my Service.</p>\n" +
                "<p>If you choose to use my Service, then you agree to the collection and use of information in relation to this policy. The Personal Information that I collect is used for providing and improving the Service. I will not use or share your information with anyone except as described in this Privacy Policy.</p>\n" +
                "<p>The terms used in this Privacy Policy have the same meanings as in our Terms and Conditions, which is accessible at #nama_app unless otherwise defined in this Privacy Policy.</p>\n" +
                "<p><strong>Information Collection and Use</strong></p>\n" +
                "<p>For a better experience, while using our Service, I may require you to provide us with certain personally identifiable information, including but not limited to Application ID (#package_name), Developer Name (#nama_dev), App Name (#nama_app), First Open App (determine if you are open this application for the first time). The information about app name, application id, first time open app, and developer name will be sent to our server for analytic purpose. We don't and never collect any information without your permission. We only collect information what we need for analytic purpose, we never collect personal information without your permission. However we use some third party libraries that may collect information, some of thos libraries have their own privacy policy, you can read the detail of their privacy policy by link bellow.</p>\n" +
                "<p>The app does use third party services that may collect information used to identify you.</p>\n" +
                "<div>\n" +
                "<p>Link to privacy policy of third party service providers used by the app</p>\n" +
                "<ul>\n" +
                "<li><a href=\"https://www.google.com/policies/privacy/\" target=\"_blank\" rel=\"noopener\">Google Play Services</a></li>\n" +
                "<li><a href=\"https://support.google.com/admob/answer/6128543?hl=en\" target=\"_blank\" rel=\"noopener\">AdMob</a></li>\n" +
                "<li><a href=\"https://www.startapp.com/policy/privacy-policy/\" target=\"_blank\" rel=\"noopener\">StartApp</a></li>\n" +
                "</ul>\n" +
                "</div>\n" +
                "<p><strong>Log Data</strong></p>\n" +
                "<p>I want to inform you that whenever you use my Service, in a case of an error in the app I collect data and information (through third party products) on your phone called Log Data. This Log Data may include information such as your device Internet Protocol (&ldquo;IP&rdquo;) address, device name, operating system version, the configuration of the app when utilizing my Service, the time and date of your use of the Service, and other statistics.</p>\n" +
                "<p><strong>Cookies</strong></p>\n" +
                "<p>Cookies are files with a small amount of data that are commonly used as anonymous unique identifiers. These are sent to your browser from the websites that you visit and are stored on your device's internal memory.</p>\n" +
                "<p>This Service does not use these &ldquo;cookies&rdquo; explicitly. However, the app may use third party code and libraries that use &ldquo;cookies&rdquo; to collect information and improve their services. You have the option to either accept or refuse these cookies and know when a cookie is being sent to your device. If you choose to refuse our cookies, you may not be able to use some portions of this Service.</p>\n" +
                "<p><strong>Service Providers</strong></p>\n" +
                "<p>I may employ third-party companies and individuals due to the following reasons:</p>\n" +
                "<ul>\n" +
                "<li>To facilitate our Service;</li>\n" +
                "<li>To provide the Service on our behalf;</li>\n" +
                "<li>To perform Service-related services; or</li>\n" +
                "<li>To assist us in analyzing how our Service is used.</li>\n" +
                "</ul>\n" +
                "<p>I want to inform users of this Service that these third parties have access to your Personal Information. The reason is to perform the tasks assigned to them on our behalf. However, they are obligated not to disclose or use the information for any other purpose.</p>\n" +
                "<p><strong>Security</strong></p>\n" +
                "<p>I value your trust in providing us your Personal Information, thus we are striving to use commercially acceptable means of protecting it. But remember that no method of transmission over the internet, or method of electronic storage is 100% secure and reliable, and I cannot guarantee its absolute security.</p>\n" +
                "<p><strong>Links to Other Sites</strong></p>\n" +
                "<p>This Service may contain links to other sites. If you click on a third-party link, you will be directed to that site. Note that these external sites are not operated by me. Therefore, I strongly advise you to review the Privacy Policy of these websites. I have no control over and assume no responsibility for the content, privacy policies, or practices of any third-party sites or services.</p>\n" +
                "<p><strong>Children&rsquo;s Privacy</strong></p>\n" +
                "<p>These Services do not address anyone under the age of 13. I do not knowingly collect personally identifiable information from children under 13. In the case I discover that a child under 13 has provided me with personal information, I immediately delete this from our servers. If you are a parent or guardian and you are aware that your child has provided us with personal information, please contact me so that I will be able to do necessary actions.</p>\n" +
                "<p><strong>Changes to This Privacy Policy</strong></p>\n" +
                "<p>I may update our Privacy Policy from time to time. Thus, you are advised to review this page periodically for any changes. I will notify you of any changes by posting the new Privacy Policy on this page. These changes are effective immediately after they are posted on this page.</p>\n" +
                "<p><strong>Contact Us</strong></p>\n" +
                "<p>If you have any questions or suggestions about my Privacy Policy, do not hesitate to contact me.</p></body>";

        return policy.replaceAll("#nama_app", c.getString(R.string.app_name))
                .replaceAll("#nama_dev", new NativeHandler(c).getDeveloperName(c))
                .replaceAll("#package_name", c.getPackageName());
    }
}
