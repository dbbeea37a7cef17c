/*
 * Stand-in for DataDroid's RequestService (com.foxykeep.datadroid), which no registry serves: a
 * Service that runs each started request's Operation on a pool of getMaximumNumberOfThreads()
 * worker threads and reports the outcome to the RequestManager.
 */
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RequestService extends Service {

    public static final String INTENT_EXTRA_REQUEST = "com.foxykeep.datadroid.extra.request";
    public static final String INTENT_EXTRA_REQUEST_ID = "com.foxykeep.datadroid.extra.requestId";

    public interface Operation {
        Bundle execute(Context context, Request request)
                throws ConnectionException, DataException, CustomRequestException;
    }

    private ExecutorService mExecutor;

    protected abstract int getMaximumNumberOfThreads();

    public abstract Operation getOperationForType(int requestType);

    @Override
    public void onCreate() {
        super.onCreate();
        mExecutor = Executors.newFixedThreadPool(getMaximumNumberOfThreads());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Request request = intent.getParcelableExtra(INTENT_EXTRA_REQUEST);
        final int requestId = intent.getIntExtra(INTENT_EXTRA_REQUEST_ID, 0);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle result = getOperationForType(request.getRequestType())
                            .execute(RequestService.this, request);
                    RequestManager.onRequestDone(requestId, RequestManager.RESULT_SUCCESS, result, 0);
                } catch (ConnectionException e) {
                    RequestManager.onRequestDone(requestId, RequestManager.RESULT_CONNECTION_ERROR,
                            null, e.getStatusCode());
                } catch (DataException | RuntimeException e) {
                    RequestManager.onRequestDone(requestId, RequestManager.RESULT_DATA_ERROR, null, 0);
                } catch (CustomRequestException e) {
                    RequestManager.onRequestDone(requestId, RequestManager.RESULT_CUSTOM_ERROR, null, 0);
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
