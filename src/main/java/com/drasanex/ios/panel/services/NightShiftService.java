/*
 * Draws a full-screen translucent colour layer over everything to tint the display. onCreate
 * inflates the layer and sets its window parameters, colour and alpha from preferences. onStart
 * then shows or hides it, or changes its opacity or colour, based on the intent action. isShowView
 * records whether the layer is attached so window adds and removes stay paired, and onDestroy
 * removes it.
 */
package com.drasanex.ios.panel.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.drasanex.ios.panel.R;
import com.drasanex.ios.panel.utils.Util;

public class NightShiftService extends Service {

    private Context mContext;

    WindowManager windowManager;
    LayoutInflater inflater;
    View nightShiftPanel;
    WindowManager.LayoutParams params;
    LinearLayout rootNightShift;
    /**
     * Kept in step with the WindowManager; every add, remove and layout update call checks it
     * first.
     */
    boolean isShowView = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getBaseContext();

        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        params = new WindowManager.LayoutParams();

        nightShiftPanel = inflater.inflate(R.layout.night_shift_panel, null);
        rootNightShift = (LinearLayout) nightShiftPanel.findViewById(R.id.root_night_shift);

        params.gravity = Gravity.TOP;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // TYPE_SYSTEM_OVERLAY windows take no input focus.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        params.format = PixelFormat.RGBA_8888;

        // KitKat and later use sticky immersive mode; older versions fall back to hiding the
        // navigation and dimming the system bars with low profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            nightShiftPanel.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            nightShiftPanel.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        //set color for filter
        if (Util.getIntPreference("night_mode_color", mContext) != -1) {
            rootNightShift.setBackgroundColor(mContext.getResources().getColor(Util.getIntPreference("night_mode_color", mContext)));
        } else {
            rootNightShift.setBackgroundColor(mContext.getResources().getColor(R.color.filter_green));
        }
        //set opacity for filter
        if (Util.getIntPreference("night_mode_opacity", mContext) == -1) {
            params.alpha = 0.6f;
        } else {
            params.alpha = Util.getIntPreference("night_mode_opacity", mContext) / 100f;
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            switch (intent.getAction()) {
                case "com.show.night.panel":
                    // Repeated show requests are ignored while the layer is attached.
                    if (!isShowView) {
                        windowManager.addView(nightShiftPanel, params);
                        isShowView = true;
                        Log.d("ABCDE", "SHOW PANEL");
                    }
                    break;
                case "com.hide.night.panel":
                    if (isShowView) {
                        windowManager.removeView(nightShiftPanel);
                        isShowView = false;
                        Log.d("ABCDE", "HIDE PANEL");
                    }
                    break;
                // change opacity
                case "com.change.opacity.night.mode":
                    // Alpha lives in the window parameters, so it is pushed through
                    // updateViewLayout, and only while the layer is attached.
                    if (isShowView) {
                        params.alpha = Util.getIntPreference("night_mode_opacity", mContext) / 100f;
                        windowManager.updateViewLayout(nightShiftPanel, params);
                    }
                    break;
                case "com.change.color.night.mode":
                    // Colour is set on the view itself, so this works whether or not the layer is
                    // showing and carries over to the next show.
                    rootNightShift.setBackgroundColor(mContext.getResources().getColor(Util.getIntPreference("night_mode_color", mContext)));
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Removing the layer here keeps it from staying on screen after the service stops.
        if (isShowView) {
            windowManager.removeView(nightShiftPanel);
            isShowView = false;
        }
        super.onDestroy();
    }
}
