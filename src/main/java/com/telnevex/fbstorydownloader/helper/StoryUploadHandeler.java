/*
 * Controls the Uploader service from outside. startUpload and stopUpload both send a start-service
 * intent whose "extra" value carries the command, and the service decides what to do with it.
 * isServiceRunning looks for Uploader by class name in the system's list of running services. The
 * constructor takes the user id from the stored cookie's c_user value.
 */
package com.telnevex.fbstorydownloader.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telnevex.fbstorydownloader.Functions;
import com.telnevex.fbstorydownloader.services.Uploader;

import java.io.File;

public class StoryUploadHandeler {
    Context context;
    Uploader uploader;
    Handler handler;
    String accessToken = "";
    boolean isServiceConnected = false;
    String userId ;
    Functions functions;
    File file;
    String tag = "Service__";
    public StoryUploadHandeler(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        functions = new Functions(context);
        userId = functions.getCookie().c_user;
    }

    public void startUpload(String path){
        Intent intent = new Intent(context, Uploader.class);
        intent.putExtra("extra","start");
        intent.putExtra("file",path);
        // startService delivers the intent to onStartCommand whether or not the service is already
        // running, so the same call both launches the service and passes it the command.
        context.startService(intent);
        Log.i(tag,"start");
    }

    public void stopUpload(){
        Intent intent = new Intent(context, Uploader.class);
        intent.putExtra("extra","stop");
        context.startService(intent);
        Log.i(tag,"stop");
    }

    public boolean isServiceRunning(){
        return isMyServiceRunning(Uploader.class);
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the platform will report.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
