/*
 * Base for screens with a navigation drawer. setupNavigationDrawer must run after a layout holding
 * R.id.drawer_layout is set and before any other method here, because every other method reads the
 * fields it fills; it also needs a support action bar to enable the home button. Drawer clicks
 * start the chosen screen and finish this one. The options menu passes the home button to the
 * toggle. The background colour comes from the stored mode. Back handling can ask navigationClosed
 * to close an open drawer first.
 */
package com.galdaria.telgunewnewspaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import static com.galdaria.telgunewnewspaper.Constants.APP_MARKET_URL_PART;
import static com.galdaria.telgunewnewspaper.Constants.DARK_MODE;
import static com.galdaria.telgunewnewspaper.Constants.DEFAULT_MODE;
import static com.galdaria.telgunewnewspaper.Constants.MODE_KEY;
import static com.galdaria.telgunewnewspaper.Constants.PREFERENCES_NAME;

/**
 * The drawer (R.id.drawer_layout holding R.layout.drawer), background mode, exit and back to main.
 */
public abstract class NavigationActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    protected void setupNavigationDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();
    }

    /**
     * Opens the screen of a drawer item, finishing this one; the current screen's item just closes
     * the drawer.
     */
    public void onDrawerItemClicked(View view) {
        // The home item maps to MainActivity and every other item to PagesActivity. For example,
        // nav_pages clicked on MainActivity starts PagesActivity and finishes. The rate item never
        // uses this target because its branch is checked first.
        Class<?> screen = view.getId() == R.id.nav_home ? MainActivity.class : PagesActivity.class;

        if (view.getId() == R.id.nav_rate) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(APP_MARKET_URL_PART + getPackageName())));
        } else if (screen != getClass()) {
            startActivity(new Intent(this, screen));
            finish();
            // Returning skips closing the drawer, since this screen is already finishing.
            return;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; any other item goes to
        // the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    protected void setupBackground() {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // With no stored mode, DEFAULT_MODE is used.
        setupBackground(preferences.getInt(MODE_KEY, DEFAULT_MODE));
    }

    /**
     * Paints behind the cards and lists, whose colours keep their text readable in both modes.
     */
    protected void setupBackground(int mode) {
        // Any mode other than DARK_MODE gives the light colour.
        int color = mode == DARK_MODE ? R.color.dark_background : R.color.light_background;
        drawerLayout.setBackgroundColor(ContextCompat.getColor(this, color));
    }

    /**
     * Closes the drawer if open; returns whether it was.
     */
    protected boolean navigationClosed() {
        // Only the start-side drawer is checked.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    protected void exitApp() {
        // finishAffinity finishes this activity and the ones below it in the task that share its
        // affinity.
        finishAffinity();
    }

    protected void backToMain() {
        // A new MainActivity is started rather than returning to one in the back stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
