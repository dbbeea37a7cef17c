/*
 * Sets up push notifications and reacts to their broadcasts. The constructor starts the push
 * manager, asks it to register with the push service, and builds two receivers: one for
 * registration results, which it passes to checkMessage, and one for incoming push messages. The
 * receivers only take effect after registerReceivers, and unregisterReceivers must be paired with
 * an earlier registerReceivers call. A successful registration is announced on MessageBus, while
 * other events only produce debug feedback through showMessage.
 */
package com.branorix.pogoda.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;
import com.branorix.pogoda.logger.Logger;
import com.branorix.pogoda.messagebus.MessageBus;
import com.branorix.pogoda.utils.Utils;

public class PushReceiver {

    private static final String TAG = PushReceiver.class.getSimpleName();

    private BroadcastReceiver mPushMessageReceiver;
    private BroadcastReceiver mRegisterReceiver;
    private Context mContext;
    private PushManager mPushManager;

    public PushReceiver(final Context context) {
        mContext = context;
        PushManager.initializePushManager(context,
                "PUSHWOOSH_APP_ID", "GCM_PROJECT_NUMBER");
        mPushManager = PushManager.getInstance(context);
        // Startup failures are printed and swallowed, so construction goes on to request
        // registration either way.
        try {
            mPushManager.onStartup(mContext.getApplicationContext());
            Logger.d(TAG, "Register id = %s", GCMRegistrar.getRegistrationId(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPushManager.registerForPushNotifications();

        // The registration receiver does no work of its own and forwards each intent to
        // checkMessage.
        mRegisterReceiver = new RegisterBroadcastReceiver() {

            @Override
            public void onRegisterActionReceive(Context context, Intent intent) {
                PushReceiver.this.checkMessage(intent);
            }
        };

        // Incoming push messages are only shown as feedback text with their JSON payload.
        mPushMessageReceiver = new BasePushMessageReceiver() {

            @Override
            protected void onMessageReceive(Intent intent) {
                PushReceiver.this.showMessage("push message is " + intent.getExtras().getString(JSON_DATA_KEY));
            }
        };
    }

    /**
     * Action names are prefixed with the package name, so each filter matches only broadcasts for
     * this app.
     */
    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(mContext.getPackageName()
                + ".action.PUSH_MESSAGE_RECEIVE");

        mContext.registerReceiver(mPushMessageReceiver, intentFilter);

        mContext.registerReceiver(mRegisterReceiver, new IntentFilter(mContext.getPackageName()
                + "." + PushManager.REGISTER_BROAD_CAST_ACTION));
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this needs a prior registerReceivers call.
     */
    public void unregisterReceivers() {
        mContext.unregisterReceiver(mPushMessageReceiver);

        mContext.unregisterReceiver(mRegisterReceiver);
    }

    /**
     * Checks the extras in a fixed order and handles only the first one present; a null intent or
     * one with none of these extras is ignored.
     */
    public void checkMessage(Intent intent) {
        if (null != intent) {
            if (intent.hasExtra(PushManager.PUSH_RECEIVE_EVENT)) {
                showMessage("push message is " + intent.getExtras().getString(PushManager.PUSH_RECEIVE_EVENT));
            } else if (intent.hasExtra(PushManager.REGISTER_EVENT)) {
                showMessage("register");
                Logger.d(TAG, "registered: [%s]", intent.getStringExtra(PushManager.REGISTER_EVENT));
                // Only a successful registration is announced to the rest of the app through
                // MessageBus.
                MessageBus.INSTANCE.pushwooshRegistered();
            } else if (intent.hasExtra(PushManager.UNREGISTER_EVENT)) {
                showMessage("unregister");
            } else if (intent.hasExtra(PushManager.REGISTER_ERROR_EVENT)) {
                showMessage("register error");
            } else if (intent.hasExtra(PushManager.UNREGISTER_ERROR_EVENT)) {
                showMessage("unregister error");
            }
        }
    }

    /**
     * Routes all status text through Utils.showToastDebugMessage with the stored context.
     */
    private void showMessage(String message) {
        Utils.showToastDebugMessage(mContext, message);
    }
}
