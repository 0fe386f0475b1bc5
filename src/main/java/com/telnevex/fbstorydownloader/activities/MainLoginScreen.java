/*
 * Login activity: a pager of three intro pages above a WebView showing Facebook's mobile login.
 * After each page load, the WebView's cookies for that address are checked. Once they include
 * c_user, the cookie header is stored, the login flag is set, the story tray is requested, a login
 * event is posted and the screen closes.
 */
package com.telnevex.fbstorydownloader.activities;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.telnevex.fbstorydownloader.App;
import com.telnevex.fbstorydownloader.Functions;
import com.telnevex.fbstorydownloader.Pref;
import com.telnevex.fbstorydownloader.R;
import com.telnevex.fbstorydownloader.adapter.LoginBottomAdapter;
import com.telnevex.fbstorydownloader.models.EventData;
import com.telnevex.fbstorydownloader.models.LoginBottomModel;
import com.telnevex.fbstorydownloader.networklogics.StoryHandeler;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

/** Facebook's login page; once its cookies hold c_user, the session is kept and the stories load. */
public class MainLoginScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new LoginBottomAdapter(Arrays.asList(
                new LoginBottomModel("Log in to Facebook", "Only the session cookie is kept, on this phone.", R.drawable.login_page_1),
                new LoginBottomModel("See your friends' stories", "Their stories show on the main screen once you are in.", R.drawable.login_page_2),
                new LoginBottomModel("Save any story", "Tap a photo or video to save it to Downloads.", R.drawable.login_page_3)), this));

        WebView webView = findViewById(R.id.webview);
        // JavaScript is enabled, and the WebView uses the same desktop user agent that the app
        // sends with its own page requests.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(new Functions(this).getUserAgent());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // getCookie returns null when there is no cookie for the address.
                String cookies = CookieManager.getInstance().getCookie(url);
                // isFinishing stops a page that finishes after finish() from storing the cookie,
                // fetching stories and posting the event a second time.
                if (!isFinishing() && cookies != null && cookies.contains("c_user=")) {
                    // The cookie and the flag are stored before the story request starts.
                    Pref.write("cookie", cookies);
                    Pref.setFbLogin(true);
                    new StoryHandeler(MainLoginScreen.this).getStories(true);
                    // MainActivity shows its story tray on an EventData other than "logout", Home on "login"
                    EventBus.getDefault().post(new EventData("login", 1));
                    finish();
                }
            }
        });
        webView.loadUrl(App.link("https://m.facebook.com/login/"));
    }
}
