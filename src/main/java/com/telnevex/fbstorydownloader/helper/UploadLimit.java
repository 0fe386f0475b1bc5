/*
 * Tracks an upload count in Pref under "ul", plus a hidden ".video" directory in the parent
 * directory from Functions. The directory is created once the count reaches 1, and it keeps the
 * limit in force even if the stored count is lost.
 */
package com.telnevex.fbstorydownloader.helper;

import android.content.Context;
import android.util.Log;

import com.telnevex.fbstorydownloader.Functions;
import com.telnevex.fbstorydownloader.Pref;

import java.io.File;

public class UploadLimit {
    Context context;
    Functions functions;
    Pref pref;
    public UploadLimit(Context context) {
        pref = new Pref(context);
        functions = new Functions(context);
    }


    public void increaseCount(){
        try {
            // A missing or non-numeric value throws, and the count is reset to 1. For example, the
            // first call stores 1; the second call reads 1, creates .video and stores 2.
            int count = Integer.parseInt(pref.read("ul"));
            if(count>=1){
                File file = new File(functions.getParentDir(),".video");
                if(!file.exists()){
                    file.mkdir();
                }
            }

            Log.i("upload_limit",count+" ");
            count = count+1;
            pref.write("ul",count+"");
        } catch (Exception e){
            pref.write("ul","1");
        }

    }

    /**
     * If limit is reached return true else return false
     * */
    public boolean isLimitReached(){
        File file = new File(functions.getParentDir(),".video");
        // return true if limit reaches else false
        try {
            // The marker directory forces the stored count back to 3.
            if(file.exists()){
                pref.write("ul","3");
            }

            int count = Integer.parseInt(pref.read("ul"));
            Log.i("upload_limit",count+" ");
            return file.exists() || count>1;
        } catch (Exception e){
            return file.exists();
        }
    }
}
