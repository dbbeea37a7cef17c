/*
 * Callbacks a SimpleAsyncTask uses to report completion or cancellation.
 */
package com.branorix.pogoda.asynctask;

interface AsyncTaskListener {

    void onTaskCompleted(SimpleAsyncTask<?, ?> task);

    void onTaskCancelled(SimpleAsyncTask<?, ?> task);

}
