package com.gfk.sst;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for GfK's SensicSiteTracker, an audience tracker: it sends nothing and only logs each
 * page impression with its media id.
 */
public class SensicSiteTracker {

    private static final String TAG = "SensicSiteTracker";

    private final String mMediaId;

    public SensicSiteTracker(Context context, String mediaId) {
        mMediaId = mediaId;
    }

    public void trackPageImpression(String contentId) {
        Log.d(TAG, "impression " + mMediaId + "/" + contentId);
    }
}
