/*
 * Callback contract for being told that a given Request failed.
 */
package com.branorix.pogoda.server;

import com.foxykeep.datadroid.requestmanager.Request;

public interface OnRequestFailureListener {
    void onRequestFailure(Request request);
}
