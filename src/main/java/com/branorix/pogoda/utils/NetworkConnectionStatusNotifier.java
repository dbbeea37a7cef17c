package com.branorix.pogoda.utils;

import android.content.Context;
import android.widget.Toast;

import pl.privozo.pogoda.R;

/**
 * Tells the user about a failed request, once, and only while the activity is in the foreground.
 * After that, further failures stay silent until a request succeeds again.
 */
public class NetworkConnectionStatusNotifier {

    private boolean mResumed = false;
    private boolean mErrorShown = false;

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    public void onRequestSuccessful() {
        mErrorShown = false;
    }

    /**
     * A failure while paused is not shown and does not use up the message.
     */
    public void onRequestConnectionError(Context context) {
        if (mResumed && !mErrorShown) {
            mErrorShown = true;
            Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
