/*
 * Stand-in for DataDroid's RequestManager (com.foxykeep.datadroid), which no registry serves. It
 * starts the given RequestService with each request and calls the listeners back on the main
 * thread with the same Request and the operation's own Bundle (handed over in-process, never
 * marshalled). An equal request still running gets the new listener instead of a second run.
 */
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RequestManager {

    public interface RequestListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CONNECTION_ERROR = 1;
    public static final int RESULT_DATA_ERROR = 2;
    public static final int RESULT_CUSTOM_ERROR = 3;

    private static final Map<Integer, Pending> sPending = new HashMap<Integer, Pending>();
    private static int sLastId;

    private final Context mContext;
    private final Class<? extends RequestService> mServiceClass;

    private static class Pending {
        final Request request;
        final List<RequestListener> listeners = new ArrayList<RequestListener>();

        Pending(Request request) {
            this.request = request;
        }
    }

    protected RequestManager(Context context, Class<? extends RequestService> serviceClass) {
        mContext = context.getApplicationContext();
        mServiceClass = serviceClass;
    }

    public void execute(Request request, RequestListener listener) {
        synchronized (sPending) {
            for (Pending pending : sPending.values()) {
                if (pending.request.equals(request)) {
                    if (!pending.listeners.contains(listener)) {
                        // Listeners stay strongly referenced until the request ends, whereas
                        // DataDroid holds them by weak reference; this stub also has no call to
                        // remove a listener before then.
                        pending.listeners.add(listener);
                    }
                    return;
                }
            }
            Pending pending = new Pending(request);
            pending.listeners.add(listener);
            int id = ++sLastId;
            sPending.put(id, pending);

            Intent intent = new Intent(mContext, mServiceClass);
            intent.putExtra(RequestService.INTENT_EXTRA_REQUEST, request);
            intent.putExtra(RequestService.INTENT_EXTRA_REQUEST_ID, id);
            mContext.startService(intent);
        }
    }

    /**
     * Called by RequestService from its worker thread when the request with this id has ended.
     */
    public static void onRequestDone(final int requestId, final int result, final Bundle resultData,
            final int statusCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Pending pending;
                synchronized (sPending) {
                    pending = sPending.remove(requestId);
                }
                if (pending == null) {
                    return;
                }
                for (RequestListener listener : pending.listeners) {
                    switch (result) {
                        case RESULT_SUCCESS:
                            listener.onRequestFinished(pending.request, resultData);
                            break;
                        case RESULT_CONNECTION_ERROR:
                            listener.onRequestConnectionError(pending.request, statusCode);
                            break;
                        case RESULT_DATA_ERROR:
                            listener.onRequestDataError(pending.request);
                            break;
                        default:
                            listener.onRequestCustomError(pending.request, resultData);
                            break;
                    }
                }
            }
        });
    }
}
