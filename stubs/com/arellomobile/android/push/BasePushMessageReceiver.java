package com.arellomobile.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Pushwoosh's BasePushMessageReceiver: a receiver of pushes arriving while the app
 * runs, which hands each one, its JSON under JSON_DATA_KEY, to onMessageReceive.
 */
public abstract class BasePushMessageReceiver extends BroadcastReceiver {

    public static final String JSON_DATA_KEY = "pw_data_json_string";

    @Override
    public void onReceive(Context context, Intent intent) {
        onMessageReceive(intent);
    }

    protected abstract void onMessageReceive(Intent intent);
}
