/*
 * Lists the saved pages stored in preferences and lets the user open or delete them. createLayout
 * parses each "fileName|pageInfo" entry into two parallel arrays and shows pageInfo in a ListView,
 * or a message when none are saved. A tap maps the row position back to a file name and opens the
 * local HTML file in WebActivity; if the file is missing, the entry is removed. Deleting asks for
 * confirmation, then rewrites the preference set, deletes the page's folder and rebuilds the list.
 */
package com.galdaria.telgunewnewspaper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import static com.galdaria.telgunewnewspaper.Constants.ACTIVITY_NAME_EXTRA;
import static com.galdaria.telgunewnewspaper.Constants.LINK_EXTRA;
import static com.galdaria.telgunewnewspaper.Constants.NAME_EXTRA;
import static com.galdaria.telgunewnewspaper.Constants.PAGES_KEY;
import static com.galdaria.telgunewnewspaper.Constants.PREFERENCES_NAME;
import static com.galdaria.telgunewnewspaper.Constants.STORAGE_DIR;

public class PagesActivity extends MenuActivity {

    /**
     * pagesFileNames and pagesInfo are parallel arrays indexed by list position, replaced on every
     * createLayout call.
     */
    private String[] pagesFileNames;
    private String[] pagesInfo;
    private ListView pagesListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);

        setupNavigationDrawer();
        setupBackground();

        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        createLayout(preferences);
    }

    public void onPageClicked(View view) {

        // pagesListView is only assigned when there is at least one saved page, so this relies on
        // a list being shown.
        int position = pagesListView.getPositionForView(view);
        String fileName = pagesFileNames[position];
        // The folder name is the file name up to ".html"; "page3.html" opens
        // STORAGE_DIR/page3/page3.html. A name without ".html" makes indexOf return -1 and
        // substring throws.
        String fileDirName = fileName.substring(0, fileName.indexOf(".html"));
        String pageInfo = pagesInfo[position];

        File fileDir = new File(STORAGE_DIR + fileDirName + "/");
        File pageFile = new File(fileDir, fileName);

        if (pageFile.exists()) {
            startWebActivity(pageInfo, "file://" + pageFile.getPath());
        } else {
            Toast.makeText(this, "Page can't be found", Toast.LENGTH_SHORT).show();
            try {
                // A missing file also drops its entry and folder; any exception during removal is
                // swallowed.
                removePage(position, fileDir);
            } catch (Exception ignore) {
            }
        }
    }

    private void startWebActivity(String name, String link) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(ACTIVITY_NAME_EXTRA, PagesActivity.class.getSimpleName());
        intent.putExtra(NAME_EXTRA, name);
        intent.putExtra(LINK_EXTRA, link);
        startActivity(intent);
        finish();
    }

    public void onDeleteButtonClicked(View view) {
        int position = pagesListView.getPositionForView(view);
        String fileName = pagesFileNames[position];
        String fileDirName = fileName.substring(0, fileName.indexOf(".html"));

        File fileDir = new File(STORAGE_DIR + fileDirName + "/");
        // Nothing is deleted here; removal happens only if the dialog's positive button is
        // pressed.
        showRemoveDialog(position, fileDir);
    }

    private void showRemoveDialog(final int position, final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remove_page_dialog_title));
        builder.setMessage(getString(R.string.remove_page_dialog_message));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.remove_page_dialog_remove_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            removePage(position, file);
                        } catch (Exception ignore) {
                        }
                    }
                });

        builder.setNegativeButton(getString(R.string.remove_page_dialog_cancel_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void removePage(int position, File file) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // A new set is built instead of editing the returned one, because the SharedPreferences
        // docs say that instance must not be modified.
        Set<String> pages = preferences.getStringSet(PAGES_KEY, new HashSet<String>());
        Set<String> updatedPages = new HashSet<>();

        // Keep every page except the one at the given list position
        int counter = 0;
        // Entries are matched by position, assuming this walk over the stored set and the one in
        // createLayout see the same order; with entries A, B, C and position 1, A and C are kept.
        for (String pageString : pages) {
            if (counter != position) {
                updatedPages.add(pageString);
            }
            counter++;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(PAGES_KEY, updatedPages);
        editor.apply();

        // After the folder is deleted, the list is rebuilt so the arrays and rows match the
        // remaining entries.
        remove(file);
        createLayout(preferences);
    }

    /**
     * Clears only one level: files directly inside the folder are deleted, then the folder itself.
     * A child that is a non-empty directory is not deleted, and File.delete then returns false for
     * the parent.
     */
    private void remove(File fileOrDirectory) {

        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                String[] fileNames = fileOrDirectory.list();
                for (String partFileName : fileNames) {
                    File partFile = new File(fileOrDirectory, partFileName);
                    partFile.delete();
                }
                fileOrDirectory.delete();
            } else {
                fileOrDirectory.delete();
            }
        }
    }

    private void createLayout(SharedPreferences preferences) {
        Set<String> pagesStrings = preferences.getStringSet(PAGES_KEY, new HashSet<String>());

        LinearLayout linearLayout = findViewById(R.id.content);
        // Views are cleared first so repeated calls replace the list instead of stacking new
        // views.
        linearLayout.removeAllViews();

        if (pagesStrings.size() == 0) {
            TextView textView = new TextView(this);
            textView.setText(R.string.no_saved_pages_text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(ContextCompat.getColor(this, R.color.saved_pages_text_color));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.addView(textView, layoutParams);
        } else {
            // A fresh ListView replaces the previous one each time the layout is rebuilt.
            pagesListView = new ListView(this);
            linearLayout.addView(pagesListView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            int size = pagesStrings.size();
            pagesFileNames = new String[size];
            pagesInfo = new String[size];
            Iterator<String> iterator = pagesStrings.iterator();

            // Each saved entry has the form "fileName|pageInfo"
            for (int i = 0; i < size; i++) {
                String pageString = iterator.next();
                // Splitting at the first "|" lets pageInfo contain more dividers: "page2.html|A|B"
                // gives file "page2.html" and info "A|B". An entry without "|" gives -1 and
                // substring throws.
                int index = pageString.indexOf("|");
                pagesFileNames[i] = pageString.substring(0, index);
                pagesInfo[i] = pageString.substring(index + 1);
            }

            // Each row inflates list_item and shows the matching pagesInfo string in
            // page_text_view.
            ListAdapter adapter = new ArrayAdapter<>(this,
                    R.layout.list_item, R.id.page_text_view, pagesInfo);
            pagesListView.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        if (!navigationClosed()) {
            // With navigation closed, back returns to the main screen instead of exiting.
            backToMain();
        }
    }
}
