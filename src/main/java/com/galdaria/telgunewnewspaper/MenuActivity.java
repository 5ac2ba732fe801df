/*
 * Options-menu base for the app's activities: a dark/light background toggle and an exit item.
 * onCreateOptionsMenu reads the saved mode from the shared preferences file and checks the
 * matching item. onOptionsItemSelected switches the background, re-checks the items and saves the
 * new mode so the next menu creation restores it.
 */
package com.galdaria.telgunewnewspaper;

import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import static com.galdaria.telgunewnewspaper.Constants.DARK_MODE;
import static com.galdaria.telgunewnewspaper.Constants.LIGHT_MODE;
import static com.galdaria.telgunewnewspaper.Constants.MODE_KEY;
import static com.galdaria.telgunewnewspaper.Constants.PREFERENCES_NAME;

public abstract class MenuActivity extends NavigationActivity {

    private MenuItem darkModeItem;
    private MenuItem lightModeItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Item order in the menu resource matters: index 0 must be the dark item and index 1 the
        // light item.
        darkModeItem = menu.getItem(0);
        lightModeItem = menu.getItem(1);

        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // An absent key falls back to DEFAULT_MODE (dark), and any stored value other than
        // DARK_MODE checks the light item.
        int mode = preferences.getInt(MODE_KEY, Constants.DEFAULT_MODE);

        if (mode == DARK_MODE) {
            checkDarkMode();
        } else {
            checkLightMode();
        }

        return true;
    }

    private void checkDarkMode() {
        darkModeItem.setChecked(true);
        lightModeItem.setChecked(false);
    }

    private void checkLightMode() {
        darkModeItem.setChecked(false);
        lightModeItem.setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_dark_mode:
                // Choosing the mode that is already checked does nothing, so the background is not
                // reset and no preference is written.
                if (!item.isChecked()) {
                    checkDarkMode();
                    setupBackground(DARK_MODE);
                    SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
                    // apply() saves the change in the background without blocking the UI thread.
                    prefs.edit().putInt(MODE_KEY, DARK_MODE).apply();
                }
                break;
            case R.id.menu_light_mode:
                if (!item.isChecked()) {
                    checkLightMode();
                    setupBackground(LIGHT_MODE);
                    SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
                    preferences.edit().putInt(MODE_KEY, LIGHT_MODE).apply();
                }
                break;
            case R.id.menu_exit:
                exitApp();
                break;
        }

        // Handled items still go to the superclass, so its return value is what the menu system
        // receives.
        return super.onOptionsItemSelected(item);
    }
}
