/*
 * Home screen that lists news sites as cards and opens the chosen site in WebActivity. Each card's
 * content description packs a name, a web link and an epaper link. onCardClicked splits that
 * string and either opens the only available link or shows a SiteDialog so the user can pick one.
 * A banner ad is loaded on creation. The back key exits the app only when navigationClosed()
 * returns false.
 */
package com.galdaria.telgunewnewspaper;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import static com.galdaria.telgunewnewspaper.Constants.ACTIVITY_NAME_EXTRA;
import static com.galdaria.telgunewnewspaper.Constants.LINK_EXTRA;
import static com.galdaria.telgunewnewspaper.Constants.NAME_EXTRA;
import static com.galdaria.telgunewnewspaper.Constants.NOT_AVAILABILITY_IDENTIFIER;
import static com.galdaria.telgunewnewspaper.Constants.SITE_DIVIDER;

public class MainActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupNavigationDrawer();
        setupBackground();

        // The ad SDK is initialized with the app id before the banner's first request.
        MobileAds.initialize(this, getString(R.string.app_id));
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Each failed ad load starts another load with a fresh request.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void onCardClicked(View view) {

        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Check Your Internet Connection !", Toast.LENGTH_SHORT).show();
        } else {
            // Content description has the form "name|webLink|epaperLink"
            String description = view.getContentDescription().toString();
            // The description needs at least two dividers, and the name must not contain one; for
            // "News|W|E", firstIndex is 4 and lastIndex is 6, giving name "News", webLink "W" and
            // epaperLink "E".
            int firstIndex = description.indexOf(SITE_DIVIDER);
            int lastIndex = description.lastIndexOf(SITE_DIVIDER);
            final String name = description.substring(0, firstIndex);
            final String webLink = description.substring(firstIndex + 1, lastIndex);
            final String epaperLink = description.substring(lastIndex + 1);

            // A link equal to NOT_AVAILABLE is skipped and the other one opens directly; only when
            // both are real links does the user choose.
            if (epaperLink.equals(NOT_AVAILABILITY_IDENTIFIER)) {
                startWebActivity(name, webLink);
            } else if (webLink.equals(NOT_AVAILABILITY_IDENTIFIER)) {
                startWebActivity(name, epaperLink);
            } else {
                showSiteDialog(name, webLink, epaperLink);
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network, because getActiveNetworkInfo then returns null.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void startWebActivity(String name, String link) {
        Intent intent = new Intent(this, WebActivity.class);
        // The intent carries this class's simple name so the receiving activity gets the caller's
        // identity along with the site name and link.
        intent.putExtra(ACTIVITY_NAME_EXTRA, MainActivity.class.getSimpleName());
        intent.putExtra(NAME_EXTRA, name);
        intent.putExtra(LINK_EXTRA, link);
        startActivity(intent);
        // MainActivity is finished after it starts WebActivity, so it is not kept beneath it.
        finish();
    }

    public void showSiteDialog(final String siteName,
                               final String webLink, final String epaperLink) {

        // The listeners must be set before show(), because SiteDialog hands them to its buttons in
        // onCreate, which runs on the first show.
        final SiteDialog dialog = new SiteDialog(this);
        dialog.setButtonListeners(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startWebActivity(siteName, webLink);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startWebActivity(siteName, epaperLink);
                    }
                }
        );
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // exitApp runs only when navigationClosed() returns false.
        if (!navigationClosed()) {
            exitApp();
        }
    }
}
