/*
 * Robolectric tests drive the screens through clicks, menu items, back presses and faked long
 * presses. They then check the next started intent, toasts, files under STORAGE_DIR and the app's
 * shared preferences. Saves run on a real thread, so awaitToast and the cancel loop alternate
 * sleeping with idling the main looper until the posted result runs. removeSaved deletes every
 * file a test may create. The tests rely on each test starting with empty preferences, so the
 * shared counter begins at 0.
 */
package com.galdaria.telgunewnewspaper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static com.galdaria.telgunewnewspaper.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The jobs, each run as the app joins its screens. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * This is the same preferences file the app writes, read to check the counter, saved pages and
     * mode.
     */
    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences(PREFERENCES_NAME, 0);
    private final File site = new File(STORAGE_DIR + "site.html");
    /**
     * This is where a page save lands when the counter is 0.
     */
    private final File page = new File(STORAGE_DIR + "page0/page0.html");

    @After
    public void removeSaved() {
        // The list covers page0, link1 and image2, the files of saves at counters 0 to 2. Each
        // file comes before its folder, because File.delete only removes empty directories.
        for (String name : "site.html page0/page0.html page0 link1/link1.html link1 image2.html".split(" ")) {
            new File(STORAGE_DIR + name).delete();
        }
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so its menu, drawer
        // and views exist.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The first view whose text or content description holds text, or null. */
    private static View find(Activity activity, String text) {
        // Posted work such as dialogs and list building runs before the search.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Null lets a test assert that a view was removed.
        return views.isEmpty() ? null : views.get(0);
    }

    private static MainActivity clickCard(String name) {
        MainActivity activity = start(MainActivity.class, null);
        find(activity, name).performClick();
        return activity;
    }

    /** The link passed to the next screen, which must be of the given screen, with this one finishing. */
    private static String opened(Activity activity, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so the following call sees the next one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent.getStringExtra(LINK_EXTRA);
    }

    private static WebActivity web(String caller, String link) {
        return start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(ACTIVITY_NAME_EXTRA, caller).putExtra(NAME_EXTRA, "Sakshi").putExtra(LINK_EXTRA, link));
    }

    private static int background(Activity activity) {
        // setBackgroundColor leaves a ColorDrawable, whose colour is compared with the mode's
        // colour.
        return ((ColorDrawable) activity.findViewById(R.id.drawer_layout).getBackground()).getColor();
    }

    /** Presses back, or the home button, and steps the drawer's slide. */
    private static boolean drawerOpenAfter(NavigationActivity activity, boolean back) {
        if (back) {
            activity.onBackPressed();
        } else {
            activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The loop plays 20 frames of 50 ms, one second in total, and computeScroll moves the
        // drawer a step each frame so it ends fully open or closed.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    private PagesActivity pages(String... entries) {
        // commit writes at once, so PagesActivity sees the entries when it starts.
        preferences.edit().putStringSet(PAGES_KEY, new HashSet<>(Arrays.asList(entries))).commit();
        return start(PagesActivity.class, null);
    }

    private static void awaitToast(String message) throws InterruptedException {
        // The wait gives up after 500 rounds of 10 ms, about 5 s, and the assert then reports the
        // latest toast.
        for (int i = 0; i < 500 && !message.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static boolean longPress(WebActivity activity, int type, String link) {
        WebView webView = activity.findViewById(R.id.web_view);
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(type, link));
        // The listener is called directly with the faked hit result; its return shows whether the
        // press was consumed.
        return shadowOf(webView).getOnLongClickListener().onLongClick(webView);
    }

    @Test
    public void cardsOpenTheirLinks() {
        int[] buttons = {R.id.btn_web, R.id.btn_epaper};
        String[] links = {"https://www.eenadu.net", "https://epaper.eenadu.net"};
        for (int i = 0; i < 2; i++) {
            MainActivity activity = clickCard("Eenadu");
            // The Eenadu card opens a dialog whose two buttons open the website and the e-paper.
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            assertEquals(links[i], opened(activity, WebActivity.class));
        }
        // The reset clears the latest dialog, so the assertNull below proves the other two cards
        // open with no dialog.
        ShadowDialog.reset();
        MainActivity activity = clickCard("Samayam Telugu");
        assertEquals("https://telugu.samayam.com", opened(activity, WebActivity.class));
        activity = clickCard("Prajasakti");
        assertEquals("https://epaper.prajasakti.com", opened(activity, WebActivity.class));
        assertNull(ShadowDialog.getLatestDialog());

        // With no active network, a card click only shows a toast.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        clickCard("Prajasakti");
        assertEquals("Check Your Internet Connection !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webShowsLinkUnderNameAndBackReturnsToCaller() {
        // "PagesActivity" matches PagesActivity's simple name, so back returns there.
        WebActivity activity = web("PagesActivity", "https://www.sakshi.com");
        assertEquals("https://www.sakshi.com", ((WebView) activity.findViewById(R.id.web_view)).getUrl());
        assertEquals("Sakshi", activity.getTitle().toString());
        activity.onBackPressed();
        opened(activity, PagesActivity.class);

        activity = web("MainActivity", "https://www.sakshi.com");
        activity.onBackPressed();
        opened(activity, MainActivity.class);
    }

    @Test
    public void savedPageIsListedAndOpensThenLinkAndImageAreSaved() throws Exception {
        Files.write(site.toPath(), "<html>Vartalu</html>".getBytes());
        MainActivity main = clickCard("Samayam Telugu");
        // WebActivity starts from the intent MainActivity sent, so its title is the card's name;
        // the local file then replaces the page.
        WebActivity activity = start(WebActivity.class, shadowOf(main).getNextStartedActivity());
        ((WebView) activity.findViewById(R.id.web_view)).loadUrl("file://" + site);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_page));
        assertEquals(DOWNLOAD_STARTED_MESSAGE, ShadowToast.getTextOfLatestToast());
        awaitToast(PAGE_DOWNLOADED_MESSAGE);
        // Counter 0 puts the copy at page0/page0.html, byte for byte equal to the source.
        assertArrayEquals(Files.readAllBytes(site.toPath()), Files.readAllBytes(page.toPath()));
        String entry = preferences.getStringSet(PAGES_KEY, null).iterator().next();
        assertTrue(entry, entry.startsWith("page0.html|Samayam Telugu "));
        PagesActivity pages = start(PagesActivity.class, null);
        find(pages, entry.substring(entry.indexOf('|') + 1)).performClick();
        assertEquals("file://" + page, opened(pages, WebActivity.class));

        // The link save uses counter 1, gets its own folder and adds a second entry.
        assertTrue(longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, "file://" + site));
        awaitToast(PAGE_DOWNLOADED_MESSAGE);
        assertTrue(new File(STORAGE_DIR + "link1/link1.html").exists());
        assertEquals(2, preferences.getStringSet(PAGES_KEY, null).size());

        // An image is named from the URL's last segment, so "site.html" gives image2.html with no
        // folder and no new entry.
        assertTrue(longPress(activity, WebView.HitTestResult.IMAGE_TYPE, "file://" + site));
        awaitToast(IMAGE_DOWNLOADED_MESSAGE);
        assertTrue(new File(STORAGE_DIR + "image2.html").exists());
        assertEquals(2, preferences.getStringSet(PAGES_KEY, null).size());
    }

    @Test
    public void failedOrCancelledSaveRecordsNothing() throws Exception {
        // site.html does not exist yet, so the fetch fails and leaves no folder.
        WebActivity activity = web("MainActivity", "file://" + site);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_page));
        awaitToast(PAGE_NOT_DOWNLOADED_MESSAGE);
        assertFalse(page.getParentFile().exists());

        Files.write(site.toPath(), "<html>Vartalu</html>".getBytes());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_page));
        // The cancel comes at once, while the fetch may still be writing.
        ShadowDialog.getLatestDialog().cancel();
        // The fetch writes the file before it reports to the main thread, which alone removes it.
        boolean written = false;
        // The loop waits up to about 5 s for the file to appear and then vanish.
        for (int i = 0; i < 500 && !(written && !page.exists()); i++) {
            written |= page.exists();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(written);
        assertFalse(page.getParentFile().exists());
        assertEquals(PAGE_DOWNLOAD_CANCELLED_MESSAGE, ShadowToast.getTextOfLatestToast());
        // Nothing is stored: no counter, no pages and no mode.
        assertEquals(0, preferences.getAll().size());
    }

    @Test
    public void savedPagesDropMissingOneAndDeleteAsks() {
        // An empty set shows a single "No saved pages" text.
        TextView none = (TextView) ((ViewGroup) pages().findViewById(R.id.content)).getChildAt(0);
        assertEquals("No saved pages", none.getText().toString());

        // Only page0's folder exists. The clicked Sakshi entry points at a missing file, so it is
        // dropped; page9 is never clicked and stays.
        page.getParentFile().mkdirs();
        PagesActivity activity = pages("page0.html|Eenadu", "page8.html|Sakshi", "page9.html|Vaartha");
        find(activity, "Sakshi").performClick();
        assertEquals("Page can't be found", ShadowToast.getTextOfLatestToast());
        assertNull(find(activity, "Sakshi"));

        // The first pass presses No and the loop checks that folder and entries are unchanged; the
        // second presses Yes.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertTrue(page.getParentFile().exists());
            assertEquals(2, preferences.getStringSet(PAGES_KEY, null).size());
            ((ViewGroup) find(activity, "Eenadu").getParent()).getChildAt(1).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        }
        assertNull(find(activity, "Eenadu"));
        assertFalse(page.getParentFile().exists());
        assertEquals(new HashSet<>(Arrays.asList("page9.html|Vaartha")), preferences.getStringSet(PAGES_KEY, null));
    }

    @Test
    public void startShowsBarAdAndDarkModeWhichTheMenuSwitchesAndStores() {
        MainActivity activity = start(MainActivity.class, null);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        // With nothing stored, the screen starts in dark mode.
        assertEquals(activity.getColor(R.color.dark_background), background(activity));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_dark_mode).isChecked());
        // The checked mode chosen again stores nothing.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_dark_mode));
        // Choosing the already checked mode writes no MODE_KEY.
        assertFalse(preferences.contains(MODE_KEY));
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_light_mode));
        assertEquals(activity.getColor(R.color.light_background), background(activity));

        // A new start reads the stored light mode.
        activity = start(MainActivity.class, null);
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(activity.getColor(R.color.light_background), background(activity));
        assertTrue(menu.findItem(R.id.menu_light_mode).isChecked());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerTogglesOpensItemsAndBackClosesItFirst() {
        MainActivity activity = start(MainActivity.class, null);
        // The home button opens, closes and reopens the drawer. Back then only closes it, and the
        // next back finishes.
        assertTrue(drawerOpenAfter(activity, false));
        assertFalse(drawerOpenAfter(activity, false));
        assertTrue(drawerOpenAfter(activity, false));
        assertFalse(drawerOpenAfter(activity, true));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = start(MainActivity.class, null);
        // nav_home on MainActivity only closes the drawer. Rate starts a view intent without
        // finishing.
        activity.findViewById(R.id.nav_home).performClick();
        activity.findViewById(R.id.nav_rate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(APP_MARKET_URL_PART + activity.getPackageName(), rate.getDataString());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.nav_pages).performClick();
        opened(activity, PagesActivity.class);
        // The PagesActivity that was only requested is started here so its drawer can be tested.
        PagesActivity pages = start(PagesActivity.class, null);

        assertTrue(drawerOpenAfter(pages, false));
        assertFalse(drawerOpenAfter(pages, true));
        assertFalse(pages.isFinishing());
        // Back with the drawer closed starts MainActivity and finishes.
        pages.onBackPressed();
        opened(pages, MainActivity.class);
    }
}
