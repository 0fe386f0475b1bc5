/*
 * Helpers shared by the screens: the stored Facebook cookie and the values read from it, a desktop
 * browser user agent sent with page requests, Android version checks, the download folder and a
 * connectivity check. Only the connectivity check uses the context given to the constructor. The
 * other helpers read Pref or the platform.
 */
package com.telnevex.fbstorydownloader;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.telnevex.fbstorydownloader.models.User;

import org.jsoup.Jsoup;

import java.io.File;

public class Functions {
    public static Uri pickerUri;
    public static String adUrl;

    Context context;

    public Functions(Context context) {
        this.context = context;
    }

    /**
     * Q is API level 29.
     */
    public static boolean is29orAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** What the video picker needs: READ_MEDIA_VIDEO, which exists from 33 on, else READ_EXTERNAL_STORAGE. */
    public static String videoPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /** The stored Facebook cookie header. */
    public String getco() {
        return Pref.read("cookie");
    }

    /**
     * Picks c_user and xs out of the cookie header. For example, "c_user=12; xs=ab=c" gives
     * User("12", "ab=c"), because the split stops at the first '='. A missing key stays "", so an
     * empty cookie gives User("", "").
     */
    public User getCookie() {
        String cUser = "", xs = "";
        for (String pair : getco().split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("c_user")) {
                cUser = kv[1];
            } else if (kv.length == 2 && kv[0].equals("xs")) {
                xs = kv[1];
            }
        }
        return new User(cUser, xs);
    }

    /** The fb_dtsg token of the home page fetched with the user's cookie; "" when logged out. */
    public String getFbDtsg() {
        try {
            // Fetches the home page with the desktop user agent and the stored cookie, then reads
            // the value of the fb_dtsg input.
            return Jsoup.connect(App.link("https://www.facebook.com/"))
                    .userAgent(getUserAgent())
                    .header("cookie", getco())
                    .get()
                    .select("input[name=fb_dtsg]").attr("value");
        } catch (Exception e) {
            // Any failure, whether from the network or from parsing, is printed and becomes "",
            // the same result as a page without the token.
            e.printStackTrace();
            return "";
        }
    }

    public String getUserAgent() {
        return "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/100.0.4896.60 Safari/537.36";
    }

    /** The app's own folder in the public Downloads folder, where saves go. */
    public File getParentDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FbStoryDownloader");
        // mkdirs does nothing when the folder already exists, so each call returns the same
        // folder.
        dir.mkdirs();
        return dir;
    }

    public boolean internetIsConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
