/*
 * Lazily created, process-wide singleton request manager tied to OnetRequestService; from is
 * synchronized, so concurrent first calls create only one instance.
 */
package com.branorix.pogoda.server;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.RequestManager;

public class OnetRequestManager extends RequestManager {
    private static OnetRequestManager instance;
    
    public static synchronized OnetRequestManager from(Context context) {
        if (instance == null) {
            instance = new OnetRequestManager(context);
        }
        return instance;
    }
    
    private OnetRequestManager(Context context) {
        super(context, OnetRequestService.class);
    }
}
