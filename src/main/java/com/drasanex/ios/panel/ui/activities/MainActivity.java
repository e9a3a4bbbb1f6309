/*
 * Drives the panel's settings screen. On create it shows the guide on first launch, binds the
 * service switch, two opacity sliders and the colour buttons, records the device's radio, sound,
 * rotation and airplane states into preferences, and starts the permission flow. Each control
 * writes a preference and then sends an action-only intent to MainService or NightShiftService.
 * Once every listed permission is held, onPermissionsGranted starts the song task, opens the
 * overlay and write-settings screens when needed, and loads the banner. Back always goes through
 * the rate dialog.
 */
package com.drasanex.ios.panel.ui.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.drasanex.ios.panel.R;
import com.drasanex.ios.panel.services.MainService;
import com.drasanex.ios.panel.services.NightShiftService;
import com.drasanex.ios.panel.ui.GuideDialog;
import com.drasanex.ios.panel.ui.RateDialog;
import com.drasanex.ios.panel.utils.Ads;
import com.drasanex.ios.panel.utils.GetSongTask;
import com.drasanex.ios.panel.utils.Util;
import com.zer.android.newsdk.ZAndroidSDK;

import java.lang.reflect.Method;

/**
 * Acts as the click listener for the four filter images, and onClick tells them apart by view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private Toolbar myToolbar;
    private Switch serviceState;

    private SeekBar sbPanelOpacity;
    private SeekBar sbNightModeOpacity;

    private ImageView imGreen;
    private ImageView imBrown;
    private ImageView imYellow;
    private ImageView imManual;

    private WifiManager wifiManager;
    private AudioManager audio;
    private LocationManager locationManager;

    private RelativeLayout layout_ads;

    private Vibrator vibrator;

    /**
     * Matched in onRequestPermissionsResult to ask again for this list.
     */
    private static final int REQUEST_CODE = 203;

    /**
     * The same array is both requested and summed by checkPermission, so any entry added here
     * becomes part of the all-granted test that gates onPermissionsGranted.
     */
    private String[] PERMISSIONS_LIST = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // IS_LAUNCHED is written only from the guide's button, so until the user taps it the guide
        // reappears on every create.
        boolean isLaunched = Util.getBooleanPreference("IS_LAUNCHED", this);

        if (!isLaunched){
            Dialog guideDialog = new GuideDialog(this,new GuideDialog.OkPressed() {
                @Override
                public void pressOK() {
                    Util.setPreference("IS_LAUNCHED",true, MainActivity.this);
                }
            });
            // The transparent window background lets the layout draw its own shape. Making the
            // dialog non-cancelable stops back presses and outside touches from closing it, so
            // only its button ends it.
            guideDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            guideDialog.setCancelable(false);
            guideDialog.setCanceledOnTouchOutside(false);
            guideDialog.show();
        }

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        serviceState = (Switch) findViewById(R.id.service_state_switch);
        sbPanelOpacity = (SeekBar) findViewById(R.id.seek_bar_panel_opacity);
        sbNightModeOpacity = (SeekBar) findViewById(R.id.seek_bar_night_opacity);
        imGreen = (ImageView) findViewById(R.id.green);
        imBrown = (ImageView) findViewById(R.id.brown);
        imYellow = (ImageView) findViewById(R.id.yellow);
        imManual = (ImageView) findViewById(R.id.manual);

        layout_ads = (RelativeLayout) findViewById(R.id.layout_ads);
        // Asks for what is missing, or goes on at once when all is granted; onPermissionsGranted
        // needs layout_ads.
        requestAppPermissions(PERMISSIONS_LIST, REQUEST_CODE);

        imGreen.setOnClickListener(this);
        imBrown.setOnClickListener(this);
        imYellow.setOnClickListener(this);
        imManual.setOnClickListener(this);

        // Restored before the listener further down is attached, so applying the saved state here
        // neither starts nor stops the service.
        if (Util.getBooleanPreference("SERVICE_STATE", this)) serviceState.setChecked(true);
        else serviceState.setChecked(false);


        // The preference holds a colour resource id. Brown and yellow are matched explicitly, and
        // any other stored value, including none at all, shows green as ticked.
        if (Util.getIntPreference("night_mode_color", this) == R.color.filter_brown) {

            imGreen.setImageDrawable(getResources().getDrawable(R.drawable.filter_green));
            imYellow.setImageDrawable(getResources().getDrawable(R.drawable.filter_yellow));
            imBrown.setImageDrawable(getResources().getDrawable(R.drawable.filter_brown_ticked));
        } else if (Util.getIntPreference("night_mode_color", this) == R.color.filter_yellow) {
            imGreen.setImageDrawable(getResources().getDrawable(R.drawable.filter_green));
            imYellow.setImageDrawable(getResources().getDrawable(R.drawable.filter_yellow_ticked));
            imBrown.setImageDrawable(getResources().getDrawable(R.drawable.filter_brown));
        } else {
            imGreen.setImageDrawable(getResources().getDrawable(R.drawable.filter_green_ticked));
            imYellow.setImageDrawable(getResources().getDrawable(R.drawable.filter_yellow));
            imBrown.setImageDrawable(getResources().getDrawable(R.drawable.filter_brown));
        }

        // Range 0..100, starting at 60. The listener is attached after setProgress, so this
        // starting value is neither stored nor sent.
        sbPanelOpacity.setKeyProgressIncrement(1);
        sbPanelOpacity.setMax(100);
        sbPanelOpacity.setProgress(60);
        sbPanelOpacity.setMinimumWidth(40);

        sbPanelOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Stores the progress but never less than 60: progress 45 stores 60, and 80 stores
                // 80. The preference is written before the intent is sent, since the intent
                // carries only an action and no value.
                if (progress > 60)
                    Util.setPreference("panel_opacity", progress, MainActivity.this);
                else
                    Util.setPreference("panel_opacity", 60, MainActivity.this);

                Intent panelIntent = new Intent(MainActivity.this, MainService.class);
                panelIntent.setAction("com.change.opacity.panel");
                startService(panelIntent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbNightModeOpacity.setKeyProgressIncrement(1);
        sbNightModeOpacity.setMax(90);
        sbNightModeOpacity.setProgress(60);
        sbNightModeOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Same floor rule on a 0..90 bar: progress 10 stores 30, and 75 stores 75. This
                // runs on every change, whether it comes from the user or not.
                if (progress > 30)
                    Util.setPreference("night_mode_opacity", progress, MainActivity.this);
                else
                    Util.setPreference("night_mode_opacity", 30, MainActivity.this);


                Intent nightShiftIntent = new Intent(MainActivity.this, NightShiftService.class);
                nightShiftIntent.setAction("com.change.opacity.night.mode");
                startService(nightShiftIntent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Must run after the three managers above are assigned, because configPreference reads
        // through them.
        configPreference();

        serviceState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Intent intent = new Intent(MainActivity.this, MainService.class);
                // Checking the switch starts the service and records the state. Unchecking it
                // stops the service, records the state and also sends the night panel a hide
                // action, so switching off clears both.
                if (isChecked){
                    intent.setAction("com.start.service");
                    startService(intent);
                    Util.setPreference("SERVICE_STATE", true, MainActivity.this);
                }
                else{
                    intent.setAction("com.stop.service");
                    startService(intent);
                    Util.setPreference("SERVICE_STATE", false, MainActivity.this);

                    Intent nightShiftIntent = new Intent(MainActivity.this, NightShiftService.class);
                    nightShiftIntent.setAction("com.hide.night.panel");
                    startService(nightShiftIntent);
                }
            }
        });
    }

    /**
     * Records the current system states into preferences, rewriting each key on every create.
     * Booleans are stored for the radios, rotation and airplane mode, and the AudioManager
     * constant is stored for the ringer.
     */
    private void configPreference() {

        if (wifiManager.isWifiEnabled())
            Util.setPreference("wifi_state", true, this);
        else
            Util.setPreference("wifi_state", false, this);

        // Boolean.TRUE.equals treats the null returned on a reflection failure as off, so
        // data_state is false whenever the state cannot be read.
        if (Boolean.TRUE.equals(isMobileDataEnabled()))
            Util.setPreference("data_state", true, this);
        else
            Util.setPreference("data_state", false, this);

        // Stores the AudioManager constant itself. A ringer mode outside these three leaves
        // sound_mode as it was.
        if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            Util.setPreference("sound_mode", AudioManager.RINGER_MODE_NORMAL, this);
        } else if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            Util.setPreference("sound_mode", AudioManager.RINGER_MODE_VIBRATE, this);
        } else if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            Util.setPreference("sound_mode", AudioManager.RINGER_MODE_SILENT, this);
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            Util.setPreference("location_state", true, this);
        else
            Util.setPreference("location_state", false, this);

        if (isBluetoothEnabled())
            Util.setPreference("bluetooth_state", true, this);
        else
            Util.setPreference("bluetooth_state", false, this);

        if (isAirplaneModeOn())
            Util.setPreference("airplane_state", true, this);
        else
            Util.setPreference("airplane_state", false, this);

        // Auto-rotate counts as on only when the setting reads 1. An unset value defaults to 0 and
        // is stored as false.
        if (Settings.System.getInt(
                getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
            Util.setPreference("rotation_state", true, this);
        else
            Util.setPreference("rotation_state", false, this);
    }

    // Calls the hidden getMobileDataEnabled() through reflection; null when it is not reachable.
    private Boolean isMobileDataEnabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Boolean enabled = null;
        try {
            // Uses the runtime class of the manager so the lookup finds the method declared on
            // it.
            Method method = connectivityManager.getClass().getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            enabled = (Boolean) method.invoke(connectivityManager);

        } catch (Exception e) {
            // Any failure in lookup, access or invocation is only logged, and enabled stays null.
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * False when the device reports no Bluetooth adapter, because getDefaultAdapter then returns
     * null.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isAirplaneModeOn() {
        // Below API 17 the airplane flag is read from the System table, and from 17 on from the
        // Global table. Both reads default to 0 when unset, which gives false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return Settings.System.getInt(getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        else
            return Settings.Global.getInt(getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Reached from requestAppPermissions once the sum of checks shows every listed permission is
     * held. The steps run in order without waiting on each other: the song task starts,
     * music_is_played is reset, the settings screens open on API 23 and up, then the SDK and
     * banner are set up.
     */
    public void onPermissionsGranted() {
        new GetSongTask(this).execute();
        Util.setPreference("music_is_played", false, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // The package URI opens the settings page for this app. The result is not awaited, so
            // if both rights are missing both screens are launched one after the other, and the
            // method goes on either way.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }


        ZAndroidSDK.init(this);
        Ads.f(this);

        // The ad container's visibility follows the load result: hidden on error, shown when an ad
        // loads or opens.
        Ads.loadBanner(this, layout_ads, new Ads.OnAdsListener() {
            @Override
            public void onError() {
                layout_ads.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                layout_ads.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                layout_ads.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Adds up the check results. Granted is 0 and denied is -1, so the sum stays 0 only when all
     * are granted; with 2 of 9 denied it is -2. When any permission is missing, the whole array is
     * requested again, including the ones already granted.
     */
    private void requestAppPermissions(String[] requestedPermission, int permissionCode) {
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean shouldShowRequestPermission = false;
        for (String permission : requestedPermission) {

            permissionCheck = permissionCheck
                    + ContextCompat.checkSelfPermission(this, permission);

            shouldShowRequestPermission = shouldShowRequestPermission
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermission) {
                ActivityCompat.requestPermissions(this, requestedPermission, permissionCode);

            } else {
                ActivityCompat.requestPermissions(this, requestedPermission, permissionCode);
            }
        } else {
            onPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                // Goes on once all are granted, and asks again for the whole list only while a
                // denied permission may still be asked for; once every denial is for good (or
                // made by the system), the asking ends.
                boolean askAgain = checkPermission(PERMISSIONS_LIST, this) == PackageManager.PERMISSION_GRANTED;
                // Scans only the permissions the system returned. When a request is interrupted
                // that array is empty, and asking again then depends only on all being granted.
                for (String permission : permissions)
                    askAgain = askAgain || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                if (askAgain) requestAppPermissions(PERMISSIONS_LIST, REQUEST_CODE);
                break;
            default:
                // Any other request code goes to the platform handler.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View view) {

        // Every click vibrates for 20 ms, including the manual button.
        vibrator.vibrate(20);

        // Shared by the three colour cases, which each set the same action on it.
        Intent nightPanelColor = new Intent(MainActivity.this, NightShiftService.class);

        switch (view.getId()) {
            // Each colour case ticks its own image, clears the other two and stores the colour
            // resource id that onCreate matches against. It then sends the change action; the
            // preference has to be written first because the intent carries no colour.
            case R.id.green:
                imGreen.setImageDrawable(getResources().getDrawable(R.drawable.filter_green_ticked));
                imYellow.setImageDrawable(getResources().getDrawable(R.drawable.filter_yellow));
                imBrown.setImageDrawable(getResources().getDrawable(R.drawable.filter_brown));

                Util.setPreference("night_mode_color", R.color.filter_green, this);

                nightPanelColor.setAction("com.change.color.night.mode");
                startService(nightPanelColor);

                break;
            case R.id.yellow:

                imGreen.setImageDrawable(getResources().getDrawable(R.drawable.filter_green));
                imYellow.setImageDrawable(getResources().getDrawable(R.drawable.filter_yellow_ticked));
                imBrown.setImageDrawable(getResources().getDrawable(R.drawable.filter_brown));

                Util.setPreference("night_mode_color", R.color.filter_yellow, this);

                nightPanelColor.setAction("com.change.color.night.mode");
                startService(nightPanelColor);

                break;
            case R.id.brown:
                imGreen.setImageDrawable(getResources().getDrawable(R.drawable.filter_green));
                imYellow.setImageDrawable(getResources().getDrawable(R.drawable.filter_yellow));
                imBrown.setImageDrawable(getResources().getDrawable(R.drawable.filter_brown_ticked));

                Util.setPreference("night_mode_color", R.color.filter_brown, this);

                nightPanelColor.setAction("com.change.color.night.mode");
                startService(nightPanelColor);
                break;
            case R.id.manual:
                // Reopens the same guide with an empty callback, so viewing it from here never
                // sets IS_LAUNCHED.
                Dialog guideDialog = new GuideDialog(this,new GuideDialog.OkPressed() {
                    @Override
                    public void pressOK() {

                    }
                });
                guideDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                guideDialog.setCancelable(false);
                guideDialog.setCanceledOnTouchOutside(false);
                guideDialog.show();
        }
    }


    /**
     * Replaces the default back action, so the activity finishes only through the dialog's
     * choices, and rate also opens the rating flow after finish. The dialog is not made
     * non-cancelable, so cancelling it leaves the activity open.
     */
    @Override
    public void onBackPressed() {
        RateDialog rateDialog = new RateDialog(this, new RateDialog.IRate() {
            @Override
            public void later() {
                finish();
            }

            @Override
            public void rate() {
                finish();
                Util.rateApp(MainActivity.this);
            }
        });
        rateDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        rateDialog.show();
    }

    /**
     * Static so it needs only a Context. It returns PERMISSION_GRANTED (0) only when every
     * permission is granted, and otherwise minus the number of denials, for example -3 for three.
     */
    public static int checkPermission(String[] permissions, Context context) {
        int permissionCheck = PackageManager.PERMISSION_GRANTED;

        for (String permission : permissions) {

            permissionCheck = permissionCheck
                    + ContextCompat.checkSelfPermission(context, permission);
        }

        return permissionCheck;
    }
}
