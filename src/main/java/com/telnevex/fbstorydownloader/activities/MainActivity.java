/*
 * Hosts the main screen: it reads a pasted link and sends it to a story viewer or a link handler,
 * shows saved stories, starts and cancels video uploads to stories, and gates premium-only
 * features behind a purchase dialog. onCreate wires the views and listeners, sets up ads only for
 * non-premium users, loads a hidden WebView, checks storage permission and asks the Play update
 * service whether an update exists. Story lists and login or upload events arrive over the default
 * EventBus, so the activity registers in onCreate and unregisters in onDestroy. Picked videos come
 * back under request code 12345, permission answers under 100 and 105, and the update flow under
 * 10000.
 */
package com.telnevex.fbstorydownloader.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.telnevex.fbstorydownloader.App;
import com.telnevex.fbstorydownloader.BillingHandeler;
import com.telnevex.fbstorydownloader.Functions;
import com.telnevex.fbstorydownloader.Pref;
import com.telnevex.fbstorydownloader.R;
import com.telnevex.fbstorydownloader.adapter.StoryAdapter;
import com.telnevex.fbstorydownloader.dialog.PremiumDialog;
import com.telnevex.fbstorydownloader.helper.AdHelper;
import com.telnevex.fbstorydownloader.helper.StoryUploadHandeler;
import com.telnevex.fbstorydownloader.helper.UploadLimit;
import com.telnevex.fbstorydownloader.models.EventData;
import com.telnevex.fbstorydownloader.models.EventsName;
import com.telnevex.fbstorydownloader.models.MainActivityButtonModel;
import com.telnevex.fbstorydownloader.models.StoryModel;
import com.telnevex.fbstorydownloader.networklogics.StoryHandeler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    Button wsInfo;
    WebView webView;
    EditText editText;
    Button button;
    String tag="MainActivity";
    Button paste;
    ImageView downloaded, premium, logout;

    RecyclerView recyclerView;
    RecyclerView stories;
    List<MainActivityButtonModel> buttonList;
    StoryAdapter storyAdapter;
    List<StoryModel> list;
    StoryHandeler storyHandeler;
    BillingHandeler billingHandeler;
    LinearLayout loginLayout;
    LinearLayout storiesView;
    Button login;
    ImageView search;
    /**
     * Preferences wrapper holding the login flag, saved stories, stored price, last permission
     * results and the watch-secretly flag; several listeners build fresh Pref instances instead of
     * using this one.
     */
    Pref pref;
    Switch wsSwitch;
    UploadLimit uploadLimit;

    /**
     * One dialog is reused by the premium icon, the upload limit and the watch-secretly switch,
     * and each caller sets the stored price before showing it.
     */
    PremiumDialog premiumDialog;
    TextView updateText;
    Button upload_btn;
    ProgressBar uploadProgressBar;

    String price="";
    long time=0;

    Functions functions;

    /**
     * The two storage permissions that checkPermissions checks and requests on devices below the
     * is29orAbove level.
     */
    String[] permissions;
    AppUpdateManager mAppUpdateManager;

    /**
     * Registered with the update manager in onCreate and onRestart and removed in onStop; once a
     * flexible update has finished downloading, it offers the install snackbar.
     */
    private InstallStateUpdatedListener installStateUpdatedListener = new
            InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState state) {
                    if (state.installStatus() == InstallStatus.DOWNLOADED){
                        showCompletedUpdate();
                    }
                }
            };

    /**
     * Owns the video-upload service; its isServiceRunning result decides whether the upload button
     * starts or cancels, and which state setUpUploadView shows.
     */
    StoryUploadHandeler storyUploadHandeler;

    List<NativeAd> nativeAds;
    NativeAdViewContentStream nav_nf;
    CardView tutorial;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must happen before anything can post to the bus. The matching unregister is in
        // onDestroy; without it the bus would keep referencing this activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_main);

        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};


        // The banner and MREC view ids from activity_main are handed to Appodeal before
        // initialize, so the show calls in its callback have views to fill.
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.setMrecViewId(R.id.appodealMrecView);

        buttonList= new ArrayList<>();
        pref= new Pref(this);

        functions= new Functions(this);
        stories= findViewById(R.id.story_view);
        downloaded= findViewById(R.id.downloaded);


        logout= findViewById(R.id.logout);
        paste= findViewById(R.id.paste);

        premium= findViewById(R.id.premium);
        upload_btn= findViewById(R.id.upload_btn);
        uploadProgressBar= findViewById(R.id.progress);
        updateText= findViewById(R.id.updateText);
        wsSwitch= findViewById(R.id.wsSwitch);
        wsInfo= findViewById(R.id.wsinfoBtn);
        webView= findViewById(R.id.webview);

        list= new ArrayList<>();
        recyclerView= findViewById(R.id.recyler_view);
        loginLayout= findViewById(R.id.login_layout);
        login= findViewById(R.id.login);
        storiesView= findViewById(R.id.stories_layout);
        search= findViewById(R.id.search);

        storyHandeler= new StoryHandeler(this);
        editText= findViewById(R.id.editText);
        button= findViewById(R.id.button);

        // Starts the other MainActivity, from the instadownloaderpack package, on top of this one
        // as soon as this screen is created; this screen is not finished and stays beneath it.
        startActivity(new Intent(this, com.telnevex.fbstorydownloader.instadownloaderpack.activities.MainActivity.class));

        premiumDialog= new PremiumDialog( MainActivity.this);
        billingHandeler= new BillingHandeler(this);


        // isPremium is read statically here and again in several listeners. Premium users skip ad
        // initialization and never see the premium icon.
        if(BillingHandeler.isPremium()){
            premium.setVisibility(View.GONE);
        }else{
            // The ad types passed to initialize and show are raw int flags. show runs only after
            // initialization reports it has finished, and the error list passed to the callback is
            // not examined.
            Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 263, new ApdInitializationCallback() {
                @Override
                public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                    Log.i("AdHelper", "init");
                    Appodeal.show(MainActivity.this, 256);
                    Appodeal.show(MainActivity.this, 64);

                }
            });

            // Runs only on the non-premium path, right after initialize is requested and without
            // waiting for its callback.
            AdHelper.init(MainActivity.this);
            premium.setVisibility(View.VISIBLE);
        }

        // JavaScript and a desktop browser user agent are set before the first loadUrl, so the
        // page at App.getAdUrl() is fetched as a desktop browser would fetch it.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/100.0.4896.60 Safari/537.36");


        webView.setWebViewClient(new MyBrowser());
        webView.loadUrl(App.getAdUrl());

        Log.i("auto_ch",Appodeal.isAutoCacheEnabled(Appodeal.INTERSTITIAL)+"");

        // Checks run in order. With no connection, ErrorActivity opens. An empty field, text
        // without "https", or text without one of the accepted host fragments gets a toast.
        // Storage permission must be granted, or the device must be at the is29orAbove level,
        // before any screen opens.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Functions functions= new Functions(MainActivity.this);

                if(functions.internetIsConnected()){
                    String url= editText.getText().toString();

                    // Only an exactly empty field is caught here; whitespace-only text goes on and
                    // then fails the "https" check.
                    if(url.equals("")){
                        Toast.makeText(MainActivity.this, "Paste a post url to download the post", Toast.LENGTH_SHORT).show();
                    }else{
                        if(url.contains("https")){
                            // These are plain substring checks, so the host words may appear
                            // anywhere in the text, including the path or the query.
                            if(url.contains("m.facebook") || url.contains("www.facebook") || url.contains("mbasic.facebook") || url.contains("fb.watch")){

                                Pref pref= new Pref(MainActivity.this);
                                // This is the last grant result saved in
                                // onRequestPermissionsResult. It lets the code tell an earlier
                                // denial, which leads to the settings dialog, from a first
                                // request.
                                int permissionState=pref.getPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                                // At the is29orAbove level the runtime storage check is skipped
                                // and the link is handled at once.
                                if(Functions.is29orAbove() || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED){

                                    if(url.contains("stories/")){

                                        // The id is the text between "stories/" and the next
                                        // slash. "stories/" is 8 characters, so for
                                        // ".../stories/ABC/XYZ" from points at A and till at the
                                        // slash after C, giving "ABC". For ".../stories/ABC"
                                        // indexOf returns -1, till falls back to the string
                                        // length, and the result is again "ABC".
                                        int from= url.indexOf("stories/")+8;

                                        int till= url.indexOf("/", from);
                                        if(till==-1) till= url.length();

                                        String storyId= url.substring(from, till);

                                        Log.i("json__", storyId);

                                        // With watch-secretly off, the story goes to ViewStories
                                        // through AdHelper.showAd, which receives the intent. With
                                        // it on, NoSeenViewStories starts directly with the name
                                        // "Story", an empty dp extra and no ad call.
                                        if(!pref.isNoSeen()){
                                            Intent intent= new Intent(MainActivity.this, ViewStories.class);
                                            intent.putExtra("id", storyId);

                                            AdHelper.showAd(MainActivity.this, intent);
                                        }else{
                                            Intent intent= new Intent(MainActivity.this, NoSeenViewStories.class);

                                            intent.putExtra("id",storyId);
                                            intent.putExtra("name","Story");
                                            intent.putExtra("dp", "");

                                            startActivity(intent);
                                        }
                                    }else{
                                        // Any accepted link that is not a story link goes to
                                        // DeepLinks as the raw URL, through the ad helper.
                                        Intent intent= new Intent(MainActivity.this, DeepLinks.class);
                                        intent.putExtra("url", url);
                                        AdHelper.showAd(MainActivity.this, intent);
                                    }

                                }else {
                                    if(permissionState==PackageManager.PERMISSION_DENIED){
                                        deniedPermanently();
                                    }else{
                                        checkPermissions();
                                    }
                                }
                            }else{
                                Toast.makeText(MainActivity.this, "Paste a facebook link", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(MainActivity.this, "Not a valid link", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    startActivity(new Intent(MainActivity.this, ErrorActivity.class));
                }
            }
        });

        downloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The downloads screen is started first; the ad call that follows is made without
                // an intent.
                startActivity(new Intent(MainActivity.this, DownloadedViewActivity.class));
                AdHelper.showAd(MainActivity.this);
            }
        });

        premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The price is read from preferences on each tap, so the dialog shows whatever was
                // stored last.
                premiumDialog.setPrice(pref.getPrice());
                premiumDialog.show();
            }
        });

        // The stories area starts hidden and is shown below only when the saved login flag is set;
        // onLog switches it afterwards.
        storiesView.setVisibility(View.GONE);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MainLoginScreen.class));
            }
        });

            // Saved stories from preferences fill the strip at once. onComplete replaces the
            // adapter's list when a new list arrives, and onResume reloads it from preferences.
            list= pref.getSavedStories();


            storyAdapter= new StoryAdapter(this, list, 0);

            if(BillingHandeler.isPremium()) {
                stories.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            }else{
                stories.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            }

            stories.setAdapter(storyAdapter);

            if(pref.isFbLoogedin() ){
                storiesView.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
            }


        // The logout icon is hidden when not logged in. Logging out restarts this activity, so the
        // check runs again on the new instance.
        if(!new Pref(this).isFbLoogedin() ){
            logout.setVisibility(View.GONE);
        }

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Logout");
                builder.setMessage("Are you sure to log out from this account ?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clears the stored session, then restarts this activity in a new,
                                // cleared task so every view is rebuilt from the logged-out
                                // preferences. Clearing the task finishes the old instance, whose
                                // onDestroy unregisters it from the bus.
                                pref.fbLogout();
                                pref.setFbLogin(false);

                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.i("show__", "called");

                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);

                // Only plain text from the clipboard is pasted into the link field.
                if (clipboard.hasPrimaryClip()
                        && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

                    // Only the first clip item is read, and its text replaces whatever is in the
                    // field.
                    String pasteData = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    editText.setText(pasteData);
                }

            }
        });

        // Runs after storyAdapter is created above, which onComplete relies on when it updates the
        // strip.
        storyHandeler.getStories(true);

        storyUploadHandeler= new StoryUploadHandeler(this);


        // Needs storyUploadHandeler, so it must stay after the handler is constructed.
        setUpUploadView();

        uploadLimit= new UploadLimit(this);

        // The button toggles. While the service runs, a tap cancels the upload and resets the
        // views. Otherwise it requires login, then a free upload allowance or premium, then the
        // right media or storage permission, and only then opens a video picker with request code
        // 12345.
        upload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!storyUploadHandeler.isServiceRunning()){
                    if(new Pref(MainActivity.this).isFbLoogedin() ){
                        // Free users past the UploadLimit get the premium dialog instead of the
                        // picker; premium users skip the limit entirely.
                        if(uploadLimit.isLimitReached() && !BillingHandeler.isPremium()){
                            premiumDialog.setPrice(pref.getPrice());
                            premiumDialog.show();
                            Toast.makeText(MainActivity.this, "Free trial ended.", Toast.LENGTH_SHORT).show();
                        }else{

                            if(Functions.is29orAbove()){
                                // At the is29orAbove level only the permission from
                                // Functions.videoPermission is checked. If it is missing,
                                // requestPhotosVideosPermission asks with code 105, and once it is
                                // granted the picker opens from onRequestPermissionsResult.
                                if(checkPhotosVideosPermission()){
                                    Intent intent = new Intent();
                                    intent.setType("video/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);

                                    startActivityForResult(Intent.createChooser(intent, "Select Video"), 12345);
                                }else{
                                    requestPhotosVideosPermission();
                                }
                            }else{
                                int permissionState=new Pref(MainActivity.this).getPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                                // Below that level, either a stored grant or a live grant is
                                // enough to open the picker.
                                if(permissionState==PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED){

                                    Intent intent = new Intent();
                                    intent.setType("video/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);

                                    startActivityForResult(Intent.createChooser(intent, "Select Video"), 12345);

                                }else{

                                    if(permissionState==PackageManager.PERMISSION_DENIED){
                                        deniedPermanently();
                                    }else{
                                        checkPermissions();
                                    }
                                }
                            }



                        }

                    }else{
                        Toast.makeText(MainActivity.this, "Log in to upload stories.", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    // Sets the same idle text and look as the not-running branch of
                    // setUpUploadView, then stops the upload.
                    upload_btn.setText("Upload video");
                    upload_btn.setBackground(getDrawable(R.drawable.custom_button));
                    uploadProgressBar.setVisibility(View.GONE);
                    updateText.setText("Don't worry, upload any video to stories with" +
                            " a limit of 1GB (file size) or 1hour (video length) .");

                    storyUploadHandeler.stopUpload();

                }
            }
        });


        // Startup permission check. If storage write is not granted, a stored denial shows the
        // settings dialog; otherwise checkPermissions requests the missing storage permissions
        // with code 100. At the is29orAbove level checkPermissions returns without a request.
        int permissionState= pref.getPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Log.i("permission__", permissionState+"");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if(permissionState==PackageManager.PERMISSION_DENIED){
                deniedPermanently();
            }else{
                checkPermissions();
            }
        }


        //WATCH SECRETLY

        wsSwitch.setChecked(pref.isNoSeen());

        // When a non-premium user flips the switch on, it is forced back off and the premium
        // dialog appears; setChecked(false) re-enters this listener once while the switch changes
        // from on to off. The flag is saved from isChecked() rather than b, so the stored value
        // always matches the switch's final state, which is false for free users.
        wsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!BillingHandeler.isPremium()){
                    wsSwitch.setChecked(false);
                    premiumDialog.setPrice(pref.getPrice());
                    premiumDialog.show();
                    Toast.makeText(MainActivity.this, "This is a premium feature.", Toast.LENGTH_SHORT).show();
                }

                pref.setNoSeen(wsSwitch.isChecked());
            }
        });

        wsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWsInfo();
            }
        });


        //new version check
        mAppUpdateManager= AppUpdateManagerFactory.create(this);


        // The update service is asked once per onCreate. An update flow starts only when an update
        // is available and the flexible type is allowed.
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo result) {
                if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        // Immediate update when ten or more versions behind and allowed, flexible otherwise.
                        int updateType=AppUpdateType.FLEXIBLE;
                        // The version distance picks the type. An available code of 126 gives 126
                        // - 116 = 10, so an immediate update is used if allowed; 125 gives 9 and
                        // stays flexible. The flow's result returns to onActivityResult under
                        // 10000.
                        if(result.availableVersionCode() - 116>=10 && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                            updateType= AppUpdateType.IMMEDIATE;
                        }else{
                            updateType=AppUpdateType.FLEXIBLE;
                        }
                        mAppUpdateManager.startUpdateFlowForResult(result, updateType, MainActivity.this, 10000);

                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // onStop unregisters this listener, so onRestart registers it again.
        mAppUpdateManager.registerListener(installStateUpdatedListener);


        if(!BillingHandeler.isPremium()){
            storyUploadHandeler.isServiceRunning();
        }
    }

    /**
     * Shows an upload prompt in a dialog. Its upload button repeats the main upload button's
     * login, limit and cancel logic. It calls checkPermissions first and then goes on to the
     * picker whatever that returns.
     */
    public void showDialog(){
        Dialog dialog= new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.upload_stories);

        Button cancel, upload;
        cancel= dialog.findViewById(R.id.cancel);
        upload= dialog.findViewById(R.id.upload);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is dismissed before any branch, so it closes whether the picker, the
                // premium dialog or a toast follows.
                dialog.dismiss();
                if(!storyUploadHandeler.isServiceRunning()){
                    checkPermissions();

                    if(new Pref(MainActivity.this).isFbLoogedin() ){

                        if(uploadLimit.isLimitReached() && !BillingHandeler.isPremium()){
                            premiumDialog.setPrice(pref.getPrice());
                            premiumDialog.show();
                            Toast.makeText(MainActivity.this, "Free trial ended.", Toast.LENGTH_SHORT).show();
                        }else{

                            Intent intent = new Intent();
                            intent.setType("video/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);

                            startActivityForResult(Intent.createChooser(intent, "Select Video"), 12345);
                        }

                    }else{
                        Toast.makeText(MainActivity.this, "Log in to upload stories.", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    upload_btn.setText("Upload video");
                    upload_btn.setBackground(getDrawable(R.drawable.custom_button));
                    uploadProgressBar.setVisibility(View.GONE);
                    updateText.setText("Don't worry, upload any video to stories with" +
                            " a limit of 1GB (file size) or 1hour (video length) .");

                    storyUploadHandeler.stopUpload();

                }
            }
        });

        dialog.show();
    }


    /**
     * A successful pick under 12345 stores the chosen URI and starts the upload; a cancelled pick
     * changes nothing. For the update flow, any result other than RESULT_OK under 10000 shows a
     * short "Cancel" toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12345) {
                // The URI goes into the static Functions.pickerUri before startUpload is called,
                // so this order must be kept.
                Functions.pickerUri= data.getData();
                storyUploadHandeler.startUpload("");
            }

            super.onActivityResult(requestCode, resultCode, data);
        }

        if(requestCode == 10000 && resultCode != RESULT_OK) {
            Toast.makeText(this, "Cancel", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The snackbar is indefinite, so it stays until the user taps Install, which calls
     * completeUpdate to apply the downloaded flexible update.
     */
    private void showCompletedUpdate() {
        Snackbar snackbar =
                Snackbar.make(findViewById(android.R.id.content), "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppUpdateManager.completeUpdate();
            }
        });
        snackbar.show();
    }

    /**
     * Code 100 is the storage request from checkPermissions and 105 is the media request from
     * requestPhotosVideosPermission. In both cases only the first permission's result is stored
     * and tested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 100:
                // An interrupted permission request delivers empty arrays. Indexing them throws
                // here, the exception is swallowed, and nothing is stored.
                try{

                    // Storing the raw grant result lets later callers see PERMISSION_DENIED and go
                    // straight to the settings dialog instead of asking again.
                    pref.setPermissionState(permissions[0], grantResults[0]);

                    Log.i("permission__", grantResults[0]+"");

                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED  ) {
                        deniedPermanently();
                    }

                }catch (Exception e){

                }
                break;

            case 105:
                try{

                    pref.setPermissionState(permissions[0], grantResults[0]);

                    Log.i("permission__", grantResults[0]+"");

                    // On a grant the video picker opens at once, finishing the tap that led here;
                    // a denial shows the settings dialog.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED  ) {

                        Intent intent = new Intent();
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);

                        startActivityForResult(Intent.createChooser(intent, "Select Video"), 12345);



                    } else {
                        deniedPermanently();
                    }

                }catch (Exception e){}

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Derives the upload area from isServiceRunning alone. Idle shows "Upload video", the normal
     * background, a hidden progress bar and the limits text. Running shows "Cancel upload", the
     * cancel background, a visible progress bar and "Uploading...". It is called from onCreate,
     * onResume and the start, cancel, failure and success events.
     */
    public void setUpUploadView(){

        if(!storyUploadHandeler.isServiceRunning()){
            upload_btn.setText("Upload video");
            upload_btn.setBackground(getDrawable(R.drawable.custom_button));
            uploadProgressBar.setVisibility(View.GONE);
            updateText.setText("Don't worry, upload any video to stories with" +
                    " a limit of 1GB (file size) or 1hour (video length) .");

        }else{
            updateText.setText("Uploading...");
            upload_btn.setBackground(getDrawable(R.drawable.cancel_button));
            upload_btn.setText("Cancel upload");
            uploadProgressBar.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Shows a non-cancelable dialog. "Fix it" opens this app's system details page, and "Cancel"
     * finishes the activity, so a user who refuses leaves this screen.
     */
    void deniedPermanently(){
        new android.app.AlertDialog.Builder(this)
                .setTitle("Permissions Required")
                .setMessage("You have forcefully denied some permissions.To fix it, follow the instructions " +
                        "\n1. Please click on \"Fix it\" \n"+
                        "2. You will be redirected to app info.\n"+
                        "3. Then Go to permissions and allow all permissions.\n "+
                        "4. Come back to the app and try again.")
                .setPositiveButton("Fix it", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)
                        );
                        startActivity(intent);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false)
                .create().show();
    }

    boolean got=true;

    int i=0;

    long privecyx=0;

    /**
     * Receives story lists on the main thread and updates the adapter only while the login flag is
     * set, so a list that arrives after logout leaves the strip unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onComplete(List<StoryModel> list){
        Log.i("savedStories_size", list.size()+"ac");
        // story viewers post their item lists on the same bus
        if(!list.isEmpty() && !(list.get(0) instanceof StoryModel)) return;

        // An empty list passes the check above and, when logged in, clears the strip.
        if(new Pref(this).isFbLoogedin() ){
            storyAdapter.setList(list);
            storyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every EventData first sets the login state: data equal to "logout" shows the login layout
     * and clears the flag, and any other data marks the user logged in, including upload events.
     * The code field then chooses the upload reaction. For ON_FAILED the data text becomes the
     * toast; for ON_PROGRESS it replaces the status line without touching the button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLog(EventData event) {
        Log.i("post_data", "log");

        if(event.data.equals("logout")){
            loginLayout.setVisibility(View.VISIBLE);
            storiesView.setVisibility(View.GONE);
            pref.setFbLogin(false);
        }else{
            pref.setFbLogin(true);

            storiesView.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        }

        if(event.code==EventsName.ON_START){
            setUpUploadView();
            Toast.makeText(this, "Upload started", Toast.LENGTH_SHORT).show();
        }else if(event.code==EventsName.ON_CANCELED){
            Toast.makeText(this, "Upload canceled", Toast.LENGTH_SHORT).show();
            setUpUploadView();
        }else if(event.code==EventsName.ON_FAILED){
            Toast.makeText(this, event.data, Toast.LENGTH_SHORT).show();
            setUpUploadView();
        }else if(event.code==EventsName.ON_SUCCESSFUL){
            Toast.makeText(this, "Upload completed.", Toast.LENGTH_SHORT).show();
            setUpUploadView();
        }else if(event.code==EventsName.ON_PROGRESS){
            updateText.setText(event.data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i("post_data", "paused");
    }

    /**
     * Reloads saved stories from preferences each time the screen returns, replacing whatever
     * onComplete last delivered, and refreshes the upload views in case the service stopped
     * meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();

        storyAdapter.setList( pref.getSavedStories());
        storyAdapter.notifyDataSetChanged();

        Log.i("post_data", "resume");

        setUpUploadView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate. BillingHandeler.destroy is a static call tied
        // to this activity's lifetime.
        EventBus.getDefault().unregister(this);

        BillingHandeler.destroy();
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();

    }

    /**
     * Builds a restart intent from the package's launch component, starts it, then ends the whole
     * process with exit(0), so the app returns in a fresh process. getLaunchIntentForPackage
     * returns null for a package with no launch activity, and getComponent would then throw.
     */
    public static void triggerRebirth(Context context) {
        Intent intent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    void showWsInfo(){
        new android.app.AlertDialog.Builder(this)
                .setTitle("Watch secretly")
                .setMessage("This feature allow you to watch everyone's story " +
                        "secretly. So that nobody can track that you have watched their stories.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false)
                .create().show();
    }

    /**
     * Returns true without asking at the is29orAbove level. Below it, it collects whichever of the
     * two storage permissions are missing and requests only those with code 100, returning false
     * while the request is pending. For example, if read is granted and write is not, only write
     * is requested. It returns true when both are already granted.
     */
    private boolean checkPermissions() {
        if(Functions.is29orAbove()){
            return true;
        }else{

            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions) {
                int result = ContextCompat.checkSelfPermission(this, p);
                if(result != PackageManager.PERMISSION_GRANTED){
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
                return false;
            }
            return true;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Adds back the install listener that onStop removed.
        mAppUpdateManager.registerListener(installStateUpdatedListener);
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop so no install callbacks reach the stopped activity;
        // onRestart registers the listener again.
        if (mAppUpdateManager != null)
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        super.onStop();
    }

    /**
     * Tests only the permission named by Functions.videoPermission; the images permission is not
     * considered.
     */
    private boolean checkPhotosVideosPermission()
    {
        int result = ContextCompat.checkSelfPermission(this, Functions.videoPermission());
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests both the video and images permissions under 105, but decides whether to ask from
     * the video permission alone.
     */
    private void requestPhotosVideosPermission()
    {

        List<String> listPermission = new ArrayList<>();
        listPermission.add(Functions.videoPermission());
        listPermission.add(Manifest.permission.READ_MEDIA_IMAGES);

        int fPermission = ContextCompat.checkSelfPermission(this, listPermission.get(0));
        if(fPermission != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, listPermission.toArray(new String[listPermission.size()]), 105);
        }
        else
        {
            Toast.makeText(activity, "Permission already granted", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Keeps every navigation inside the WebView by loading the URL there and returning true, logs
     * each page start, and on every finished page writes its URL to the static Functions.adUrl, so
     * that field holds the last page that finished loading.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            Log.i("uploader__", url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.i("uploader__", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        Functions.adUrl= url;
        }
    }
}
