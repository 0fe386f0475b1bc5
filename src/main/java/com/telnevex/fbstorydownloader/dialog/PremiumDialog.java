/*
 * Bottom sheet offering a lifetime premium purchase at a price shown in its title. The constructor
 * wires the sheet with an underlined "How?" prompt that opens HowToDownloadDirectly and a purchase
 * animation that calls BillingHandeler.purchase and closes the sheet. Closing the sheet by any
 * route also finishes the hosting activity unless that activity's class name contains "Home".
 */
package com.telnevex.fbstorydownloader.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telnevex.fbstorydownloader.BillingHandeler;
import com.telnevex.fbstorydownloader.R;
import com.telnevex.fbstorydownloader.activities.HowToDownloadDirectly;

public class PremiumDialog {
    Context context;
    TextView f3tv,title;
    LottieAnimationView prchs;
    BottomSheetDialog bottomSheetDialog;
    String price = "$6";
    private static final String TAG = "PremiumDialog";

    public PremiumDialog(Context context) {
        this.context = context;
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.premium);
        bottomSheetDialog.getBehavior().setPeekHeight(3000);

        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reads the simple class name of the context, which must be an Activity for the
                // cast; a Home screen stays open while other screens close together with the
                // sheet.
                if(!context.getClass().getSimpleName().contains("Home")){
                    ((Activity)context).finish();
                }
            }
        });

        f3tv = bottomSheetDialog.findViewById(R.id.f3);
        SpannableString spannableString = new SpannableString("No need to open this app to download facebook videos. You can download facebook videos not leaving facebook app. How?");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Underlines only the last four characters, the word "How?", as the visible prompt; the
        // click itself is handled by the whole TextView.
        spannableString.setSpan(underlineSpan,spannableString.length()-4,spannableString.length(),0);
        f3tv.setText(spannableString);

        f3tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HowToDownloadDirectly.class);
                context.startActivity(intent);
            }
        });

        prchs = bottomSheetDialog.findViewById(R.id.purchse);
        title = bottomSheetDialog.findViewById(R.id.title);
        

        prchs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingHandeler.purchase();
                // Dismissing here runs the dismiss listener, so a screen other than Home finishes
                // right after the purchase call.
                bottomSheetDialog.dismiss();
            }
        });


    }

    public void show() {
        // The title is built at show time, so setPrice must be called before show to take effect;
        // otherwise the default "$6" is shown.
        title.setText("Go premium only at "+price+" \nFor lifetime.");
        bottomSheetDialog.show();
    }


    public void setPrice(String price) {
        this.price = price;
    }
}
