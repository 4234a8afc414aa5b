/*
 * Shows the song collections in a RecyclerView backed by CollectionsAdapter, choosing one of two
 * setups by whether the launching intent carries a "bot" string extra. Without that extra, a
 * "smart" banner is placed in the ads container before the list is built. With it, no banner is
 * shown, and if a "scroll" extra is also present the list jumps to its last item. Back and the Up
 * arrow both hand control to AdManager's interstitial-then-start call instead of finishing
 * directly.
 */
package com.taldalor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.weldanix.clientlib.AdManager;
import com.langsungtembusaman.bestBTSmusicnew.R;
import com.taldalor.a.CollectionsAdapter;
import com.taldalor.util.SpacingItemDecoration;

public class CollectionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            getSupportActionBar().setTitle("Collections");
        } catch (Exception e) {
            // ignore
        }
        // Only the presence of the extra matters; its value is never read.
        if (getIntent().getStringExtra("bot") == null) {
            setupCollections();
        } else {
            setupCollectionsScrolled();
        }
    }

    private void setupCollections() {
        LinearLayout adsContainer = (LinearLayout) findViewById(R.id.wadahAdsCollections);
        AdManager.showBanner(this, adsContainer, "smart", 0);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleCollections);
        CollectionsAdapter collectionsAdapter = new CollectionsAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, this));
        recyclerView.setAdapter(collectionsAdapter);
    }

    /**
     * Builds the same list as setupCollections without the banner, so any change to the list setup
     * has to be made in both methods.
     */
    private void setupCollectionsScrolled() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleCollections);
        CollectionsAdapter collectionsAdapter = new CollectionsAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, this));
        recyclerView.setAdapter(collectionsAdapter);
        // "scroll" is also tested for presence only.
        if (getIntent().getStringExtra("scroll") != null) {
            // Targets the last position, for example position 39 when the adapter holds 40 items.
            int scrollPos = collectionsAdapter.getItemCount() - 1;
            recyclerView.scrollToPosition(scrollPos);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is passed to AdManager under the "back" tag with a null target rather than calling
        // finish here.
        AdManager.showInterstitialThenStart("back", this, null, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow takes the same path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
