/*
 * Main menu whose buttons each open one screen: collections, bookmarks, search, and the privacy
 * policy. On a normal launch with no "bot" extra, it first hands AdManager a splash using the
 * splash-load layout, then sets the menu layout, title, Up arrow, a "medium" banner and the four
 * click listeners. With the "bot" extra, only the layout is set. Back opens AdManager's exit
 * dialog instead of closing the menu.
 */
package com.taldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.weldanix.clientlib.AdManager;
import com.langsungtembusaman.bestBTSmusicnew.R;

public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("bot") == null) {
            setupMenu(savedInstanceState);
        } else {
            showMenuLayout();
        }
    }

    private void setupMenu(Bundle savedInstanceState) {
        // The splash call comes before setContentView and receives the saved state unchanged.
        AdManager.showSplash(this, savedInstanceState,
                R.layout.activity_splash_load, true);

        setContentView(R.layout.activity_menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            getSupportActionBar().setTitle("Main Menu");
        } catch (Exception e) {
            // ignore
        }

        LinearLayout adsContainer = (LinearLayout) findViewById(R.id.wadahAdsMenu);
        AdManager.showBanner(this, adsContainer, "medium", R.mipmap.ic_launcher);

        findViewById(R.id.btnCollections).setOnClickListener(view -> openCollections(view));

        findViewById(R.id.btnBookmark).setOnClickListener(view -> openBookmark(view));

        findViewById(R.id.btnSearch).setOnClickListener(view -> openSearch(view));

        // The "More" button leads to the privacy policy screen.
        findViewById(R.id.btnMore).setOnClickListener(view -> openPrivacyPolicy(view));
    }

    /**
     * Each opener uses a plain intent with no extras, so CollectionsActivity and SearchActivity
     * take their banner-showing setup.
     */
    private void openCollections(View v) {
        startActivity(new Intent(this, CollectionsActivity.class));
    }

    private void openBookmark(View v) {
        startActivity(new Intent(this, BookmarkActivity.class));
    }

    private void openSearch(View v) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    private void openPrivacyPolicy(View v) {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    /**
     * Sets only the layout: no title, Up arrow, banner or click listeners are attached on this
     * path.
     */
    private void showMenuLayout() {
        setContentView(R.layout.activity_menu);
    }

    @Override
    public void onBackPressed() {
        // Back shows AdManager's exit dialog with a null first argument instead of finishing.
        AdManager.showExitDialog(null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
