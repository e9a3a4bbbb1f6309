/*
 * Robolectric tests for the night-shift overlay. Stored colour and opacity preferences are set
 * first, then the service is started with the show action. assertFilter finds the overlay window
 * by its root id and compares the window's background colour and layout alpha with the expected
 * values. Each test then removes the overlay, once with the hide action and once by destroying the
 * service.
 */
package com.drasanex.ios.panel.services;

import static com.drasanex.ios.panel.TestHost.app;
import static com.drasanex.ios.panel.TestHost.startService;
import static com.drasanex.ios.panel.TestHost.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import com.drasanex.ios.panel.R;
import com.drasanex.ios.panel.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NightShiftServiceTest {

    private static void assertFilter(int color, float alpha) {
        View filter = window(R.id.root_night_shift);
        // The preference holds a colour resource id, so it is resolved here before comparing it
        // with the drawable's actual colour.
        assertEquals(app().getResources().getColor(color), ((ColorDrawable) filter.getBackground()).getColor());
        // Opacity is stored as a percentage and shows up as alpha divided by 100, so 45 gives
        // 0.45.
        assertEquals(alpha, ((WindowManager.LayoutParams) filter.getLayoutParams()).alpha, 0.001f);
    }

    @Test
    public void showsTheFilterInTheStoredColourAndOpacityThenHidesIt() {
        Util.setPreference("night_mode_color", R.color.filter_brown, app());
        Util.setPreference("night_mode_opacity", 45, app());
        ServiceController<NightShiftService> night = startService(NightShiftService.class, "com.show.night.panel");
        assertFilter(R.color.filter_brown, 0.45f);

        // Redelivers to the already-running service with a second start id, rather than starting a
        // new instance.
        night.withIntent(new Intent(app(), NightShiftService.class).setAction("com.hide.night.panel")).startCommand(0, 2);
        assertNull(window(R.id.root_night_shift));
    }

    @Test
    public void withNothingStoredTheFilterIsGreenAt60Percent() {
        ServiceController<NightShiftService> night = startService(NightShiftService.class, "com.show.night.panel");
        // With no preferences stored, the filter is expected to use green and 60, which gives
        // alpha 0.6.
        assertFilter(R.color.filter_green, 0.6f);

        night.destroy();
        assertNull(window(R.id.root_night_shift));
    }
}
