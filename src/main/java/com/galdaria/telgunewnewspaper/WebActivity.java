/*
 * onCreate loads the starting intent's link into a WebView. Saving is reached in two ways: the
 * save menu item, or a long press on an image or link. Both go to download, which names the file
 * from a counter in shared preferences and runs fetch on a new thread. The result is posted back
 * to the main thread. There the counter and the saved-pages set are updated, or the partly written
 * file is deleted. Back always starts a new screen chosen by ACTIVITY_NAME_EXTRA.
 */
package com.galdaria.telgunewnewspaper;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static com.galdaria.telgunewnewspaper.Constants.DOWNLOADED_PAGE_EXTENSION;
import static com.galdaria.telgunewnewspaper.Constants.PAGE_COUNTER_KEY;
import static com.galdaria.telgunewnewspaper.Constants.PAGES_KEY;

/**
 * Shows LINK_EXTRA under the title NAME_EXTRA and saves the page, or a long-pressed image or link.
 */
public class WebActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTitle(getIntent().getStringExtra(Constants.NAME_EXTRA));

        webView = findViewById(R.id.web_view);
        // Links open in this view; file access lets it show saved pages.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                // For the hit types handled below, getExtra is the image or link URL.
                String link = result.getExtra();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String name = Uri.parse(link).getLastPathSegment();
                    // The extension comes from the last path segment. For example,
                    // ".../img/photo.jpg" gives ".jpg", and a segment with no dot gives "".
                    String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
                    // An image inside a link is also saved as an image: it goes straight into
                    // STORAGE_DIR with no folder and no PAGES_KEY entry.
                    download(link, Constants.DOWNLOADED_IMAGE_NAME, extension, false);
                } else if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    download(link, Constants.DOWNLOADED_LINK_NAME, DOWNLOADED_PAGE_EXTENSION, true);
                } else {
                    // Other hit types return false, so the long press is not consumed.
                    return false;
                }
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra(Constants.LINK_EXTRA));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save_page) {
            // This saves the URL currently shown, which may differ from LINK_EXTRA after following
            // links.
            download(webView.getUrl(), Constants.DOWNLOADED_PAGE_NAME, DOWNLOADED_PAGE_EXTENSION, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches url off the main thread to STORAGE_DIR + [name + N + "/"] + name + N + extension,
     * the folder and a PAGES_KEY entry for a page. N is stored incremented once saved; a failed or
     * cancelled fetch leaves nothing.
     */
    private void download(final String url, String name, String extension, final boolean page) {
        final SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE);
        // Pages, links and images share one counter.
        final int counter = preferences.getInt(PAGE_COUNTER_KEY, Constants.COUNTER_DEFAULT);
        final String fileName = name + counter + extension;
        // Counter 3 with name "page" and ".html" gives STORAGE_DIR + "page3/page3.html". An image
        // named "image" with ".jpg" gives STORAGE_DIR + "image3.jpg".
        final File file = new File(Constants.STORAGE_DIR + (page ? name + counter + "/" : "") + fileName);
        // This records the title and time when the save starts, not when it ends.
        final String pageInfo = getTitle() + " " + DateFormat.getDateTimeInstance().format(new Date());

        toast(Constants.DOWNLOAD_STARTED_MESSAGE);
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(Constants.DOWNLOAD_STARTED_MESSAGE);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                toast(Constants.PAGE_DOWNLOAD_CANCELLED_MESSAGE);
            }
        });
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network and file work runs on this worker thread. Preferences, the dialog
                // and toasts are touched only in the runnable posted to the main thread.
                final boolean saved = fetch(url, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a cancel hides the dialog before this.
                        boolean cancelled = !dialog.isShowing();
                        // cancelled must be read before this dismiss, which hides the dialog in
                        // every case.
                        dialog.dismiss();
                        if (saved && !cancelled) {
                            SharedPreferences.Editor editor = preferences.edit();
                            // The counter advances only on success, so a failed or cancelled save
                            // leaves N free for the next one.
                            editor.putInt(PAGE_COUNTER_KEY, counter + 1);
                            if (page) {
                                // The stored set is copied before adding, since a set returned by
                                // getStringSet must not be modified.
                                Set<String> pages = new HashSet<>(preferences.getStringSet(PAGES_KEY,
                                        new HashSet<String>()));
                                // An entry is the file name, SITE_DIVIDER, then the title and
                                // date, such as "page0.html|Samayam Telugu " followed by the date.
                                pages.add(fileName + Constants.SITE_DIVIDER + pageInfo);
                                editor.putStringSet(PAGES_KEY, pages);
                            }
                            editor.apply();
                            toast(page ? Constants.PAGE_DOWNLOADED_MESSAGE : Constants.IMAGE_DOWNLOADED_MESSAGE);
                        } else {
                            // After a cancel the fetch may have written the whole file, so it is
                            // removed here either way.
                            file.delete();
                            if (page) {
                                // The page folder is deleted only after its file; File.delete
                                // removes only empty directories.
                                file.getParentFile().delete();
                            }
                            // A cancel has already shown its own toast.
                            if (!cancelled) {
                                toast(page ? Constants.PAGE_NOT_DOWNLOADED_MESSAGE
                                        : Constants.IMAGE_NOT_DOWNLOADED_MESSAGE);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private static boolean fetch(String url, File file) {
        // This creates STORAGE_DIR or the page's own folder when missing.
        file.getParentFile().mkdirs();
        // Any exception (bad URL, network or I/O) gives false. A partly written file stays for the
        // caller to delete.
        try (InputStream in = new URL(url).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // The copy runs in 8 KB chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        String caller = getIntent().getStringExtra(Constants.ACTIVITY_NAME_EXTRA);
        // Only a caller equal to PagesActivity's simple name returns there; any other value, or
        // none, goes to MainActivity.
        startActivity(new Intent(this, PagesActivity.class.getSimpleName().equals(caller)
                ? PagesActivity.class : MainActivity.class));
        finish();
    }
}
