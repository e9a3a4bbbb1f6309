/*
 * Background service that toggles device settings from panel button presses: the ringer mode,
 * Wi-Fi, the camera torch, Bluetooth and a proximity screen-off wake lock. Each press arrives as
 * an intent action in onStart. Before that, onCreate grabs the system managers and opens the
 * camera once. The toggles keep their state either in preferences through Util or in fields of
 * this instance, and onDestroy releases the camera and wake lock.
 */
package com.drasanex.ios.panel.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.drasanex.ios.panel.utils.Util;

public class FunctionService extends Service {

    private Context mContext;
    private AudioManager audioManager;
    private WifiManager wifiManager;
    private Camera camera;
    private Camera.Parameters cParams;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Tracks the torch in memory only, so it starts false each time the service is created,
     * whatever the hardware state.
     */
    private boolean flashON = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getBaseContext();
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Opening the camera here holds it for the whole service lifetime, so the torch can be
        // switched without reopening it.
        openCamera();
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        //get intent action
        try {
            switch (intent.getAction()) {
                //check if press sound mode button
                case "com.set.sound":
                    // Cycles ringer modes normal to vibrate to silent and back to normal, and
                    // saves the new mode.
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        Util.setPreference("sound_mode", AudioManager.RINGER_MODE_VIBRATE, mContext);
                    } else {
                        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            Util.setPreference("sound_mode", AudioManager.RINGER_MODE_SILENT, mContext);
                        } else {
                            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                Util.setPreference("sound_mode", AudioManager.RINGER_MODE_NORMAL, mContext);
                            }
                        }
                    }
                    break;
                //check if press wifi mode button
                case "com.set.wifi":
                    // The direction comes from the saved wifi_state flag, not from WifiManager, so
                    // when the flag and the radio disagree the first press repeats the current
                    // radio state.
                    if (Util.getBooleanPreference("wifi_state", mContext)) {
                        wifiManager.setWifiEnabled(false);
                        Util.setPreference("wifi_state", false, mContext);
                    } else {
                        wifiManager.setWifiEnabled(true);
                        Util.setPreference("wifi_state", true, mContext);
                    }
                    break;
                //check if press flash mode button
                case "com.set.flash":
                    turnOnOffFlash();
                    break;
                //check if press bluetooth mode
                case "com.set.bluetooth":
                    // Like Wi-Fi, Bluetooth flips on the saved bluetooth_state flag, and the flag
                    // is updated whatever setBluetooth returns.
                    if (Util.getBooleanPreference("bluetooth_state", mContext)) {
                        setBluetooth(false);
                        Util.setPreference("bluetooth_state", false, mContext);
                    } else {
                        setBluetooth(true);
                        Util.setPreference("bluetooth_state", true, mContext);
                    }
                    break;
                //Check if press lock screen
                case "com.set.lock.screen":
                    // A proximity screen-off wake lock, held from one press to the next so the
                    // screen goes off while the proximity sensor is covered
                    if (mWakeLock == null) mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "TAG");
                    if (mWakeLock.isHeld()) mWakeLock.release();
                    else mWakeLock.acquire();
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Frees the camera opened in onCreate and any wake lock still held.
        if (camera != null) camera.release();
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        super.onDestroy();
    }

    private void openCamera() {
        // Opens only once; if Camera.open throws, for example when another app holds the camera,
        // both fields stay null and flash requests return early.
        if (camera == null) {
            try {
                camera = Camera.open();
                cParams = camera.getParameters();

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void turnOnOffFlash() {
        if (camera == null || cParams == null) {
            return;
        }
        if (!flashON) {
            // turn torch on
            cParams = camera.getParameters();
            cParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cParams);
            camera.startPreview();
            flashON = true;

        } else {
            cParams = camera.getParameters();
            cParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cParams);
            camera.stopPreview();
            flashON = false;
        }
    }

    /**
     * Returns the adapter call's result when a change was requested, or true when the adapter is
     * already in the wanted state, e.g. enable true on an enabled adapter.
     */
    private boolean setBluetooth(boolean enable) {
        // getDefaultAdapter returns null on devices without Bluetooth, and the
        // NullPointerException that follows is caught in onStart.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            return bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            return bluetoothAdapter.disable();
        }
        // No need to change bluetooth state
        return true;
    }
}
