package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric: with() only keeps and logs the kits it is given; they send nothing.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private final Kit[] mKits;

    private Fabric(Kit[] kits) {
        mKits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d(TAG, "kit " + kit.getClass().getSimpleName());
        }
        return new Fabric(kits);
    }
}
