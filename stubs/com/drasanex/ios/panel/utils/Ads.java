// Stand-in for the ad glue: no ad network is reachable, so no ad is shown and every banner
// request answers onError().
package com.drasanex.ios.panel.utils;

import android.content.Context;
import android.widget.RelativeLayout;

public class Ads {

    /**
     * Would show a full-screen ad; shows nothing.
     */
    public static void f(Context context) {
    }

    /**
     * Would load a banner into the layout; reports that none could be loaded.
     */
    public static void loadBanner(Context context, RelativeLayout layout, OnAdsListener listener) {
        listener.onError();
    }

    public interface OnAdsListener {
        void onError();

        void onAdLoaded();

        void onAdOpened();
    }
}
