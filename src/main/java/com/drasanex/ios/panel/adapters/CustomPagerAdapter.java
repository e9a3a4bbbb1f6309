/*
 * Builds the two pages of a swipeable control panel and ties their buttons to system actions.
 * instantiateItem inflates the layout for a position, and handleEvent sends page 0 to the
 * toggle-page binder and page 1 to the quick-launch and usage binder. Both binders store the found
 * views in fields, which onClick and the public setItem and updateRamAndStorage methods use later.
 * Page 0 takes its icons from stored preferences and live brightness settings. Its clicks either
 * write system settings directly, send an action to FunctionService or NightShiftService, or open
 * a settings screen. Page 1 launches apps by category and shows RAM and storage use, and each
 * successful activity start is followed by a hide action sent to MainService.
 */
package com.drasanex.ios.panel.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.drasanex.ios.panel.R;
import com.drasanex.ios.panel.services.FunctionService;
import com.drasanex.ios.panel.services.MainService;
import com.drasanex.ios.panel.services.NightShiftService;
import com.drasanex.ios.panel.utils.Util;

/**
 * The adapter is both the pager's page source and the one click listener for every button on both
 * pages. onClick tells the buttons apart only by view id.
 */
public class CustomPagerAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Used for inflating, resources, preferences, settings, and starting activities and services.
     * Every activity start adds FLAG_ACTIVITY_NEW_TASK, which a non-activity context requires.
     */
    private Context mContext;
    /**
     * Page-0 toggle icons. They stay null until findItemInFirstLayout runs for position 0, so
     * onClick cases and public setters that touch them only work after that page has been built.
     */
    private ImageView itemSound, itemWifi, itemData, itemBluetooth, itemRotation, itemFlashlight, itemLocation, itemAirplane;
    /**
     * Page-1 launch buttons, bound by findItemInSecondLayout. None of them has state; each only
     * starts an activity.
     */
    private ImageView quickCamera, quickLibrary, quickCalculator, quickCalendar, quickMusic, quickBrowser;
    private ImageView itemNightmode;

    /**
     * Page-0 labels. tvSound and tvWifiName are only written to, while tvAutoBrightness is also
     * clickable and switches the brightness mode.
     */
    private TextView tvSound, tvWifiName, tvAutoBrightness;
    private SeekBar sbBrightness;

    /**
     * Page-1 usage views, filled by updateRamAndStorage. They are null until page 1 is bound, so a
     * call to that public method before then throws.
     */
    private TextView tvSTORAGE, tvRAM;
    private RoundCornerProgressBar progressBarSTORAGE, progressBarRAM;

    /**
     * Gives the 10 ms tap feedback at the top of onClick.
     */
    private Vibrator vibrator;
    /**
     * Flash and night-mode state is held only in this adapter. Both flags start false for each new
     * adapter, are never read from preferences, and flip on each accepted click of their button.
     */
    private boolean flashON = false;
    private boolean isNight = false;

    /**
     * Fetched once. The Wi-Fi click case reads the current connection's SSID from it.
     */
    WifiManager wifiManager;

    /**
     * Looks up the vibrator and Wi-Fi system services once, so clicks do not have to fetch them
     * again.
     */
    public CustomPagerAdapter(Context context) {
        mContext = context;
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // The position indexes CustomPagerEnum's constants to pick a layout resource. getCount
        // keeps the position at 0 or 1, so the enum needs at least two constants.
        CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with attachToRoot false so the views are bound before the page is added. The
        // layout itself is returned as the page key, which isViewFromObject compares by identity.
        ViewGroup layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);
        handleEvent(layout, position);
        collection.addView(layout);
        return layout;
    }

    /**
     * Binds a freshly inflated page by position; empty layouts and positions other than 0 or 1
     * stay unbound. If a looked-up view is missing, its field is null and the later
     * setOnClickListener throws NullPointerException, which is caught and logged here. In that
     * case the listeners after the failing one are not attached and the state painting for page 0
     * does not run.
     */
    public void handleEvent(ViewGroup layout, int position) {
        try {
            if (position == 0) {
                if (layout.getChildCount() > 0) {
                    findItemInFirstLayout(layout);
                }
            } else if (position == 1) {
                if (layout.getChildCount() > 0) {
                    findItemInSecondLayout(layout);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first view with the id, or null if there is none. It first asks findViewById on
     * the view itself. Only when that fails and the view is a ViewGroup does it recurse
     * depth-first through the children in index order, returning the first non-null result.
     */
    private View findItemInViewById(View view, int id) {
        View resView = view.findViewById(id);

        if (resView == null) {
            if (view instanceof ViewGroup) {
                int childCount = ((ViewGroup) view).getChildCount();

                for (int i = 0; i < childCount; i++) {
                    View currentChild = ((ViewGroup) view).getChildAt(i);
                    resView = findItemInViewById(currentChild, id);
                    if (resView != null) {
                        return resView;
                    }
                }
            }
        }

        return resView;
    }

    /**
     * Binds every page-0 view and attaches this adapter as click listener to the nine toggle icons
     * and the auto-brightness label. It then paints their state. The order matters because
     * setItemStateInFirstLayout reads the fields assigned just above.
     */
    private void findItemInFirstLayout(ViewGroup view) {
        itemSound = (ImageView) findItemInViewById(view, R.id.item_sound);
        itemWifi = (ImageView) findItemInViewById(view, R.id.item_wifi);
        itemData = (ImageView) findItemInViewById(view, R.id.item_data);
        itemBluetooth = (ImageView) findItemInViewById(view, R.id.item_bluetooth);
        itemRotation = (ImageView) findItemInViewById(view, R.id.item_rotation);
        itemFlashlight = (ImageView) findItemInViewById(view, R.id.item_flashlight);
        itemLocation = (ImageView) findItemInViewById(view, R.id.item_location);
        itemAirplane = (ImageView) findItemInViewById(view, R.id.item_airplane);

        itemNightmode = (ImageView) findItemInViewById(view, R.id.item_night_mode);

        sbBrightness = (SeekBar) findItemInViewById(view, R.id.seek_bar_brightness);
        tvSound = (TextView) findItemInViewById(view, R.id.sound_mode);
        tvWifiName = (TextView) findItemInViewById(view, R.id.wifi_name);
        tvAutoBrightness = (TextView) findItemInViewById(view, R.id.brightness_auto);

        itemSound.setOnClickListener(this);
        itemWifi.setOnClickListener(this);
        itemData.setOnClickListener(this);
        itemBluetooth.setOnClickListener(this);
        itemRotation.setOnClickListener(this);
        itemFlashlight.setOnClickListener(this);
        itemLocation.setOnClickListener(this);
        itemAirplane.setOnClickListener(this);

        itemNightmode.setOnClickListener(this);

        tvAutoBrightness.setOnClickListener(this);

        setItemStateInFirstLayout();
    }

    /**
     * Binds the page-1 views, wires the six launch buttons to onClick and fills the usage bars
     * once. The bars keep those values until updateRamAndStorage is called again.
     */
    private void findItemInSecondLayout(ViewGroup view) {
        quickCamera = (ImageView) findItemInViewById(view, R.id.quick_camera);
        quickLibrary = (ImageView) findItemInViewById(view, R.id.quick_library);
        quickCalculator = (ImageView) findItemInViewById(view, R.id.quick_calculator);
        quickCalendar = (ImageView) findItemInViewById(view, R.id.quick_calendar);
        quickMusic = (ImageView) findItemInViewById(view, R.id.quick_music);
        quickBrowser = (ImageView) findItemInViewById(view, R.id.quick_browser);

        tvRAM = (TextView) findItemInViewById(view, R.id.text_memory);
        tvSTORAGE = (TextView) findItemInViewById(view, R.id.text_storage);

        progressBarRAM = (RoundCornerProgressBar) findItemInViewById(view, R.id.memory_progress);
        progressBarSTORAGE = (RoundCornerProgressBar) findItemInViewById(view, R.id.storage_progress);

        quickCamera.setOnClickListener(this);
        quickLibrary.setOnClickListener(this);
        quickCalculator.setOnClickListener(this);
        quickCalendar.setOnClickListener(this);
        quickMusic.setOnClickListener(this);
        quickBrowser.setOnClickListener(this);

        updateRamAndStorage(mContext);
    }

    /**
     * Paints page 0 from stored preferences, because this adapter holds no state for these
     * toggles. If sound_mode matches none of the three ringer modes, the layout's own icon and
     * label stay. Flashlight and night mode are not painted here, so they keep their layout
     * defaults.
     */
    private void setItemStateInFirstLayout() {
        if (Util.getIntPreference("sound_mode", mContext) == AudioManager.RINGER_MODE_SILENT) {
            itemSound.setImageDrawable(mContext.getResources().getDrawable(R.drawable.silent_on));
            tvSound.setText(mContext.getResources().getString(R.string.silent));
        } else if (Util.getIntPreference("sound_mode", mContext) == AudioManager.RINGER_MODE_VIBRATE) {
            itemSound.setImageDrawable(mContext.getResources().getDrawable(R.drawable.vibrate_on));
            tvSound.setText(mContext.getResources().getString(R.string.vibrate));
        } else if (Util.getIntPreference("sound_mode", mContext) == AudioManager.RINGER_MODE_NORMAL) {
            itemSound.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sound_on));
            tvSound.setText(mContext.getResources().getString(R.string.sound));
        }

        // The Wi-Fi, data, Bluetooth, rotation, location and airplane icons reflect only their
        // boolean preferences; the live system state is not queried. The Wi-Fi name label is not
        // set here.
        if (Util.getBooleanPreference("wifi_state", mContext)) {
            itemWifi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_on));
        } else {
            itemWifi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_off));
        }

        if (Util.getBooleanPreference("data_state", mContext)) {
            itemData.setImageDrawable(mContext.getResources().getDrawable(R.drawable.datamobile_on));
        } else {
            itemData.setImageDrawable(mContext.getResources().getDrawable(R.drawable.datamobile_off));
        }

        if (Util.getBooleanPreference("bluetooth_state", mContext)) {
            itemBluetooth.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bluetooth_on));
        } else {
            itemBluetooth.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bluetooth_off));
        }

        if (Util.getBooleanPreference("rotation_state", mContext)) {
            itemRotation.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rotation_on));
        } else {
            itemRotation.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rotation_off));
        }

        if (Util.getBooleanPreference("location_state", mContext)) {
            itemLocation.setImageDrawable(mContext.getResources().getDrawable(R.drawable.location_on));
        } else {
            itemLocation.setImageDrawable(mContext.getResources().getDrawable(R.drawable.location_off));
        }

        if (Util.getBooleanPreference("airplane_state", mContext)) {
            itemAirplane.setImageDrawable(mContext.getResources().getDrawable(R.drawable.airplane_on));
        } else {
            itemAirplane.setImageDrawable(mContext.getResources().getDrawable(R.drawable.airplane_off));
        }

        // The range 0–255 matches the value range of SCREEN_BRIGHTNESS, so progress is written to
        // the setting without scaling.
        sbBrightness.setMax(255);
        sbBrightness.setMinimumWidth(0);

        try {
            // Brightness mode 0 is manual and 1 is automatic; in automatic mode the label is
            // highlighted and the slider disabled. getInt without a default throws
            // SettingNotFoundException when a key is absent, which skips the rest of this try,
            // including attaching the slider listener.
            sbBrightness.setProgress(Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
            if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == 0) {
                tvAutoBrightness.setTextColor(mContext.getResources().getColor(R.color.textBlack));
                sbBrightness.setEnabled(true);
            } else if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == 1) {
                tvAutoBrightness.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                sbBrightness.setEnabled(false);
            }

            // Attached only after the setProgress above, so the initial sync does not write back
            // to settings. From then on, every change, by the user or by code, is stored at once;
            // dragging to 128, for example, stores brightness 128.
            sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // A long press on Wi-Fi opens the system Wi-Fi screen and asks MainService to hide the
        // panel. Returning true consumes the press, so the short-click handler does not also fire.
        itemWifi.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent wifiManagerIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                wifiManagerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(wifiManagerIntent);
                Intent hidePanelIntent = new Intent(mContext, MainService.class);
                hidePanelIntent.setAction("com.hide.panel");
                mContext.startService(hidePanelIntent);
                return true;
            }
        });
    }

    /**
     * Fills both usage bars in MB. The RAM figures come from Util and are shown as used/total.
     * Storage adds up the data partition and external storage, with used = total − free.
     * Util.getUsedRAM and getTotalRAM are each called twice, once for the bar and once for the
     * label.
     */
    public void updateRamAndStorage(Context context) {
        progressBarRAM.setMax(Util.getTotalRAM(context));
        progressBarRAM.setProgress(Util.getUsedRAM(context));
        tvRAM.setText(Util.getUsedRAM(context) + "/" + Util.getTotalRAM(context) + " MB");

        // For each mount point, the block counts times the block size give bytes. Dividing by
        // 1024*1024 truncates that to whole MB.
        StatFs statFsInternal = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        StatFs statFsExternal = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

        long totalInternal;
        long freeInternal;
        long totalExternal;
        long freeExternal;

        // The long getters exist from API 18. Before that, the int results are cast to long before
        // multiplying so the product cannot overflow. For example, 1,000,000 blocks × 4096 bytes
        // is 4,096,000,000 bytes, more than an int can hold, and becomes 3906 MB after integer
        // division.
        if (Build.VERSION.SDK_INT >= 18) {
            totalInternal = (statFsInternal.getBlockCountLong() * statFsInternal.getBlockSizeLong()) /
                    (1024 * 1024);
            freeInternal = (statFsInternal.getAvailableBlocksLong() * statFsInternal.getBlockSizeLong()) /
                    (1024 * 1024);
            totalExternal = (statFsExternal.getBlockCountLong() * statFsExternal.getBlockSizeLong()) /
                    (1024 * 1024);
            freeExternal = (statFsExternal.getAvailableBlocksLong() * statFsExternal.getBlockSizeLong()) /
                    (1024 * 1024);
        } else {
            totalInternal = ((long) statFsInternal.getBlockCount() * statFsInternal.getBlockSize()) /
                    (1024 * 1024);
            freeInternal = ((long) statFsInternal.getAvailableBlocks() * statFsInternal.getBlockSize()) /
                    (1024 * 1024);
            totalExternal = ((long) statFsExternal.getBlockCount() * statFsExternal.getBlockSize()) /
                    (1024 * 1024);
            freeExternal = ((long) statFsExternal.getAvailableBlocks() * statFsExternal.getBlockSize()) /
                    (1024 * 1024);
        }

        long total = totalInternal + totalExternal;
        // Free space counts only the blocks available to apps, so used also includes any blocks
        // reserved beyond that.
        long free = freeInternal + freeExternal;
        long used = total - free;

        progressBarSTORAGE.setMax(total);
        progressBarSTORAGE.setProgress(used);

        // Shows, for example, "3906/7812 MB": whole MB only, since every figure was truncated
        // separately before summing.
        tvSTORAGE.setText(used + "/" + total + " MB");
    }

    /**
     * Lets outside callers repaint the location icon. itemLocation must already have been bound by
     * page 0, or this throws NullPointerException.
     */
    public void setItemLocation(boolean locationEnabled) {
        if (locationEnabled) {
            itemLocation.setImageDrawable(mContext.getResources().getDrawable(R.drawable.location_on));
        } else {
            itemLocation.setImageDrawable(mContext.getResources().getDrawable(R.drawable.location_off));
        }
    }

    /**
     * Repaints only the Wi-Fi icon; the name label is left as it is. Like the other setters, it
     * needs page 0 to be bound.
     */
    public void setItemWifi(boolean wifiEnabled) {
        if (wifiEnabled) {
            itemWifi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_on));
        } else {
            itemWifi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_off));
        }
    }

    /**
     * Pairs with instantiateItem: the page key is the layout view, so it is removed directly.
     * Fields bound from that page are not cleared; they are rebound when the page is instantiated
     * again.
     */
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    /**
     * Repaints the airplane icon from the given flag. Page 0 must already be bound.
     */
    public void setItemAirPlane(boolean airplaneModeEnabled) {
        if (airplaneModeEnabled) {
            itemAirplane.setImageDrawable(mContext.getResources().getDrawable(R.drawable.airplane_on));
        } else {
            itemAirplane.setImageDrawable(mContext.getResources().getDrawable(R.drawable.airplane_off));
        }
    }

    @Override
    public int getCount() {
        // Two pages, matching the two branches in handleEvent.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the layout itself, so identity decides the match.
        return view == object;
    }

    @Override
    public void onClick(View v) {
        // Each tap vibrates first, even when the action that follows is refused or fails.
        // funcIntent and hidePanelIntent are built up front, and each gets an action only in the
        // cases that start it.
        vibrator.vibrate(10);
        Intent funcIntent = new Intent(mContext, FunctionService.class);
        Intent intent;
        Intent hidePanelIntent = new Intent(mContext, MainService.class);
        switch (v.getId()) {
            // The icon and label show the next mode in the cycle normal → vibrate → silent →
            // normal, judged from sound_mode before the change. FunctionService then gets
            // com.set.sound to perform it; sound_mode is not written here.
            case R.id.item_sound:
                if (Util.getIntPreference("sound_mode", mContext) == AudioManager.RINGER_MODE_SILENT) {
                    itemSound.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sound_on));
                    tvSound.setText(mContext.getResources().getString(R.string.sound));
                } else if (Util.getIntPreference("sound_mode", mContext) == AudioManager.RINGER_MODE_VIBRATE) {
                    itemSound.setImageDrawable(mContext.getResources().getDrawable(R.drawable.silent_on));
                    tvSound.setText(mContext.getResources().getString(R.string.silent));
                } else if (Util.getIntPreference("sound_mode", mContext) == AudioManager.RINGER_MODE_NORMAL) {
                    itemSound.setImageDrawable(mContext.getResources().getDrawable(R.drawable.vibrate_on));
                    tvSound.setText(mContext.getResources().getString(R.string.vibrate));
                }
                funcIntent.setAction("com.set.sound");
                mContext.startService(funcIntent);
                break;
            case R.id.item_wifi:
                // The icon flips against the stored wifi_state before FunctionService acts on
                // com.set.wifi. Turning Wi-Fi off resets the label to the plain Wi-Fi text in the
                // default colour.
                if (Util.getBooleanPreference("wifi_state", mContext)) {
                    itemWifi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_off));
                    tvWifiName.setText(mContext.getResources().getString(R.string.wifi));
                    tvWifiName.setTextColor(mContext.getResources().getColor(R.color.textBlack));
                } else {
                    itemWifi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_on));
                    // The network name is shown only when the connection info, read afresh at
                    // each click, reports a completed association; the quotes that wrap a
                    // readable SSID are stripped before display.
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        tvWifiName.setText(wifiInfo.getSSID().replace("\"", ""));
                        tvWifiName.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                    } else {
                        tvWifiName.setText(mContext.getResources().getString(R.string.wifi));
                        tvWifiName.setTextColor(mContext.getResources().getColor(R.color.textBlack));
                    }
                }
                funcIntent.setAction("com.set.wifi");
                mContext.startService(funcIntent);
                break;
            case R.id.item_data:
                // Opens the data roaming settings screen instead of switching data here, then
                // hides the panel. The data icon is not changed.
                intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

                hidePanelIntent.setAction("com.hide.panel");
                mContext.startService(hidePanelIntent);
                break;
            case R.id.item_bluetooth:
                // Same pattern as Wi-Fi: the icon flips from bluetooth_state, and FunctionService
                // does the actual switch on com.set.bluetooth.
                if (Util.getBooleanPreference("bluetooth_state", mContext)) {
                    itemBluetooth.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bluetooth_off));
                } else {
                    itemBluetooth.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bluetooth_on));
                }
                funcIntent.setAction("com.set.bluetooth");
                mContext.startService(funcIntent);
                break;
            case R.id.item_rotation:

                // Writes the auto-rotate setting directly (1 on, 0 off) without using a service.
                // The default of 0 makes a missing key read as off, so no exception is possible
                // here.
                if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    itemRotation.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rotation_off));
                } else {
                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    itemRotation.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rotation_on));
                }

                break;
            case R.id.item_flashlight:
                // Without a camera flash the tap only shows a toast. flashON and the icon stay
                // unchanged, and no service is started.
                if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.not_sp_flash), Toast.LENGTH_SHORT).show();
                    break;
                }
                // FunctionService gets the same com.set.flash action in both directions, so
                // flashON only decides which icon is shown.
                if (!flashON) {
                    itemFlashlight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.flashlight_on));
                    flashON = true;
                } else {
                    itemFlashlight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.flashlight_off));
                    flashON = false;
                }

                funcIntent.setAction("com.set.flash");
                mContext.startService(funcIntent);

                break;
            case R.id.item_location:
                // Location and airplane mode are opened as settings screens rather than switched
                // here. Their icons change only through the public setters.
                intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                hidePanelIntent.setAction("com.hide.panel");
                mContext.startService(hidePanelIntent);
                break;
            case R.id.item_airplane:
                intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                hidePanelIntent.setAction("com.hide.panel");
                mContext.startService(hidePanelIntent);
                break;
            case R.id.brightness_auto:
                try {
                    // Switches brightness mode between manual (0) and automatic (1), recolouring
                    // the label and enabling or disabling the slider to match. When switching back
                    // to manual, the slider's current value is written so the screen takes the
                    // brightness the slider shows.
                    if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == 0) {
                        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
                        tvAutoBrightness.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                        sbBrightness.setEnabled(false);
                    } else if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == 1) {
                        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
                        tvAutoBrightness.setTextColor(mContext.getResources().getColor(R.color.textBlack));
                        sbBrightness.setEnabled(true);
                        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, sbBrightness.getProgress());
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.item_night_mode:
                Intent nightModeService = new Intent(mContext, NightShiftService.class);
                // Sends NightShiftService the show or the hide action depending on isNight, then
                // flips the flag and the icon. The first tap on a new adapter always sends show.
                if (!isNight) {
                    nightModeService.setAction("com.show.night.panel");
                    mContext.startService(nightModeService);
                    isNight = true;
                    itemNightmode.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nightmode_on));
                } else {
                    nightModeService.setAction("com.hide.night.panel");
                    mContext.startService(nightModeService);
                    isNight = false;
                    itemNightmode.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nightmode_off));
                }
                break;
            case R.id.quick_camera:
                try {
                    // Launches the default camera app's main entry rather than an image capture
                    // request. The capture intent is used only to find which package handles it.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // resolveActivity returns null when no app handles image capture, and
                    // getLaunchIntentForPackage may return null; either NullPointerException is
                    // caught below like a missing activity.
                    String defaultCameraPackage = cameraIntent.resolveActivity(mContext.getPackageManager()).getPackageName();
                    Intent cameraLaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage(defaultCameraPackage);
                    cameraLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(cameraLaunchIntent);
                    hidePanelIntent.setAction("com.hide.panel");
                    // The hide request is sent only after startActivity returns without throwing,
                    // so a failed launch leaves the panel open.
                    mContext.startService(hidePanelIntent);
                } catch (ActivityNotFoundException | NullPointerException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.quick_library:
                try {
                    // Each quick-launch case opens whichever app declares the matching
                    // CATEGORY_APP_* category. If no app does, ActivityNotFoundException is logged
                    // and the hide request is skipped, so the panel stays open.
                    Intent galleryIntent = new Intent();
                    galleryIntent.setAction(Intent.ACTION_MAIN);
                    galleryIntent.addCategory(Intent.CATEGORY_APP_GALLERY);
                    galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(galleryIntent);
                    hidePanelIntent.setAction("com.hide.panel");
                    mContext.startService(hidePanelIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.quick_calculator:
                try {
                    Intent calculatorIntent = new Intent();
                    calculatorIntent.setAction(Intent.ACTION_MAIN);
                    calculatorIntent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
                    calculatorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(calculatorIntent);
                    hidePanelIntent.setAction("com.hide.panel");
                    mContext.startService(hidePanelIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.quick_calendar:
                try {
                    Intent calendarIntent = new Intent();
                    calendarIntent.setAction(Intent.ACTION_MAIN);
                    calendarIntent.addCategory(Intent.CATEGORY_APP_CALENDAR);
                    calendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(calendarIntent);
                    hidePanelIntent.setAction("com.hide.panel");
                    mContext.startService(hidePanelIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.quick_music:
                try {
                    Intent musicIntent = new Intent();
                    musicIntent.setAction(Intent.ACTION_MAIN);
                    musicIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
                    musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(musicIntent);
                    hidePanelIntent.setAction("com.hide.panel");
                    mContext.startService(hidePanelIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.quick_browser:
                try {
                    Intent webIntent = new Intent();
                    webIntent.setAction(Intent.ACTION_MAIN);
                    webIntent.addCategory(Intent.CATEGORY_APP_BROWSER);
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(webIntent);
                    hidePanelIntent.setAction("com.hide.panel");
                    mContext.startService(hidePanelIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Formats a count of seconds as mm:ss, or as hh:mm:ss when the hours are not zero, padding
     * each part to two digits. For 3725: hour 1, minute (3725 − 3600) / 60 = 2, second 125 % 60 =
     * 5, giving 01:02:05. For 125 the 00 hour is dropped, giving 02:05. Hours of 100 or more print
     * in full.
     */
    private String convertTimeToString(long time) {
        long hour = time / 3600;
        long minute = (time - hour * 3600) / 60;
        long second = (time - hour * 3600) % 60;

        String h, m, s;
        h = hour < 10 ? "0" + hour : hour + "";
        m = minute < 10 ? "0" + minute : minute + "";
        s = second < 10 ? "0" + second : second + "";
        return h.equals("00") ? m + ":" + s : h + ":" + m + ":" + s;
    }
}
