/*
 * Turns three system broadcasts (location provider, connectivity and airplane mode changes) into
 * start requests for MainService. Each request is tagged with its own action string, so the
 * service can re-read that setting and update the panel.
 */
package com.drasanex.ios.panel.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.drasanex.ios.panel.services.MainService;

public class ControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // start service with get action
        Intent pushIntent = new Intent(context, MainService.class);
        // Any other action falls through without starting the service.
        switch (intent.getAction()) {
            case LocationManager.PROVIDERS_CHANGED_ACTION:
                pushIntent.setAction("com.set.location");
                context.startService(pushIntent);
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                pushIntent.setAction("com.set.wifi");
                context.startService(pushIntent);
                break;
            case Intent.ACTION_AIRPLANE_MODE_CHANGED:
                pushIntent.setAction("com.set.airplane");
                context.startService(pushIntent);
                break;
        }
    }
}
