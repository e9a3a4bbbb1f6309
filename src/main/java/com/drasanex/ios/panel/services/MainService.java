/*
 * Shows a floating control panel as an overlay window at the bottom of the screen and keeps its
 * setting tiles in step with the system. onCreate builds the window parameters and inflates the
 * panel, which holds a toggle button and a hidden ViewPager fed by CustomPagerAdapter. It also
 * wires the button to open and close the pager. onStart then handles action strings: adding or
 * removing the window, changing its opacity, hiding the pager, and re-reading location, Wi-Fi or
 * airplane state to push into the adapter. panelIsShowed tracks whether the view is attached, so
 * adds and removes stay paired.
 */
package com.drasanex.ios.panel.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drasanex.ios.panel.R;
import com.drasanex.ios.panel.adapters.CustomPagerAdapter;
import com.drasanex.ios.panel.utils.Util;

public class MainService extends Service {

    private Context mContext;
    private WindowManager windowManager;
    private View panelView;
    private ImageView showHidePanel;
    private ViewPager viewPagerPanel;
    private WindowManager.LayoutParams params;
    private Vibrator vibrator;
    private LayoutInflater inflater;
    private CustomPagerAdapter customPagerAdapter;

    // location
    private LocationManager locationManager;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    //wifi
    private WifiManager wifiManager;
    /**
     * Guards every addView and removeView, since adding an attached view twice or removing a
     * detached one throws in WindowManager.
     */
    private boolean panelIsShowed = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplication();
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        //initialize the parameter for windowManager
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Leaves 20 dp of screen width uncovered, split evenly on both sides by the centred
        // gravity.
        params.width = (Util.getScreenWidth(mContext) - Util.convertDpToPixel(20, mContext));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // TYPE_PHONE draws above ordinary apps; FLAG_NOT_FOCUSABLE lets key input keep going to
        // the app underneath while the panel still takes touches.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.format = PixelFormat.TRANSLUCENT;
        // panel_opacity is a percentage; -1 keeps the default alpha, otherwise e.g. 80 becomes
        // 0.8f.
        if (Util.getIntPreference("panel_opacity", mContext) != -1) {
            params.alpha = Util.getIntPreference("panel_opacity", mContext) / 100f;
        }

        // get view main_panel layout
        panelView = inflater.inflate(R.layout.main_panel, null);

        //get view
        showHidePanel = (ImageView) panelView.findViewById(R.id.button_control_panel);
        viewPagerPanel = (ViewPager) panelView.findViewById(R.id.view_pager_panel);

        // The pager starts hidden, so only the toggle button shows when the window is first added.
        viewPagerPanel.setVisibility(View.GONE);

        //set view pager adapter and data
        customPagerAdapter = new CustomPagerAdapter(mContext);
        viewPagerPanel.setAdapter(customPagerAdapter);

        //event
        showHidePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A 20 ms buzz confirms the tap, and opening always resets the pager to its first
                // page.
                vibrator.vibrate(20);
                //show Panel
                if (viewPagerPanel.getVisibility() == View.GONE) {
                    viewPagerPanel.setCurrentItem(0);
                    viewPagerPanel.setVisibility(View.VISIBLE);
                } else {
                    if (viewPagerPanel.getVisibility() == View.VISIBLE) {
                        viewPagerPanel.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            switch (intent.getAction()) {
                case "com.start.service":
                    // Repeated start requests are ignored while the window is attached.
                    if (!panelIsShowed) {
                        windowManager.addView(panelView, params);
                        panelIsShowed = true;
                    }
                    break;
                case "com.stop.service":
                    if (panelIsShowed) {
                        windowManager.removeView(panelView);
                        panelIsShowed = false;
                    }
                    break;
                case "com.change.opacity.panel":
                    // Only an attached window is updated, since updateViewLayout needs the view to
                    // be in the WindowManager.
                    if (panelIsShowed) {
                        params.alpha = Util.getIntPreference("panel_opacity", mContext) / 100f;
                        windowManager.updateViewLayout(panelView, params);
                    }
                    break;
                case "com.set.location":
                    // Each setting case reads the live system state rather than anything in the
                    // intent, so a broadcast carrying no extras is enough.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        customPagerAdapter.setItemLocation(true);
                    } else {
                        customPagerAdapter.setItemLocation(false);
                    }
                    break;
                case "com.set.wifi":
                    if (wifiManager != null && wifiManager.isWifiEnabled()) {
                        customPagerAdapter.setItemWifi(true);
                    } else {
                        customPagerAdapter.setItemWifi(false);
                    }
                    break;
                case "com.set.airplane":
                    if (isAirplaneModeOn()) {
                        customPagerAdapter.setItemAirPlane(true);
                    } else {
                        customPagerAdapter.setItemAirPlane(false);
                    }
                    break;
                // Collapses the pager and makes sure the toggle button is visible; nothing changes
                // when the pager is already hidden.
                case "com.hide.panel":
                    if (viewPagerPanel.getVisibility() == View.VISIBLE) {
                        viewPagerPanel.setVisibility(View.GONE);
                        showHidePanel.setVisibility(View.VISIBLE);
                    }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            // A null intent, which the system may send when restarting the service, lands here; if
            // the saved SERVICE_STATE flag says the panel should be on, the window is re-added.
            if (Util.getBooleanPreference("SERVICE_STATE", mContext) && !panelIsShowed) {
                windowManager.addView(panelView, params);
                panelIsShowed = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the window so it does not outlive the service.
        if (panelIsShowed) {
            windowManager.removeView(panelView);
            panelIsShowed = false;
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isAirplaneModeOn() {
        // Before API 17 the flag lives in Settings.System, and from then on in Settings.Global; a
        // missing value defaults to 0, meaning off.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.System.getInt(getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0 : Settings.Global.getInt(getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
