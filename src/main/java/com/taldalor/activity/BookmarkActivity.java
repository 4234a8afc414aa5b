/*
 * Lists bookmarked songs in a vertical RecyclerView backed by BookmarkAdapter, and reloads that
 * list when a screen started through openForResult reports back. The adapter is built once in
 * onCreate and kept in a field so onActivityResult can ask it to refresh. Request code 3 ties the
 * launch to its reply, and the reply must carry a boolean "result" extra set to true for the
 * refresh to run.
 */
package com.taldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.langsungtembusaman.bestBTSmusicnew.R;
import com.taldalor.a.BookmarkAdapter;
import com.taldalor.util.SpacingItemDecoration;

public class BookmarkActivity extends AppCompatActivity {

    private BookmarkAdapter bookmarkAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is set inside a try so a failure there still leaves a working list.
        try {
            getSupportActionBar().setTitle("Bookmark");
        } catch (Exception e) {
            // ignore
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleBookmark);

        bookmarkAdapter = new BookmarkAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, this));
        recyclerView.setAdapter(bookmarkAdapter);
    }

    /**
     * Uses request code 3, the only code onActivityResult acts on; PlayerActivity's back handler
     * returns the matching "result" extra.
     */
    public void openForResult(Intent i) {
        startActivityForResult(i, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and the extra are checked, not resultCode; a reply whose "result"
        // is missing or false leaves the list unchanged.
        if (requestCode == 3) {
            boolean result = data.getBooleanExtra("result", false);
            if (result) {
                bookmarkAdapter.refresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes at once with no AdManager step, unlike the back handling of the collection,
        // search and player screens.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow goes through onBackPressed so both exits behave the same.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
