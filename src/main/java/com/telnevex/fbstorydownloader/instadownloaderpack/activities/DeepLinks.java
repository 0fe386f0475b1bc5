package com.telnevex.fbstorydownloader.instadownloaderpack.activities;

/** The Instagram downloader's post saver: the same screen as the Facebook one. */
public class DeepLinks extends com.telnevex.fbstorydownloader.activities.DeepLinks {
}
