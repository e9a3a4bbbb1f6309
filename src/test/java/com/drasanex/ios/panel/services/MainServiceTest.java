package com.drasanex.ios.panel.services;

import static com.drasanex.ios.panel.TestHost.app;
import static com.drasanex.ios.panel.TestHost.deliverNext;
import static com.drasanex.ios.panel.TestHost.drawableOf;
import static com.drasanex.ios.panel.TestHost.idle;
import static com.drasanex.ios.panel.TestHost.nextServiceAction;
import static com.drasanex.ios.panel.TestHost.startService;
import static com.drasanex.ios.panel.TestHost.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.drasanex.ios.panel.R;
import com.drasanex.ios.panel.receivers.ControlReceiver;
import com.drasanex.ios.panel.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs MainService on the Robolectric host and checks the floating panel through its views. The
 * panel button shows and hides a two-page pager. Control buttons change their icons at once and
 * hand the actual change to FunctionService or NightShiftService. Settings and app shortcuts start
 * activities and then ask MainService to hide the panel. System broadcasts feed state back to the
 * icons. Service starts are read from the application's queue, and where a follow-up must actually
 * run, deliverNext passes the queued intent to a running service.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    @Before
    public void brightnessIsManual() {
        // Manual mode with value 100 makes the brightness slider start at 100 and enabled, which
        // the brightness test relies on.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    }

    /** Starts the panel as the switch does and opens it with its button, so both pages are built. */
    private static ServiceController<MainService> openPanel() {
        // The com.start.service action adds the panel window with the pager hidden, as the first
        // test checks.
        ServiceController<MainService> panel = startService(MainService.class, "com.start.service");
        // The button is found through its window, since the panel lives in an added window rather
        // than an activity.
        window(R.id.button_control_panel).findViewById(R.id.button_control_panel).performClick();
        // Runs whatever the click posted to the main looper before any page view is looked up.
        idle();
        return panel;
    }

    private static View view(int id) {
        // Throws NullPointerException when no added window holds the id, so this works only for
        // views already on screen.
        return window(id).findViewById(id);
    }

    private static String lastStartedActivity() {
        // Null when nothing was started, in which case the return line throws.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Clearing the queue keeps the next call from seeing this activity again.
        shadowOf(app()).clearNextStartedActivities();
        // The action followed by the category set's text: "null" when there are no categories and
        // "{category}" for one, as the shortcut test expects.
        return intent.getAction() + intent.getCategories();
    }

    @Test
    public void panelButtonOpensThePagerOnItsFirstPageAndHideCloses() {
        ServiceController<MainService> panel = startService(MainService.class, "com.start.service");
        ViewPager pager = (ViewPager) view(R.id.view_pager_panel);
        View button = view(R.id.button_control_panel);
        // A fresh start shows only the button; the pager is hidden.
        assertEquals(View.GONE, pager.getVisibility());

        button.performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Moving to page 1 before closing lets the test check that reopening resets to page 0.
        pager.setCurrentItem(1);
        button.performClick();
        assertEquals(View.GONE, pager.getVisibility());

        button.performClick();
        assertEquals(0, pager.getCurrentItem());
        // The hide action, sent to the same running instance, hides the pager.
        panel.withIntent(new Intent(app(), MainService.class).setAction("com.hide.panel")).startCommand(0, 2);
        assertEquals(View.GONE, pager.getVisibility());

        panel.destroy();
        // Destroying the service removes the panel window.
        assertNull(window(R.id.view_pager_panel));
    }

    @Test
    public void restartWithNoIntentReaddsThePanelOnlyWhenSwitchedOn() {
        // With a null intent and SERVICE_STATE unset, no panel window is added.
        Robolectric.buildService(MainService.class, null).create().startCommand(0, 1);
        assertNull(window(R.id.view_pager_panel));

        // With SERVICE_STATE true, the same null-intent start shows the panel again.
        Util.setPreference("SERVICE_STATE", true, app());
        ServiceController<MainService> panel = Robolectric.buildService(MainService.class, null).create().startCommand(0, 1);
        assertNotNull(window(R.id.view_pager_panel));

        // A broadcast before page 0 is built leaves the shown panel as it is.
        panel.withIntent(new Intent(app(), MainService.class).setAction("com.set.wifi")).startCommand(0, 2);
        assertNotNull(window(R.id.view_pager_panel));
    }

    @Test
    public void soundButtonCyclesItsIconWithFunctionService() {
        // The preference and the ringer both start at normal, so the first icon is sound_on.
        Util.setPreference("sound_mode", AudioManager.RINGER_MODE_NORMAL, app());
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        openPanel();
        ServiceController<FunctionService> function = Robolectric.buildService(FunctionService.class).create();
        View sound = view(R.id.item_sound);
        TextView label = (TextView) view(R.id.sound_mode);
        assertEquals(R.drawable.sound_on, drawableOf(sound));

        // One click per step: normal goes to vibrate, then silent, then back to sound, and the
        // icon and label change before FunctionService runs.
        int[] icons = {R.drawable.vibrate_on, R.drawable.silent_on, R.drawable.sound_on};
        String[] labels = {"Vibrate", "Silent", "Sound"};
        for (int i = 0; i < 3; i++) {
            sound.performClick();
            assertEquals(icons[i], drawableOf(sound));
            assertEquals(labels[i], label.getText().toString());
            // Passes the queued FunctionService start to the running instance, so the ringer
            // actually changes before the next click.
            deliverNext(function);
        }
        // After the full cycle the stored mode is back to normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, Util.getIntPreference("sound_mode", app()));
    }

    @Test
    public void wifiAndBluetoothButtonsToggleThroughFunctionService() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so one click should turn it on.
        wifi.setWifiEnabled(false);
        openPanel();
        ServiceController<FunctionService> function = Robolectric.buildService(FunctionService.class).create();

        view(R.id.item_wifi).performClick();
        // The icon turns on before the service has run; Wi-Fi is actually enabled only after
        // deliverNext.
        assertEquals(R.drawable.wifi_on, drawableOf(view(R.id.item_wifi)));
        assertEquals("Wi-Fi", ((TextView) view(R.id.wifi_name)).getText().toString());
        deliverNext(function);
        assertTrue(wifi.isWifiEnabled());

        view(R.id.item_bluetooth).performClick();
        assertEquals(R.drawable.bluetooth_on, drawableOf(view(R.id.item_bluetooth)));
        // peek leaves the start queued, so deliverNext still finds it.
        assertEquals("com.set.bluetooth", shadowOf(app()).peekNextStartedService().getAction());
        deliverNext(function);
        // Bluetooth is on only after the start reaches FunctionService.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // A long click is consumed, opens the Wi-Fi settings screen with no category, and queues a
        // hide for MainService.
        assertTrue(view(R.id.item_wifi).performLongClick());
        assertEquals(Settings.ACTION_WIFI_SETTINGS + "null", lastStartedActivity());
        assertEquals("com.hide.panel", nextServiceAction(MainService.class));
    }

    @Test
    public void settingsButtonsOpenTheirScreensAndHideThePanel() {
        openPanel();
        int[] buttons = {R.id.item_data, R.id.item_location, R.id.item_airplane};
        String[] screens = {Settings.ACTION_DATA_ROAMING_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Settings.ACTION_AIRPLANE_MODE_SETTINGS};
        // Each button pairs with the screen at the same index; every click should start that
        // settings action with no category and then queue a hide.
        for (int i = 0; i < buttons.length; i++) {
            view(buttons[i]).performClick();
            assertEquals(screens[i] + "null", lastStartedActivity());
            assertEquals("com.hide.panel", nextServiceAction(MainService.class));
        }
    }

    @Test
    public void rotationBrightnessAndAutoBrightnessWriteTheSystemSettings() {
        openPanel();
        View rotation = view(R.id.item_rotation);
        SeekBar brightness = (SeekBar) view(R.id.seek_bar_brightness);
        // Starts at the 100 set in the @Before step.
        assertEquals(100, brightness.getProgress());

        rotation.performClick();
        // Each rotation click flips the system's accelerometer rotation between 1 and 0, and the
        // icon follows.
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(R.drawable.rotation_on, drawableOf(rotation));
        rotation.performClick();
        assertEquals(0, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(R.drawable.rotation_off, drawableOf(rotation));

        // The slider's progress is written to the system brightness unchanged, so 128 becomes 128.
        brightness.setProgress(128);
        assertEquals(128, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        view(R.id.brightness_auto).performClick();
        // Auto mode sets brightness mode 1 and disables the slider.
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertFalse(brightness.isEnabled());
        // Changes the system brightness directly while auto mode is on.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 30);
        view(R.id.brightness_auto).performClick();
        assertEquals(0, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertTrue(brightness.isEnabled());
        // Leaving auto mode writes the slider's 128 back over the 30.
        assertEquals(128, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void flashlightWithoutAFlashOnlyTellsSo() {
        // Without the flash feature, the click should only show a toast: the icon stays off and no
        // service start is queued.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        openPanel();
        view(R.id.item_flashlight).performClick();
        assertEquals("This device has no flashlight", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.flashlight_off, drawableOf(view(R.id.item_flashlight)));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void flashlightWithAFlashTogglesThroughFunctionService() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        openPanel();
        view(R.id.item_flashlight).performClick();
        assertEquals(R.drawable.flashlight_on, drawableOf(view(R.id.item_flashlight)));
        // The start queued for FunctionService carries the flash action.
        assertEquals("com.set.flash", nextServiceAction(FunctionService.class));
        view(R.id.item_flashlight).performClick();
        assertEquals(R.drawable.flashlight_off, drawableOf(view(R.id.item_flashlight)));
    }

    @Test
    public void nightModeButtonShowsThenHidesTheFilter() {
        openPanel();
        View night = view(R.id.item_night_mode);
        night.performClick();
        assertEquals(R.drawable.nightmode_on, drawableOf(night));
        // Night mode sends the show action to NightShiftService on one click and the hide action
        // on the next.
        assertEquals("com.show.night.panel", nextServiceAction(NightShiftService.class));
        night.performClick();
        assertEquals(R.drawable.nightmode_off, drawableOf(night));
        assertEquals("com.hide.night.panel", nextServiceAction(NightShiftService.class));
    }

    @Test
    public void cameraShortcutWithNoCameraAppStartsNothing() {
        // No app answers the image capture intent here, so the camera shortcut starts no activity
        // and queues no hide.
        openPanel();
        view(R.id.quick_camera).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void shortcutsLaunchTheirAppsAndHideThePanel() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Main");
        ResolveInfo capture = new ResolveInfo();
        // Registers one activity that answers image capture and has a launcher filter; the camera
        // shortcut is expected to start exactly that component.
        capture.activityInfo = shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), capture);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, launcher);
        openPanel();

        view(R.id.quick_camera).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(camera, started.getComponent());
        assertEquals("com.hide.panel", nextServiceAction(MainService.class));

        int[] shortcuts = {R.id.quick_library, R.id.quick_calculator, R.id.quick_calendar, R.id.quick_music, R.id.quick_browser};
        // Each other shortcut pairs with the app category at the same index and starts ACTION_MAIN
        // with only that category.
        String[] categories = {Intent.CATEGORY_APP_GALLERY, Intent.CATEGORY_APP_CALCULATOR, Intent.CATEGORY_APP_CALENDAR,
                Intent.CATEGORY_APP_MUSIC, Intent.CATEGORY_APP_BROWSER};
        for (int i = 0; i < shortcuts.length; i++) {
            view(shortcuts[i]).performClick();
            assertEquals(Intent.ACTION_MAIN + "{" + categories[i] + "}", lastStartedActivity());
            assertEquals("com.hide.panel", nextServiceAction(MainService.class));
        }
    }

    @Test
    public void shortcutsPageShowsMemoryAndStorageInMegabytes() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Gives 4096 MB total and 1024 MB available.
        memory.totalMem = 4096L * 1024 * 1024;
        memory.availMem = 1024L * 1024 * 1024;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 4096-byte blocks: 256,000 of them make 1000 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 256000, 192000, 64000);
        // The external volume is twice the data volume: 512,000 blocks, or 2000 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 512000, 384000, 128000);
        openPanel();

        // The memory text is used over total, and 4096 less 1024 gives 3072.
        assertEquals("3072/4096 MB", ((TextView) view(R.id.text_memory)).getText().toString());
        // Storage adds both volumes, so 1000 MB plus 2000 MB gives the 3000 total.
        assertEquals("2250/3000 MB", ((TextView) view(R.id.text_storage)).getText().toString());
        RoundCornerProgressBar storage = (RoundCornerProgressBar) view(R.id.storage_progress);
        // The bar is checked against the same 3000 and 2250 the text shows.
        assertEquals(3000f, storage.getMax(), 0f);
        assertEquals(2250f, storage.getProgress(), 0f);
    }

    @Test
    public void systemBroadcastsSetTheControlPageIcons() {
        // The system state is changed first, and each change's broadcast is sent afterwards.
        ServiceController<MainService> panel = openPanel();
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        shadowOf((android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);

        String[] broadcasts = {ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_AIRPLANE_MODE_CHANGED,
                android.location.LocationManager.PROVIDERS_CHANGED_ACTION};
        for (String broadcast : broadcasts) {
            // sendBroadcast only queues delivery. idle runs the receivers, and deliverNext hands
            // the service start they queued to the running panel, which then sets the icon.
            app().sendBroadcast(new Intent(broadcast));
            idle();
            deliverNext(panel);
        }
        assertEquals(R.drawable.wifi_on, drawableOf(view(R.id.item_wifi)));
        assertEquals(R.drawable.airplane_on, drawableOf(view(R.id.item_airplane)));
        assertEquals(R.drawable.location_on, drawableOf(view(R.id.item_location)));

        // A screen-on broadcast through ControlReceiver should queue no service start.
        new ControlReceiver().onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
