/*
 * Walks the screens reached from the menu after a launch against the stub server: the menu's
 * buttons, the full list, the search list, the bookmark list with its reload on return, and the
 * policy page. Lists are measured and laid out by hand so their rows exist. Rows are clicked, and
 * the intents the activities start are read back from Robolectric instead of being followed.
 */
package com.taldalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.langsungtembusaman.bestBTSmusicnew.R;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.Mrec;
import com.taldalor.AppTestBase;
import com.taldalor.util.IndexPreferences;
import com.taldalor.util.Song;
import com.taldalor.util.SongRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import stubserver.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    private static Activity open(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        return AppStart.step(from);
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Measured unconstrained, then given a 480 by 2000 box. Without a layout pass the list
        // binds no rows and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String rowTitle(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtTitle)).getText().toString();
    }

    private static Intent tap(Activity activity, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The next intent the activity started, which is how the effect of the tap is read back.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuShowsMediumBannerAndOpensItsFourScreens() throws Exception {
        MenuActivity menu = launchToMenu();
        // Waiting lets the asynchronous ad loading run before the medium banner is looked for.
        waitFor(() -> ((LinearLayout) menu.findViewById(R.id.wadahAdsMenu)).getChildCount() == 1);
        assertTrue(((LinearLayout) menu.findViewById(R.id.wadahAds)).getChildAt(0) instanceof Mrec);

        // Each button is clicked on the same menu instance, and the screens opened are not closed
        // in between.
        assertTrue(open(menu, R.id.btnCollections) instanceof CollectionsActivity);
        assertTrue(open(menu, R.id.btnBookmark) instanceof BookmarkActivity);
        assertTrue(open(menu, R.id.btnSearch) instanceof SearchActivity);
        assertTrue(open(menu, R.id.btnMore) instanceof PrivacyPolicyActivity);
    }

    @Test
    public void collectionsListsEverySongAndOpensThePlayerAtItsPosition() throws Exception {
        MenuActivity menu = launchToMenu();
        CollectionsActivity collections = (CollectionsActivity) open(menu, R.id.btnCollections);
        waitFor(() -> ((LinearLayout) collections.findViewById(R.id.wadahAdsCollections)).getChildAt(0) instanceof Banner);
        RecyclerView list = list(collections, R.id.recycleCollections);

        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("City Run", rowTitle(list, 1));
        // The credit column shows the category of the song at row 3.
        assertEquals("Slow Songs", ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.txtCredit)).getText().toString());
        Intent player = tap(collections, list, 1);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The registry position of the tapped row, passed as a string.
        assertEquals("1", player.getStringExtra("index"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void collectionsWithBotHasNoBannerAndWithScrollShowsTheLastRow() {
        // Sets the two stored flags, then builds a 60-song registry here, so the screen opens
        // directly without the splash.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("clientlibcoreinit", true).putBoolean("startappinit", true).apply();
        SongRegistry.songs = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            SongRegistry.songs.add(new Song("Pop", "Song " + i, "http://localhost:8765/songs/Pop/" + i + ".wav", Song.SongSource.ONLINE));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionsActivity.class)
                .putExtra("bot", "1").putExtra("scroll", "1");
        CollectionsActivity collections = Robolectric.buildActivity(CollectionsActivity.class, intent).setup().get();
        RecyclerView list = list(collections, R.id.recycleCollections);

        assertEquals(0, ((LinearLayout) collections.findViewById(R.id.wadahAdsCollections)).getChildCount());
        // Position 59 is the last of the 60 songs, so the list was scrolled to its end.
        assertEquals(59, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        Rect gap = new Rect();
        list.getItemDecorationAt(0).getItemOffsets(gap, list.getChildAt(1), list, new RecyclerView.State());
        assertEquals("2dp at twice the baseline density", 4, gap.bottom);
    }

    @Test
    public void searchFiltersByTitleAndOpensTheSongsRegistryPosition() throws Exception {
        SearchActivity search = (SearchActivity) open(launchToMenu(), R.id.btnSearch);
        ((SearchView) search.findViewById(R.id.searchViewContent)).setQuery("evening", false);
        // The query is set without submitting, so the filter follows the text change alone.
        RecyclerView list = list(search, R.id.recycleSearchContent);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Evening Tune", rowTitle(list, 1));
        // Row 1 is registry position 3: the filter keeps "Evening Tune Live" (2) and then "Evening
        // Tune" (3), so the index sent differs from the row.
        assertEquals("3", tap(search, list, 1).getStringExtra("index"));
    }

    @Test
    public void bookmarksListSavedSongsAndReloadWhenThePlayerReportsBack() throws Exception {
        MenuActivity menu = launchToMenu();
        // Saved before the bookmark screen opens, so its adapter reads both indexes when it is
        // built.
        IndexPreferences.saveIndex(2, menu);
        IndexPreferences.saveIndex(0, menu);
        BookmarkActivity bookmarks = (BookmarkActivity) open(menu, R.id.btnBookmark);
        RecyclerView list = list(bookmarks, R.id.recycleBookmark);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the song at registry index 2.
        assertEquals("Evening Tune Live", rowTitle(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult player = shadowOf(bookmarks).getNextStartedActivityForResult();
        // Opened for a result with request code 3, rather than through the base list's AdManager
        // path.
        assertEquals(3, player.requestCode);
        assertEquals("2", player.intent.getStringExtra("index"));

        // Un-bookmarked in the player, which answers as its back button does.
        IndexPreferences.removeIndex(2, menu);
        // Result code 3 with "result" true is what the player's back sends. The count drops only
        // because refresh rereads the saved indexes.
        shadowOf(bookmarks).receiveResult(player.intent, 3, new Intent().putExtra("result", true));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void privacyPolicyShowsThePolicyWithTheAppsNames() throws Exception {
        PrivacyPolicyActivity policy = (PrivacyPolicyActivity) open(launchToMenu(), R.id.btnMore);

        String html = shadowOf((WebView) policy.findViewById(R.id.webPrivacyPolicy)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>Music Player Developers built the Music Player app as a Free app."));
        assertTrue(html.contains("Application ID (com.langsungtembusaman.bestBTSmusicnew)"));
        assertEquals(View.VISIBLE, policy.findViewById(R.id.webPrivacyPolicy).getVisibility());
    }
}
