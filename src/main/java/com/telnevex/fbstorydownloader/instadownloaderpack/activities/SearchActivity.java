package com.telnevex.fbstorydownloader.instadownloaderpack.activities;

/** The Instagram downloader's story search: the same screen as the Facebook one. */
public class SearchActivity extends com.telnevex.fbstorydownloader.activities.SearchActivity {
}
