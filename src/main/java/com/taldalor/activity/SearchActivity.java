/*
 * Searchable song list: every keystroke and every submit in the SearchView is passed to
 * SearchAdapter.filter, and the adapter feeds a vertical RecyclerView. Two setup methods build the
 * same screen and differ only in whether a "smart" banner is placed first, chosen by the presence
 * of a "bot" string extra on the launching intent. Back and the Up arrow both hand control to
 * AdManager's interstitial-then-start call.
 */
package com.taldalor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.weldanix.clientlib.AdManager;
import com.langsungtembusaman.bestBTSmusicnew.R;
import com.taldalor.a.SearchAdapter;
import com.taldalor.util.SpacingItemDecoration;

public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            getSupportActionBar().setTitle("Search...");
        } catch (Exception e) {
            // ignore
        }

        // Only the presence of the extra matters; its value is never read.
        if (getIntent().getStringExtra("bot") == null) {
            setupSearch();
        } else {
            setupSearchScrolled();
        }
    }

    private void setupSearch() {
        LinearLayout adsContainer = (LinearLayout) findViewById(R.id.wadahAdsSearch);
        AdManager.showBanner(this, adsContainer, "smart", 0);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleSearchContent);

        // Each setup builds its own adapter, and the query listener below captures this local.
        SearchAdapter adapter = new SearchAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, this));
        recyclerView.setAdapter(adapter);

        SearchView searchView = (SearchView) findViewById(R.id.searchViewContent);
        searchView.setQueryHint("Search something...");
        // Filtering runs on both change and submit, so the list follows the query as it is typed,
        // and clearing the field sends an empty query to filter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                adapter.filter(s);
                // Returning false lets the SearchView perform its default action as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.filter(s);
                // Returning false leaves the SearchView free to show suggestions, as it would with
                // no listener.
                return false;
            }
        });
    }

    /**
     * Same as setupSearch minus the banner, so a change to the list or the listener has to be made
     * in both methods.
     */
    private void setupSearchScrolled() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleSearchContent);

        SearchAdapter adapter = new SearchAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, this));
        recyclerView.setAdapter(adapter);

        SearchView searchView = (SearchView) findViewById(R.id.searchViewContent);
        searchView.setQueryHint("Search something...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                adapter.filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.filter(s);
                return false;
            }
        });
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
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
