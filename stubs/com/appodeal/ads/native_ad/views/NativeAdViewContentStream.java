// Stand-in for the Appodeal ad SDK's native ad view.
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdViewContentStream extends FrameLayout {
    public NativeAdViewContentStream(Context context) {
        super(context);
    }
}
