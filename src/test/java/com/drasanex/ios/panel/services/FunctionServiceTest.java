/*
 * Starts FunctionService repeatedly with the same action and checks that each second start undoes
 * the first. The torch is switched on and off through the camera's flash mode and preview, and the
 * wake lock is taken and released. Start ids 1 and 2 mark the first and second command to the same
 * service instance.
 */
package com.drasanex.ios.panel.services;

import static com.drasanex.ios.panel.TestHost.app;
import static com.drasanex.ios.panel.TestHost.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FunctionServiceTest {

    @Test
    public void flashTurnsTheTorchOnThenOff() {
        ServiceController<FunctionService> function = startService(FunctionService.class, "com.set.flash");
        // Reads the service's private field named camera by reflection, so renaming that field
        // breaks this test.
        Camera camera = ReflectionHelpers.getField(function.get(), "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());

        // The same action a second time on the same instance turns the torch off and stops the
        // preview.
        function.withIntent(new Intent(app(), FunctionService.class).setAction("com.set.flash")).startCommand(0, 2);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());

        function.destroy();
        // Destroying the service releases the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void lockScreenHoldsAWakeLockUntilTheNextPress() {
        ServiceController<FunctionService> function = startService(FunctionService.class, "com.set.lock.screen");
        // The most recently created wake lock is taken to be the service's.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        function.withIntent(new Intent(app(), FunctionService.class).setAction("com.set.lock.screen")).startCommand(0, 2);
        assertFalse(wakeLock.isHeld());
    }
}
