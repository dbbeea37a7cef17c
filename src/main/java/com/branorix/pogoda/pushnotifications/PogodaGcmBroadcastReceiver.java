/*
 * Receives GCM broadcasts and adds an extra under key "i" whose value depends on the Android
 * version, then hands the intent to the base GCM receiver.
 */
package com.branorix.pogoda.pushnotifications;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PogodaGcmBroadcastReceiver extends GCMBroadcastReceiver {

    private static final String ICON = "i";

    @SuppressWarnings("unused")
    private static final String TAG = PogodaGcmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lollipop and later get "notification_light", older versions "notification"; the extra is
        // set before super.onReceive so the base handling sees it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra(ICON, "notification_light");
        } else {
            intent.putExtra(ICON, "notification");
        }

        super.onReceive(context, intent);
    }
}
