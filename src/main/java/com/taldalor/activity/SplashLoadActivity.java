/*
 * Entry screen that collects storage and audio-recording permissions, then loads the song
 * catalogue from the server into SongRegistry.songs and opens MenuActivity. The permission request
 * comes first and repeats after every denial, and a grant calls AdManager.checkPlayStoreListing.
 * onAdsFinished, the AdManager.AdFlowListener callback, then fetches R.string.server_url with
 * Volley. parseSongs rebuilds the list and moves to the menu only when the whole response parses;
 * a network error closes the screen, and a JSON error leaves it open with a toast.
 */
package com.taldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weldanix.clientlib.AdManager;
import com.langsungtembusaman.bestBTSmusicnew.R;
import com.taldalor.util.PermissionHelper;
import com.taldalor.util.Song;
import com.taldalor.util.SongRegistry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashLoadActivity extends AppCompatActivity implements AdManager.AdFlowListener {

    PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_load);


        // The three permissions are requested together through one helper.
        permissionHelper = new PermissionHelper(this,
                PermissionHelper.WRITE_EXTERNAL_STORAGE,
                PermissionHelper.READ_EXTERNAL_STORAGE,
                PermissionHelper.RECORD_AUDIO);

        permissionHelper.setPermissionListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onGranted() {
                AdManager.checkPlayStoreListing(SplashLoadActivity.this);
            }

            @Override
            public void onDenied() {
                // A denial asks again at once, so the splash cannot be passed without a grant.
                permissionHelper.requestPermissions();
            }
        });

        permissionHelper.requestPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is forwarded, and the helper decides what it means.
        permissionHelper.onSettingsReturn(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onAdsFinished() {
        // The same string is both the request target and, in parseSongs, the base for file-name
        // entries, so it must end with a path separator for the category to form its own path
        // segment.
        String url = getString(R.string.server_url);
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET,
                url,
                response -> parseSongs(url, response),
                error -> onLoadError(error)));
    }

    /**
     * Shows the error and closes, as the splash cannot go on without the song list.
     */
    private void onLoadError(VolleyError error) {
        Toast.makeText(this, "Error : " + error.toString(), Toast.LENGTH_LONG).show();
        finish();
    }

    private void parseSongs(String baseUrl, String response) {
        try {
            // The response must be an array of categories, each with a "kategori" name and a
            // "file" array of strings; a missing key throws JSONException, which is caught below.
            JSONArray categories = new JSONArray(response);
            // The registry is replaced rather than appended to, and a failure partway through
            // leaves it holding only the categories read so far.
            SongRegistry.songs = new ArrayList<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                JSONArray array = category.getJSONArray("file");
                String kategory = category.getString("kategori");
                List<Song> onlineSongList = new ArrayList<>();
                List<Song> offlineSongList = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    String entry = array.getString(j);
                    // The part before "=>" becomes the URL with spaces turned into %20, and the
                    // part after becomes the title. An entry with no "=>" throws
                    // ArrayIndexOutOfBoundsException, which the JSONException catch does not
                    // cover.
                    if (entry.startsWith("http")) {
                        // entry format: "<url>=><title>"
                        String[] split = entry.split("=>");
                        Song s = new Song(
                                kategory.replaceAll("_", " "),
                                split[1],
                                split[0].replaceAll(" ", "%20"),
                                Song.SongSource.ONLINE
                        );
                        onlineSongList.add(s);
                    } else {
                        // Other entries are file names on the server. The title drops the last
                        // four characters, so "My Song.mp3" becomes "My Song". The URL is base,
                        // category, "/", then the name with spaces as %20: for category "K_Pop"
                        // the URL keeps "K_Pop" while the shown category reads "K Pop". A name
                        // shorter than four characters throws.
                        Song s = new Song(
                                kategory.replaceAll("_", " "),
                                entry.substring(0, entry.length() - 4),
                                baseUrl + kategory.replaceAll(" ", "%20") + "/" + entry.replaceAll(" ", "%20"),
                                Song.SongSource.ONLINE
                        );
                        offlineSongList.add(s);
                    }
                }
                // Within each category, file-name entries come before the "http" entries, and the
                // positions that bookmarks store follow this order.
                SongRegistry.songs.addAll(offlineSongList);
                SongRegistry.songs.addAll(onlineSongList);
            }
            // finish removes the splash, so back from the menu does not return here.
            startActivity(new Intent(this, MenuActivity.class));
            finish();
        } catch (JSONException e) {
            // On a parse error the splash stays open with the toast, and no menu is started.
            Toast.makeText(this, "Error : " + e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
