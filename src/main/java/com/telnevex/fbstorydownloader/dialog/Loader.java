package com.telnevex.fbstorydownloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnevex.fbstorydownloader.R;

/**
 * Wraps a Dialog that shows the loadingview layout with a progress bar and a message text, and
 * that the back key cannot cancel.
 */
public class Loader {
    private Context context;
    private ProgressBar progressBar;
    private Dialog dialog;
    private TextView messageTv;

    public Loader(Context context) {
        this.context = context;
        dialog = new Dialog(context);
    }

    /**
     * Must run before setMessage or setProgress, which use the views looked up here; until then
     * those fields are null.
     */
    public void showOnlyAnimation() {
        dialog.setContentView(R.layout.loadingview);
        progressBar = dialog.findViewById(R.id.progressBar);
        messageTv = dialog.findViewById(R.id.messageTv);
        dialog.setCancelable(false);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
    public void dismiss() {
        dialog.dismiss();
    }
    public void setMessage(String message) {
        messageTv.setText(message);
    }
    /**
     * The value goes to the bar as is; the bar's range is not set in this class.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
