// Stand-in for the ad network's SDK, which is not rebuilt here: init does nothing.
package com.zer.android.newsdk;

import android.content.Context;

public class ZAndroidSDK {

    public static void init(Context context) {
    }
}
