package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

/**
 * Stand-in for Pushwoosh's PushManager. Registering for pushes registers with (stand-in) GCM and,
 * as the answer of a server round trip, broadcasts "&lt;package&gt;." + REGISTER_BROAD_CAST_ACTION
 * carrying the registration id under REGISTER_EVENT.
 */
public class PushManager {

    public static final String REGISTER_BROAD_CAST_ACTION = "REGISTER_BROAD_CAST_ACTION";
    public static final String PUSH_RECEIVE_EVENT = "PUSH_RECEIVE_EVENT";
    public static final String REGISTER_EVENT = "REGISTER_EVENT";
    public static final String UNREGISTER_EVENT = "UNREGISTER_EVENT";
    public static final String REGISTER_ERROR_EVENT = "REGISTER_ERROR_EVENT";
    public static final String UNREGISTER_ERROR_EVENT = "UNREGISTER_ERROR_EVENT";

    /** How long the registration round trip takes. */
    private static final long REGISTRATION_DELAY = 1000; // milliseconds

    private static String sAppId;
    private static String sProjectNumber;

    private final Context mContext;

    private PushManager(Context context) {
        mContext = context;
    }

    public static void initializePushManager(Context context, String appId, String projectNumber) {
        sAppId = appId;
        sProjectNumber = projectNumber;
    }

    /** A new one each time: it holds nothing but the application (a test's Application is new each time). */
    public static PushManager getInstance(Context context) {
        return new PushManager(context.getApplicationContext());
    }

    public void onStartup(Context context) {
        if (sAppId == null) {
            throw new IllegalStateException("initializePushManager was not called");
        }
    }

    public void registerForPushNotifications() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String registrationId = GCMRegistrar.register(mContext, sProjectNumber);
                String packageName = mContext.getPackageName();
                mContext.sendBroadcast(new Intent(packageName + "." + REGISTER_BROAD_CAST_ACTION)
                        .setPackage(packageName).putExtra(REGISTER_EVENT, registrationId));
            }
        }, REGISTRATION_DELAY);
    }
}
