/*
 * Shows a splash screen at startup, then opens MainActivity and closes itself. Crash reporting is
 * set up first, then a splash is requested from the provider; if one is returned, its image,
 * background colour and duration are used, otherwise the bare layout shows for 300 ms. A delayed
 * task on the main-thread handler does the hand-off, and onDestroy cancels it.
 */
package com.branorix.pogoda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import pl.privozo.onetsplashapi.SplashProvider;
import pl.privozo.onetsplashapi.model.Splash;
import pl.privozo.pogoda.R;

public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Milliseconds used when the provider returns no splash.
     */
    private static final int DEFAULT_SPLASH_DURATION = 300;
    private static final String DV = "YOUR_SPLASH_DV";

    private ImageView mSplashImage;
    private View mRoot;
    private SplashProvider mSplashProvider;
    private Handler mHandler;

    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.splash_screen_activity);
        mRoot = findViewById(R.id.splash_root);
        mSplashImage = (ImageView) findViewById(R.id.splash_image);

        mSplashProvider = new SplashProvider(getApplicationContext());
        mSplashProvider.setDV(DV);
        // The splash shown is the one read before update() is called.
        final Splash splash = mSplashProvider.getSplash();
        mSplashProvider.update();

        int duration = DEFAULT_SPLASH_DURATION;
        if (splash != null) {
            mSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mSplashImage.setImageBitmap(splash.getImage());
            mRoot.setBackgroundColor(splash.getBackgroundColor());
            // The provider's duration is in seconds: 2.5 becomes 2500 ms, and fractional
            // milliseconds are truncated.
            duration = (int) (splash.getDuration() * 1000.0F);
        }

        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchNextActivity();
            }
        }, duration);
    }

    @Override
    protected void onDestroy() {
        // A splash left with Back, or recreated, starts nothing afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void launchNextActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
