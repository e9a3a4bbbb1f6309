package com.drasanex.ios.panel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * What the tests ask of the Robolectric host: the windows added, the services started, the
 * drawables shown.
 */
public final class TestHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The added window that holds a view with this id, or null. */
    public static View window(int id) {
        // Robolectric records every view the app added through the window manager.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            // The first window that contains the id wins.
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }

    /** The action of the next service start the app asked for, or null when there is none. */
    public static String nextServiceAction(Class<? extends Service> service) {
        // This takes the intent off the queue, so each start is seen only once.
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) return null;
        // A start of some other service fails the test and shows its component and action, instead
        // of being skipped.
        if (!intent.getComponent().getClassName().equals(service.getName())) {
            throw new AssertionError("started " + intent.getComponent() + " " + intent.getAction());
        }
        return intent.getAction();
    }

    public static <T extends Service> ServiceController<T> startService(Class<T> service, String action) {
        // Start id 1 is used here, and later commands use 2.
        return Robolectric.buildService(service, new Intent(app(), service).setAction(action)).create().startCommand(0, 1);
    }

    /** Hands the next service start the app asked for to the running service. */
    public static <T extends Service> void deliverNext(ServiceController<T> controller) {
        controller.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
    }

    public static int drawableOf(View image) {
        // This yields the resource id the drawable came from, for comparing with R.drawable
        // values.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    public static void idle() {
        // This runs the work posted to the main looper, so handlers finish before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
