package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit, a crash reporter: a plain kit that reports nothing.
 */
public class Crashlytics extends Kit {
}
