/*
 * Runs the download screen: a link box that sends pasted Facebook and Instagram links to viewer or
 * downloader activities, a tray of saved stories, and a control for uploading a video to stories.
 * onCreateView wires the views and listeners, registers with EventBus, and checks storage
 * permission straight away. onRequestPermissionsResult and onActivityResult carry on the
 * permission and picker flows that the click handlers start. Login state, the no-seen switch and
 * past permission results live in Pref and are read again at each decision. Upload events, and
 * onResume, call setUpUploadView, which redraws the upload button from whether the upload service
 * is running.
 */
package com.telnevex.fbstorydownloader.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.telnevex.fbstorydownloader.App;
import com.telnevex.fbstorydownloader.BillingHandeler;
import com.telnevex.fbstorydownloader.Home;
import com.telnevex.fbstorydownloader.Pref;
import com.telnevex.fbstorydownloader.R;
import com.telnevex.fbstorydownloader.Functions;
import com.telnevex.fbstorydownloader.activities.DownloadedViewActivity;
import com.telnevex.fbstorydownloader.activities.ErrorActivity;
import com.telnevex.fbstorydownloader.activities.MainLoginScreen;
import com.telnevex.fbstorydownloader.activities.NoSeenViewStories;
import com.telnevex.fbstorydownloader.activities.ViewStories;
import com.telnevex.fbstorydownloader.adapter.StoryAdapter;
import com.telnevex.fbstorydownloader.dialog.PremiumDialog;
import com.telnevex.fbstorydownloader.helper.StoryUploadHandeler;
import com.telnevex.fbstorydownloader.helper.UploadLimit;
import com.telnevex.fbstorydownloader.models.EventData;
import com.telnevex.fbstorydownloader.models.EventsName;
import com.telnevex.fbstorydownloader.models.MainActivityButtonModel;
import com.telnevex.fbstorydownloader.models.StoryModel;
import com.telnevex.fbstorydownloader.networklogics.StoryHandeler;
import com.telnevex.fbstorydownloader.instadownloaderpack.activities.DeepLinks;
import com.telnevex.fbstorydownloader.instadownloaderpack.activities.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment holding the link box, the story tray and the upload control; every view field is bound
 * in onCreateView, so listeners and subscribers assume it has already run.
 */
