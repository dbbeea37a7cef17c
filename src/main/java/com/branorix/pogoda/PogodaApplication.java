/*
 * Application subclass that installs MultiDex when its base context is attached. It lazily creates
 * one SensicSiteTracker, shared by all callers, which is available only from API level
 * GINGERBREAD_MR1.
 */
package com.branorix.pogoda;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.gfk.sst.SensicSiteTracker;

public class PogodaApplication extends Application {
    private static final String TAG = PogodaApplication.class.getSimpleName();

    private static final Object LOCK = new Object();
    private static final String SENSIC_MEDIA_ID = "OnetPogoda_Android";

    /**
     * volatile makes the double-checked locking below publish a fully built tracker to other
     * threads.
     */
    private volatile SensicSiteTracker mSensicSiteTracker;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public SensicSiteTracker getSensicSiteTracker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // The first check avoids locking once the tracker exists. The second, inside the lock,
            // stops two threads from each creating one.
            if (mSensicSiteTracker == null) {
                synchronized (LOCK) {
                    if (mSensicSiteTracker == null) {
                        mSensicSiteTracker = new SensicSiteTracker(this, SENSIC_MEDIA_ID);
                    }
                }
            }
            return mSensicSiteTracker;
        }
        // Callers must check the API level first, as OnetStatsController.logSensicEvent does.
        throw new RuntimeException("Tracking with sensic unsupported for system with api level < " + Build.VERSION_CODES.GINGERBREAD_MR1);
    }
}
