/*
 * Robolectric tests for the main settings screen. Each test seeds preferences, system service
 * state or granted permissions, launches the activity through its full lifecycle, and then checks
 * stored preferences, dialogs and the services and activities it started. Where a setting must
 * reach an overlay, the test starts or captures the service and uses TestHost helpers to pass on
 * the activity's next intent, then inspects the resulting window. The song-loading AsyncTask runs
 * inline, so its results are already in place when launch returns.
 */
package com.drasanex.ios.panel.ui.activities;

import static com.drasanex.ios.panel.TestHost.app;
import static com.drasanex.ios.panel.TestHost.deliverNext;
import static com.drasanex.ios.panel.TestHost.drawableOf;
import static com.drasanex.ios.panel.TestHost.nextServiceAction;
import static com.drasanex.ios.panel.TestHost.startService;
import static com.drasanex.ios.panel.TestHost.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Switch;

import com.drasanex.ios.panel.FakeMediaStore;
import com.drasanex.ios.panel.R;
import com.drasanex.ios.panel.databases.DBManager;
import com.drasanex.ios.panel.services.MainService;
import com.drasanex.ios.panel.services.NightShiftService;
import com.drasanex.ios.panel.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These are the permissions the tests grant to take the path where everything is already
     * allowed; with all of them granted the activity is expected to make no permission request at
     * all.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void runSongTaskInPlace() {
        // Runs every AsyncTask body on the calling thread at once, so the song list is filled
        // before the assertions read DBManager.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static MainActivity launch() {
        // setup() drives create, start, postCreate, resume and visible, so launch-time work such
        // as the first guide and the permission request has already happened.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startSnapshotsTheTogglesAndRestoresTheSwitchAndColour() {
        // With Bluetooth reported as unsupported, the snapshot is expected to store
        // bluetooth_state as false. Wi-Fi and ringer mode are seeded so their stored copies can be
        // checked.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Util.setPreference("SERVICE_STATE", true, app());
        Util.setPreference("night_mode_color", R.color.filter_brown, app());

        MainActivity activity = launch();

        // The launch-time permission request is expected to use request code 203.
        assertEquals(203, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Util.getBooleanPreference("wifi_state", activity));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, Util.getIntPreference("sound_mode", activity));
        assertFalse(Util.getBooleanPreference("bluetooth_state", activity));
        // A stored SERVICE_STATE of true is restored as a checked switch.
        assertTrue(((Switch) activity.findViewById(R.id.service_state_switch)).isChecked());
        // Restoring the switch starts nothing.
        assertNull(shadowOf(app()).getNextStartedService());
        // The stored brown colour selects the ticked brown image, and the other two colours keep
        // their plain images.
        assertEquals(R.drawable.filter_brown_ticked, drawableOf(activity.findViewById(R.id.brown)));
        assertEquals(R.drawable.filter_green, drawableOf(activity.findViewById(R.id.green)));
        assertEquals(R.drawable.filter_yellow, drawableOf(activity.findViewById(R.id.yellow)));
    }

    @Test
    public void guideButtonSetsTheLaunchFlagButNotFromTheManualIcon() {
        MainActivity activity = launch();
        Dialog firstGuide = ShadowDialog.getLatestDialog();
        assertTrue(firstGuide.isShowing());
        // On first launch the guide dialog opens by itself with three pages.
        assertEquals(3, ((ViewPager) firstGuide.findViewById(R.id.guide_view)).getAdapter().getCount());

        // The manual icon opens a second guide. Dismissing that one must leave IS_LAUNCHED unset;
        // only the launch-time guide sets it.
        activity.findViewById(R.id.manual).performClick();
        Dialog manualGuide = ShadowDialog.getLatestDialog();
        manualGuide.findViewById(R.id.button_know).performClick();
        assertFalse(manualGuide.isShowing());
        assertFalse(Util.getBooleanPreference("IS_LAUNCHED", activity));

        firstGuide.findViewById(R.id.button_know).performClick();
        assertFalse(firstGuide.isShowing());
        assertTrue(Util.getBooleanPreference("IS_LAUNCHED", activity));

        // Once IS_LAUNCHED is set, a new launch shows no guide, so the count stays at the two
        // dialogs shown earlier in this test.
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Checks the path taken once every permission is granted. The music_is_played flag is reset,
     * the first song comes from the fake media store, the overlay-permission settings screen is
     * opened and the ad layout is hidden.
     */
    private static void assertPermissionsGrantedRan(MainActivity activity) {
        assertFalse(Util.getBooleanPreference("music_is_played", activity));
        assertEquals("Tune", DBManager.INSTANCE.getAllSong().get(0).getSongName());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app()).getNextStartedActivity().getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_ads).getVisibility());
    }

    /** Answers the open permission request with what is granted now, as the system does. */
    private static void answerPermissionRequest(MainActivity activity) {
        // Takes the pending request that the activity started, then answers it through the
        // activity-result route that the system uses for runtime permissions.
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        // Each asked permission gets its current grant state, so a permission not granted by the
        // test comes back denied.
        for (int i = 0; i < asked.length; i++) results[i] = activity.checkSelfPermission(asked[i]);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void permissionsGrantedBeforeLaunchGoStraightOn() {
        // Installs one media row whose title the granted path stores as the first song.
        FakeMediaStore.install(new Object[]{1L, "Tune", "2", "Artist", 3L, "Album", "/music/tune.mp3", 1000L});
        // Preset to true so the granted path can be seen clearing it.
        Util.setPreference("music_is_played", true, app());
        shadowOf(app()).grantPermissions(PERMISSIONS);

        MainActivity activity = launch();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertPermissionsGrantedRan(activity);
    }

    @Test
    public void permissionsGrantedAtTheRequestGoOnAndDeniedOnesAreAskedAgain() {
        FakeMediaStore.install(new Object[]{1L, "Tune", "2", "Artist", 3L, "Album", "/music/tune.mp3", 1000L});
        Util.setPreference("music_is_played", true, app());
        MainActivity activity = launch();
        // Set after launch, so it only affects how the coming denial is handled. A rationale for
        // CAMERA marks the denial as temporary, so the activity is expected to ask again.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        // With nothing granted, the ad layout stays visible and music_is_played is left unchanged.
        answerPermissionRequest(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_ads).getVisibility());
        assertTrue(Util.getBooleanPreference("music_is_played", activity));

        // Granting everything before answering the repeated request makes the second answer take
        // the granted path.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        answerPermissionRequest(activity);
        assertPermissionsGrantedRan(activity);
    }

    @Test
    public void permissionsDeniedForGoodAreNotAskedAgain() {
        MainActivity activity = launch();
        // Without a rationale flag, every denial counts as permanent, so neither a new request nor
        // any other activity is started.
        answerPermissionRequest(activity);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void panelSwitchAddsAndRemovesThePanel() {
        MainActivity activity = launch();
        Switch serviceState = activity.findViewById(R.id.service_state_switch);

        // Turning the switch on sends com.start.service to MainService. The test builds the
        // service from that captured intent so the panel window really appears.
        serviceState.performClick();
        assertEquals("com.start.service", shadowOf(app()).peekNextStartedService().getAction());
        ServiceController<MainService> panel = Robolectric.buildService(MainService.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        assertNotNull(window(R.id.view_pager_panel));
        assertTrue(Util.getBooleanPreference("SERVICE_STATE", activity));

        // Turning the switch off queues another intent for the panel service, and deliverNext
        // hands it over so the window is removed. A hide action is also expected to go to the
        // night-shift service.
        serviceState.performClick();
        deliverNext(panel);
        assertNull(window(R.id.view_pager_panel));
        assertFalse(Util.getBooleanPreference("SERVICE_STATE", activity));
        assertEquals("com.hide.night.panel", nextServiceAction(NightShiftService.class));
    }

    @Test
    public void panelOpacityIsStoredWithAFloorOf60AndSetsTheWindowAlpha() {
        MainActivity activity = launch();
        ServiceController<MainService> panel = startService(MainService.class, "com.start.service");
        SeekBar seekBar = activity.findViewById(R.id.seek_bar_panel_opacity);

        // Progress below the floor is stored as 60, and the panel window alpha then becomes 0.6.
        seekBar.setProgress(45);
        assertEquals(60, Util.getIntPreference("panel_opacity", activity));
        deliverNext(panel);
        assertEquals(0.6f, panelAlpha(), 0.001f);

        // A value above the floor is stored unchanged, so 85 gives alpha 0.85.
        seekBar.setProgress(85);
        assertEquals(85, Util.getIntPreference("panel_opacity", activity));
        deliverNext(panel);
        assertEquals(0.85f, panelAlpha(), 0.001f);
    }

    private static float panelAlpha() {
        return ((WindowManager.LayoutParams) window(R.id.view_pager_panel).getLayoutParams()).alpha;
    }

    @Test
    public void nightOpacityIsStoredWithAFloorOf30AndSetsTheFilterAlpha() {
        MainActivity activity = launch();
        ServiceController<NightShiftService> night = startService(NightShiftService.class, "com.show.night.panel");
        SeekBar seekBar = activity.findViewById(R.id.seek_bar_night_opacity);

        // The night filter has a floor of 30, so 10 is stored as 30 and gives filter alpha 0.3.
        seekBar.setProgress(10);
        assertEquals(30, Util.getIntPreference("night_mode_opacity", activity));
        deliverNext(night);
        assertEquals(0.3f, ((WindowManager.LayoutParams) window(R.id.root_night_shift).getLayoutParams()).alpha, 0.001f);

        seekBar.setProgress(75);
        assertEquals(75, Util.getIntPreference("night_mode_opacity", activity));
    }

    @Test
    public void filterColourTicksItsImageAndRecoloursTheFilter() {
        MainActivity activity = launch();
        ServiceController<NightShiftService> night = startService(NightShiftService.class, "com.show.night.panel");

        // Selecting yellow swaps in its ticked image, stores the yellow colour resource id and
        // sends an update that the running filter uses to repaint its background.
        activity.findViewById(R.id.yellow).performClick();

        assertEquals(R.drawable.filter_yellow_ticked, drawableOf(activity.findViewById(R.id.yellow)));
        assertEquals(R.drawable.filter_green, drawableOf(activity.findViewById(R.id.green)));
        assertEquals(R.color.filter_yellow, Util.getIntPreference("night_mode_color", activity));
        deliverNext(night);
        assertEquals(activity.getResources().getColor(R.color.filter_yellow),
                ((ColorDrawable) window(R.id.root_night_shift).getBackground()).getColor());
    }

    @Test
    public void backAsksToRateAndLaterFinishes() {
        MainActivity activity = launch();
        // Clears the activities started at launch, such as the permission request, so the final
        // check sees only what the back flow starts.
        shadowOf(app()).clearNextStartedActivities();
        // Back does not finish at once; it opens the rate dialog first.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Dialog rate = ShadowDialog.getLatestDialog();
        // Later closes the dialog and finishes the activity without opening anything.
        rate.findViewById(R.id.tv_later).performClick();
        assertFalse(rate.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateFinishesAndOpensTheStorePage() {
        MainActivity activity = launch();
        activity.onBackPressed();
        // Rate also finishes the activity, and it opens the store page for the app's own package
        // through a market URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_rate).performClick();
        assertTrue(activity.isFinishing());
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.drasanex.ios.panel", store.getDataString());
    }
}
