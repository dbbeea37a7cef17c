package com.google.android.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;

import org.json.JSONObject;

/**
 * Stand-in for the GCM client library's GCMBroadcastReceiver, together with the push service it
 * hands messages to. A received message (action com.google.android.c2dm.intent.RECEIVE) goes, as
 * JSON of its extras, to the app's receivers of "&lt;package&gt;.action.PUSH_MESSAGE_RECEIVE" and
 * into a notification with the drawable named by extra "i"; tapping it opens
 * "&lt;package&gt;.MESSAGE" with the JSON under PushManager.PUSH_RECEIVE_EVENT. Unlike the library's,
 * onReceive may be overridden.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String packageName = context.getPackageName();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        JSONObject json = new JSONObject();
        try {
            for (String key : extras.keySet()) {
                json.put(key, String.valueOf(extras.get(key)));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        context.sendBroadcast(new Intent(packageName + ".action.PUSH_MESSAGE_RECEIVE").setPackage(packageName)
                .putExtra(BasePushMessageReceiver.JSON_DATA_KEY, json.toString()));

        Intent open = new Intent(packageName + ".MESSAGE").setPackage(packageName)
                .putExtra(PushManager.PUSH_RECEIVE_EVENT, json.toString());
        int icon = context.getResources().getIdentifier(extras.getString("i"), "drawable", packageName);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(extras.getString("title"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(packageName.hashCode(), builder.build());
    }
}
