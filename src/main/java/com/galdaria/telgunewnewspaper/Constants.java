/*
 * Shared constants for the app: intent extra keys, preference keys and values, download file
 * naming, the fixed storage folder and toast messages. Several activities import these statically,
 * so a key written under one name must be read back under the same one.
 */
package com.galdaria.telgunewnewspaper;

class Constants {
    static final String ACTIVITY_NAME_EXTRA = "activity_name";
    static final String APP_MARKET_URL_PART = "https://play.google.com/store/apps/details?id=";
    static final String MODE_KEY = "bg";
    /**
     * DEFAULT_MODE equals DARK_MODE, so a missing mode preference is treated as dark.
     */
    static final int DEFAULT_MODE = 1;
    static final int LIGHT_MODE = 2;
    static final int DARK_MODE = 1;
    static final String PAGES_KEY = "pages";
    static final String SITE_DIVIDER = "|";
    static final String LINK_EXTRA = "link";
    static final String NOT_AVAILABILITY_IDENTIFIER = "NOT_AVAILABLE";
    static final String NAME_EXTRA = "name";
    static final String PREFERENCES_NAME = "app_prefs";
    static final String IMAGE_DESCRIPTION = "News";
    static final String DOWNLOADED_IMAGE_NAME = "image";
    static final String DOWNLOADED_LINK_NAME = "link";
    static final String DOWNLOADED_PAGE_NAME = "page";
    static final String DOWNLOADED_PAGE_EXTENSION = ".html";
    /**
     * Saved pages live in subfolders of this absolute path; PagesActivity builds each one as
     * STORAGE_DIR plus a folder name plus "/".
     */
    static final String STORAGE_DIR = "/sdcard/Android/data/com.galdaria.telgunewnewspaper/files/";
    static final String DOWNLOAD_STARTED_MESSAGE = "Download Started";
    static final String PAGE_DOWNLOADED_MESSAGE = "Page Saved Successfully";
    static final String PAGE_NOT_DOWNLOADED_MESSAGE = "Failed To Download Page";
    static final String IMAGE_DOWNLOADED_MESSAGE = "Image Saved Successfully";
    static final String IMAGE_NOT_DOWNLOADED_MESSAGE = "Failed To Download Image";
    static final String PAGE_DOWNLOAD_CANCELLED_MESSAGE = "Download Cancelled";
    static final String PAGE_COUNTER_KEY = "page_counter";
    static final int COUNTER_DEFAULT = 0;
}
