/*
 * Shows a policy page whose HTML comes from AdManager, loaded into a WebView. An up arrow in the
 * action bar leaves the screen the same way the back key does.
 */
package com.taldalor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.weldanix.clientlib.AdManager;
import com.langsungtembusaman.bestBTSmusicnew.R;

/**
 * Shows the ad library's privacy policy, with this app's names filled in.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Needs a theme that provides a support action bar, since getSupportActionBar returns null
        // otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Privacy Policy");

        WebView webView = (WebView) findViewById(R.id.webPrivacyPolicy);
        // The HTML is handed over inline as a string rather than loaded from a URL.
        webView.loadDataWithBaseURL(null, AdManager.getPrivacyPolicyHtml(this), "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
