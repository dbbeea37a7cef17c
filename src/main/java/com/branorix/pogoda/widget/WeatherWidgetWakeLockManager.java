/*
 * Process-wide singleton that holds one partial wake lock, keeping the CPU awake during widget
 * updates. acquireWakeLock makes a new lock that times out after 90 seconds and releases the old
 * one only after the new one is held, so there is no gap. Both methods are synchronized on the
 * single instance.
 */
package com.branorix.pogoda.widget;

import android.content.Context;
import android.os.PowerManager;

public enum WeatherWidgetWakeLockManager {
    INSTANCE;

    private final static long WAKE_LOCK_TIMEOUT = 90 * 1000;

    private PowerManager.WakeLock mWakeLock;

    public synchronized void acquireWakeLock(Context context) {
        PowerManager.WakeLock oldWakelock = mWakeLock;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "wake:" + WeatherWidgetWakeLockManager.class.getSimpleName());
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire(WAKE_LOCK_TIMEOUT);
        if ((oldWakelock != null) && oldWakelock.isHeld()) {
            oldWakelock.release();
        }
    }

    public synchronized void releaseWakeLock() {
        if ((mWakeLock != null) && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
