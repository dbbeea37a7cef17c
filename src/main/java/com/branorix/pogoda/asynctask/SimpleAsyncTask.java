/*
 * Wraps AsyncTask with no input parameters and reports completion or cancellation to an optional
 * listener. The framework callbacks are final, so subclasses put their result handling in
 * onPostExecution, which runs before the listener hears of completion.
 */
package com.branorix.pogoda.asynctask;

import android.os.AsyncTask;

public abstract class SimpleAsyncTask<Progress, Result> extends AsyncTask<Void, Progress, Result> {

    private AsyncTaskListener mAsyncTaskListener;

    protected void onPostExecution(Result result) {
    }

    @Override
    protected final void onCancelled() {
        if (mAsyncTaskListener != null) {
            mAsyncTaskListener.onTaskCancelled(this);
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        onPostExecution(result);
        super.onPostExecute(result);
        if (mAsyncTaskListener != null) {
            mAsyncTaskListener.onTaskCompleted(this);
        }
    }

    protected void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
        mAsyncTaskListener = asyncTaskListener;
    }
}