public class FacebookDownload extends Fragment {
    View view;
    String tag="MainActivity__";
    RecyclerView recyclerView;
    ImageView search,logout,premium;
    /**
     * The two storage permissions that checkPermissions asks for together below API 29.
     */
    String[] permissions;
    Button paste,upload_btn,login;
    LinearLayout storiesView,loginLayout;
    List<MainActivityButtonModel> buttonList;
    EditText editText;
    Button button;
    ImageView downloaded;
    Functions functions;
    StoryHandeler storyHandeler;
    RecyclerView stories;
    /**
     * Replaced by Pref.getSavedStories() before the adapter is built, so this first empty list is
     * never shown.
     */
    List<StoryModel> list;
    StoryAdapter storyAdapter;
    PremiumDialog premiumDialog;
    TextView updateText;
    CardView tutorial;
    ProgressBar uploadProgressBar;
    /**
     * Reports whether an upload is running and starts or stops it; setUpUploadView and both upload
     * click paths depend on it.
     */
    StoryUploadHandeler storyUploadHandeler;
    /**
     * Decides whether a non-premium user may start another upload; premium users skip this check.
     */
    UploadLimit uploadLimit;
    Switch wsSwitch;
    Button wsInfo;
    WebView webView;
    NativeAdViewContentStream nav_nf;
    List<NativeAd> nativeAds;
    Activity activity;
    String price="";
    long time=0,privecyx=0;
    boolean got=true;
    int i=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.facebook_download_fragment,container,false);
        // Registration lasts until onDestroy, and the @Subscribe methods below receive events on
        // the main thread.
        EventBus.getDefault().register(this);

        permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,

        };
        buttonList =new ArrayList<>();
        functions =new Functions(getContext());
        stories=view.findViewById(R.id.story_view);
        downloaded=view.findViewById(R.id.downloaded);
        logout=view.findViewById(R.id.logout);
        paste=view.findViewById(R.id.paste);
        premium=view.findViewById(R.id.premium);
        upload_btn=view.findViewById(R.id.upload_btn);
        uploadProgressBar=view.findViewById(R.id.progress);
        updateText=view.findViewById(R.id.updateText);
        wsSwitch=view.findViewById(R.id.wsSwitch);
        wsInfo=view.findViewById(R.id.wsinfoBtn);
        webView=view.findViewById(R.id.webview);

        list=new ArrayList<>();
        recyclerView=view.findViewById(R.id.recyler_view);
        loginLayout=view.findViewById(R.id.login_layout);
        login=view.findViewById(R.id.login);
        storiesView=view.findViewById(R.id.stories_layout);
        search=view.findViewById(R.id.search);
        storyHandeler=new StoryHandeler(getContext());
        editText=view.findViewById(R.id.editText);
        button=view.findViewById(R.id.button);
        premiumDialog=new PremiumDialog(getContext());

        // Points the ad SDK at the banner and MREC containers in this layout; onEvent sets the
        // same ids again when this tab becomes active.
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.setMrecViewId(R.id.appodealMrecView);

        // Premium status is read once here; the icon is not updated if it changes while the view
        // exists.
        if (BillingHandeler.isPremium()){
            premium.setVisibility(View.GONE);
        }else {
            premium.setVisibility(View.VISIBLE);
        }

        // JavaScript is enabled and a desktop browser user-agent is sent; MyBrowser keeps every
        // navigation inside this WebView and watches finished URLs.
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/100.0.4896.60 Safari/537.36");
        webView.setWebViewClient(new MyBrowser());
        webView.loadUrl(App.getAdUrl());
        Log.i("auto_ch",""+ Appodeal.isAutoCacheEnabled(Appodeal.INTERSTITIAL));

        button.setOnClickListener(v -> {
            if (new Functions(getContext()).internetIsConnected()){
                String data=editText.getText().toString();
                if (data.equals("")){
                    Toast.makeText(getContext(), "Paste a post url to download the post", Toast.LENGTH_SHORT).show();
                }else if (!data.contains("https")){
                    Toast.makeText(getContext(), "Not a valid link", Toast.LENGTH_SHORT).show();
                }else if (data.contains("instagram")){
                    handleInstagramLinks(data);
                }else if (!(data.contains("m.facebook")||data.contains("www.facebook")||data.contains("mbasic.facebook")||data.contains("fb.watch"))){
                    Toast.makeText(getContext(), "Paste a facebook link", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The stored state is the last grant result saved in
                    // onRequestPermissionsResult. PERMISSION_DENIED leads to the settings dialog
                    // instead of a new request.
                    int result=Pref.getPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // On API 29 and above this whole permission block is skipped and the link is
                    // handled at once.
                    if (!functions.is29orAbove() && ContextCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (result==PackageManager.PERMISSION_DENIED){
                            deniedPermanently();
                        }else {
                            checkPermissions();
                        }
                    }
                    else {
                        // Story links need a Facebook login. Any other Facebook link is passed
                        // whole to the activities DeepLinks activity.
                        if (data.contains("stories/")){
                            int startIndex=data.indexOf("stories/")+8;
                            int endIndex=data.indexOf("/",startIndex);
                            // the id may be the last path segment
                            if (endIndex==-1){
                                endIndex=data.length();
                            }
                            String storyId = data.substring(startIndex,endIndex);
                            Log.i("json__",storyId);
                            // Logged-in users get the normal viewer or, with the no-seen switch
                            // on, NoSeenViewStories, which is given a fixed name of "Story" and an
                            // empty dp extra.
                            if (Pref.isFbLoogedin()){
                                if (!Pref.isNoSeen()){
                                    Intent i=new Intent(getContext(), ViewStories.class);
                                    i.putExtra("id",storyId);
                                    startActivity(i);
                                }else {
                                    Intent i=new Intent(getContext(), NoSeenViewStories.class);
                                    i.putExtra("id",storyId);
                                    i.putExtra("name","Story");
                                    i.putExtra("dp","");
                                    startActivity(i);
                                }
                            }else {
                                // The pasted link is not kept; the user has to paste it again
                                // after logging in.
                                startActivity(new Intent(getContext(), MainLoginScreen.class));
                                Toast.makeText(getContext(), "Log in to download stories", Toast.LENGTH_SHORT).show();
                            }

                        }else {

                            // Uses the fully qualified activities.DeepLinks, which is not the
                            // instadownloaderpack DeepLinks imported for Instagram links.
                            Intent i=new Intent(getContext(), com.telnevex.fbstorydownloader.activities.DeepLinks.class);
                            i.putExtra("url",data);
                            startActivity(i);
                        }

                    }
                }
            }else {
                // With no connection, any input, even an empty one, opens ErrorActivity before
                // validation runs.
                startActivity(new Intent(getContext(), ErrorActivity.class));
            }
        });
        downloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(), DownloadedViewActivity.class);
                startActivity(intent);
            }
        });

        premium.setOnClickListener(v -> {
             // The price is read from Pref on every tap, so the dialog shows the latest stored
             // value.
             premiumDialog.setPrice(Pref.getPrice());
             premiumDialog.show();
        });

        storiesView.setVisibility(View.GONE);
        // Opens the activities SearchActivity, not the instadownloaderpack one that
        // handleInstagramLinks uses.
        search.setOnClickListener(v -> startActivity(new Intent(getContext(), com.telnevex.fbstorydownloader.activities.SearchActivity.class)));
        login.setOnClickListener(v -> startActivity(new Intent(getContext(),MainLoginScreen.class)));
        list= Pref.getSavedStories();

        // Both branches below give the tray the same horizontal layout.
        storyAdapter =new StoryAdapter(getContext(), list,0);
        if (BillingHandeler.isPremium()){
            stories.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        }else {
            stories.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        }
        stories.setAdapter(storyAdapter);
        // Login state chooses between the story tray and the login prompt. The logout icon is only
        // hidden here; onLog changes the other two views but not this icon.
        if (Pref.isFbLoogedin()){
            storiesView.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            Log.i(tag,Pref.isFbLoogedin()+"fb log in");
        }else {
            storiesView.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            logout.setVisibility(View.GONE);
        }
        // Logging out needs confirmation. Yes clears the session through Pref and then restarts
        // Home with NEW_TASK|CLEAR_TASK, which drops the back stack so every screen is rebuilt in
        // the logged-out state.
        logout.setOnClickListener(v -> {
            androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setTitle("Logout");
            builder.setMessage("Are you sure to log out from this account ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Pref.fbLogout();
                            Pref.setFbLogin(false);
                            Intent i=new Intent(getContext(), Home.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);

                        }
                    })
                    .setNeutralButton("Cancel", (dialog, id) -> {
                        dialog.dismiss();
                    });
            androidx.appcompat.app.AlertDialog alertDialog=builder.create();
            alertDialog.show();

        });

        paste.setOnClickListener(v -> {
            Log.i("show__","called");
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

            // Only plain-text clips are used; the first item's text replaces whatever is in the
            // box.
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                String pasteData = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                editText.setText(pasteData);
            }

        });
        // Starts a story fetch. onComplete is the subscriber that takes a List<StoryModel> event
        // and refreshes the tray.
        storyHandeler.getStories(true);
        // The upload handler has to exist before setUpUploadView, which asks it whether the
        // service is running.
        storyUploadHandeler=new StoryUploadHandeler(getContext());
        setUpUploadView();
        uploadLimit=new UploadLimit(getContext());

        // The same button starts an upload when idle and cancels one while the service runs. When
        // idle, the order is: login, then the free limit for non-premium users, then permission,
        // then the picker.
        upload_btn.setOnClickListener(v -> {
            if (!storyUploadHandeler.isServiceRunning()){
                if (Pref.isFbLoogedin()){
                    if (uploadLimit.isLimitReached()&& !BillingHandeler.isPremium()){
                        premiumDialog.setPrice(Pref.getPrice());
                        premiumDialog.show();
                        Toast.makeText(getContext(), "Free trial ended.", Toast.LENGTH_SHORT).show();
                    }else {
                        // On 29 and above the picker needs READ_MEDIA_VIDEO (READ_EXTERNAL_STORAGE
                        // below 33). Below 29, the storage permission state applies.
                        if (functions.is29orAbove()){
                            if (checkPhotosVideosPermission()){
                                Intent intent = new Intent();
                                intent.setType("video/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                // Request code 12345 is the one onActivityResult treats as a
                                // picked video.
                                startActivityForResult(Intent.createChooser(intent,"Select Video"),12345);
                            }else {
                                requestPhotosVideosPermission();
                            }
                        }else {
                            int permissionState = Pref.getPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            // A stored PERMISSION_GRANTED opens the picker without checking the
                            // live permission again.
                            if (permissionState!=PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                if (permissionState==PackageManager.PERMISSION_DENIED){
                                    deniedPermanently();
                                }else {
                                    checkPermissions();
                                }
                            }else {
                                Intent intent = new Intent();
                                intent.setType("video/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent,"Select Video"),12345);
                            }
                        }

                    }

                }else {
                    Toast.makeText(getContext(), "Log in to upload stories.", Toast.LENGTH_SHORT).show();
                }
            }else {
                // The idle look is restored at once; the ON_CANCELED event handled in onLog also
                // calls setUpUploadView.
                upload_btn.setText("Upload video");
                upload_btn.setBackground(getContext().getDrawable(R.drawable.custom_button));
                uploadProgressBar.setVisibility(View.GONE);
                updateText.setText("Don't worry, upload any video to stories with a limit of 1GB (file size) or 1hour (video length) .");
                storyUploadHandeler.stopUpload();
            }


        });
        // Runs on every view creation without any tap. On API 29 and above checkPermissions asks
        // for nothing, but a stored PERMISSION_DENIED still opens the settings dialog here.
        int permissionState = Pref.getPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.i("permission__",""+permissionState);
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (permissionState==PackageManager.PERMISSION_DENIED){
                deniedPermanently();
            }else {
                checkPermissions();
            }
        }

        // The switch starts from the stored no-seen flag.
        wsSwitch.setChecked(Pref.isNoSeen());
        wsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // For a non-premium user any change forces the switch back to off and shows the
                // premium dialog, so the value stored below is always false for them.
                if (!BillingHandeler.isPremium()){
                    wsSwitch.setChecked(false);
                    premiumDialog.setPrice(Pref.getPrice());
                    premiumDialog.show();
                    Toast.makeText(getContext(), "This is a premium feature.", Toast.LENGTH_SHORT).show();
                }
                Pref.setNoSeen(wsSwitch.isChecked());
            }
        });
        wsInfo.setOnClickListener(v -> showWsInfo());

        return view;
    }

    /**
     * On API 29 and above this returns true without asking. Otherwise it requests only the entries
     * of permissions not yet granted, under code 100, and returns false when a request was made.
     * Example: with WRITE granted and READ missing, only READ is requested.
     */
    private boolean checkPermissions() {
        if (functions.is29orAbove()){
            return true;
        }else {
            List<String> listPermissionsNeeded = new ArrayList<>();

            for (String p : permissions) {
                int result = ContextCompat.checkSelfPermission(getContext(), p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
                return false;
            }
            return true;
        }

    }

    /**
     * Only READ_MEDIA_VIDEO (READ_EXTERNAL_STORAGE below 33, where it does not exist) decides
     * access. Images are requested as well but are not checked here.
     */
    private boolean checkPhotosVideosPermission() {
        // Functions.videoPermission() picks the permission name by API level, as the comment above
        // describes.
        int result = ContextCompat.checkSelfPermission(getContext(), Functions.videoPermission());
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sends a request under code 105 only when the video permission is missing. The video
     * permission goes first in the array because onRequestPermissionsResult reads index 0.
     */
    private void requestPhotosVideosPermission() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        listPermissionsNeeded.add(Functions.videoPermission());
        listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
        int result = ContextCompat.checkSelfPermission(getContext(), listPermissionsNeeded.get(0));
        if (result!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 105);
        }else {
            Toast.makeText(activity, "Permission already granted", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The dialog cannot be dismissed by tapping outside it. "Fix it" opens this app's details page
     * in system settings; "Cancel" finishes the host activity, so refusing closes the screen.
     */
    void deniedPermanently(){
        new AlertDialog.Builder(getContext())
                .setTitle("Permissions Required")
                .setMessage("You have forcefully denied some permissions.To fix it, follow the instructions \n1. Please click on \"Fix it\" \n2. You will be redirected to app info.\n3. Then Go to permissions and allow all permissions.\n 4. Come back to the app and try again.")
                .setPositiveButton("Fix it", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getContext().getPackageName(), null));
                        startActivity(intent);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().finish();
            }
        }).setCancelable(false).create().show();
    }

    void handleInstagramLinks(String data){

        if (data.contains("stories/")){
            int startIndex=data.indexOf("stories/")+8;
            int endIndex=data.indexOf("/",startIndex);
            // the user name may be the last path segment
            if (endIndex==-1){
                endIndex=data.length();
            }
            String userName = data.substring(startIndex,endIndex);
            Intent i=new Intent(getContext(), SearchActivity.class);
            i.putExtra("title","download stories");
            i.putExtra("search_text",userName);
            i.putExtra("type",2);
            startActivity(i);
        }else {
            int result=Pref.getPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Unlike the Facebook path in the button handler, a stored PERMISSION_GRANTED also
            // skips the request here, as it does in the upload path below API 29.
            if (!functions.is29orAbove()&&result!=PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (result==PackageManager.PERMISSION_DENIED){
                    deniedPermanently();
                }else {
                    checkPermissions();
                }
            }else {
                Intent i=new Intent(getContext(), DeepLinks.class);
                i.putExtra("url",data);
                startActivity(i);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled picker leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12345) {
                // The chosen video URI is placed in the static Functions.pickerUri before
                // startUpload is called.
                Functions.pickerUri=data.getData();
                storyUploadHandeler.startUpload("");
            }
            if (requestCode==10000 && resultCode!=Activity.RESULT_OK){
                Toast.makeText(getContext(), "Cancel", Toast.LENGTH_SHORT).show();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * EventBus matches this method on the raw List type, so any List event arrives here. Checking
     * the first element's type filters out lists of other things, and an empty or null list leaves
     * the tray as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onComplete(List<StoryModel> list) {

        if (list!=null&&list.size()>0){
            if (list.get(0) instanceof StoryModel){
                Log.i("savedStories_size",list.size()+"ac");
                // The event list is only shown to a logged-in user; onResume shows Pref's saved
                // list instead.
                if (Pref.isFbLoogedin()){
                    storyAdapter.setList(list);
                    storyAdapter.notifyDataSetChanged();
                }

            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventData event){
        // Code 0 with "tab_change" means this tab became active. The ad containers are set again
        // before showing, because another tab may have pointed the SDK at its own views.
        if (event.data.equals("tab_change")&&event.code==0){
            Appodeal.setBannerViewId(R.id.appodealBannerView);
            Appodeal.setMrecViewId(R.id.appodealMrecView);
            Appodeal.show(getActivity(), 256);
            Appodeal.show(getActivity(), 64);
        }
    }

    /**
     * Both onEvent and onLog take EventData, so every EventData event reaches both and each
     * filters on its own fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLog(EventData event){
        Log.i("post_data","log");
        // A "logout" event only changes this screen and the login flag. It does not restart the
        // activity the way the logout dialog does. The login screen's "login" event shows the tray.
        if (event.data.equals("logout")){
            loginLayout.setVisibility(View.VISIBLE);
            storiesView.setVisibility(View.GONE);
            Pref.setFbLogin(false);
        }else if (event.data.equals("login")){
            loginLayout.setVisibility(View.GONE);
            storiesView.setVisibility(View.VISIBLE);
        }
        // The upload codes are checked separately from the login strings, so a single event can
        // change login state and the upload view together.
        if (event.code==EventsName.ON_START){
            setUpUploadView();
            Toast.makeText(getContext(), "Upload started", Toast.LENGTH_SHORT).show();
        }else if (event.code==EventsName.ON_CANCELED){
            Toast.makeText(getContext(), "Upload canceled", Toast.LENGTH_SHORT).show();

            setUpUploadView();
        }else if (event.code==EventsName.ON_FAILED){
            // For ON_FAILED, event.data carries the message shown to the user.
            Toast.makeText(getContext(), event.data, Toast.LENGTH_SHORT).show();
            setUpUploadView();
        }else if (event.code==EventsName.ON_SUCCESSFUL){
            Toast.makeText(getContext(), "Upload completed.", Toast.LENGTH_SHORT).show();
            setUpUploadView();
        }else if (event.code==EventsName.ON_PROGRESS){
            // Progress only changes the status text; the button keeps its cancel look until an end
            // event or onResume redraws it.
            updateText.setText(event.data);
        }


    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first means no subscriber runs once teardown has begun.
        EventBus.getDefault().unregister(this);
        BillingHandeler.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("post_data","paused");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the tray from Pref and redraws the upload state, picking up changes made while
        // the fragment was paused, such as an upload that ended.
        storyAdapter.setList(Pref.getSavedStories());
        storyAdapter.notifyDataSetChanged();
        Log.i("post_data","resume");
        setUpUploadView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 comes from checkPermissions. Only the first permission in the request is
        // stored: if only READ was missing, READ's result is saved and WRITE's stored state stays
        // as it was.
        if (requestCode==100){
            // A request that is interrupted can return empty arrays; indexing [0] then throws, the
            // catch drops it, and nothing is stored.
            try {
                Pref.setPermissionState(permissions[0],grantResults[0]);
                Log.i("permission__",""+grantResults[0]);
                // Any result other than PERMISSION_GRANTED shows the settings dialog.
                if (grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                    deniedPermanently();
                }

            }catch (Exception e){

            }
        }else if (requestCode==105){
            try {
                // Only the video (or storage) result, the first in the request, is stored. It alone
                // decides whether the picker opens.
                Pref.setPermissionState(permissions[0],grantResults[0]);
                Log.i("permission__",""+grantResults[0]);
                // After a grant the picker opens directly, so the user does not have to tap upload
                // again.
                if (grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,"Select Video"),12345);
                }else {
                    deniedPermanently();
                }

            }catch (Exception e){

            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Chooses between the idle and uploading looks from isServiceRunning alone. It is called from
     * onCreateView, onResume and every upload end event, and needs storyUploadHandeler to be set.
     */
    public void setUpUploadView(){
        if (!storyUploadHandeler.isServiceRunning()){
            upload_btn.setText("Upload video");
            upload_btn.setBackground(getContext().getDrawable(R.drawable.custom_button));
            uploadProgressBar.setVisibility(View.GONE);
            updateText.setText("Don't worry, upload any video to stories with a limit of 1GB (file size) or 1hour (video length) .");
        }else {
            updateText.setText("Uploading...");
            upload_btn.setBackground(getContext().getDrawable(R.drawable.cancel_button));
            upload_btn.setText("Cancel upload");
            uploadProgressBar.setVisibility(View.VISIBLE);
        }
    }


     /**
      * Keeps every navigation in the same WebView by loading it there and returning true from
      * shouldOverrideUrlLoading.
      */
     private class MyBrowser extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // A finished page whose URL contains "login.php" clears the stored login flag. The
            // visible layout is not changed here.
            if (url.contains("login.php")){
                Pref.setFbLogin(false);
                Log.i(tag,"logout");
            }
            // The last finished URL is kept in the static Functions.adUrl for use outside this
            // fragment.
            Functions.adUrl=url;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("uploader__",url);

        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            Log.i("uploader__",url);
            return true;
        }
    }

    /**
     * Upload prompt with its own layout. "Upload" runs the same login and limit checks as
     * upload_btn, and cancels when the service is running.
     */
    public void showDialog() {
        Dialog dialog=new Dialog(getContext());
        dialog.setContentView(R.layout.upload_stories);
        Button cancel = dialog.findViewById(R.id.cancel);
        Button upload = dialog.findViewById(R.id.upload);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!storyUploadHandeler.isServiceRunning()){
                    // checkPermissions only starts a request when something is missing; the login,
                    // limit and picker steps below run in the same click either way.
                    checkPermissions();
                    if (Pref.isFbLoogedin()){
                        if (uploadLimit.isLimitReached()&& !BillingHandeler.isPremium()){
                            premiumDialog.setPrice(Pref.getPrice());
                            premiumDialog.show();
                            Toast.makeText(getContext(), "Free trial ended.", Toast.LENGTH_SHORT).show();
                        }else {
                            Intent intent = new Intent();
                            intent.setType("video/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent,"Select Video"),12345);
                        }

                    }else {
                        Toast.makeText(getContext(), "Log in to upload stories.", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    upload_btn.setText("Upload video");
                    upload_btn.setBackground(getContext().getDrawable(R.drawable.custom_button));
                    uploadProgressBar.setVisibility(View.GONE);
                    updateText.setText("Don't worry, upload any video to stories with a limit of 1GB (file size) or 1hour (video length) .");
                    storyUploadHandeler.stopUpload();
                }

            }
        });
        dialog.show();

    }
    /**
     * Explains the no-seen switch. The dialog cannot be cancelled by tapping outside it, so "Ok",
     * which does nothing but close it, is the only way out.
     */
    void showWsInfo(){
        new AlertDialog.Builder(getContext())
                .setTitle("Watch secretly")
                .setMessage("This feature allow you to watch everyone's story secretly. So that nobody can track that you have watched their stories.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setCancelable(false).create().show();
    }


}
