package com.branorix.pogoda.asynctask;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.RejectedExecutionException;

/**
 * Executes AsyncTasks one after another in the order they were received.
 * In the other words only one task is running at one time.
 */

public class SingleAsynctaskExecutor implements AsyncTaskListener {

    private static final String TAG = SingleAsynctaskExecutor.class.getSimpleName();

    private SimpleAsyncTask<?,?> mRunningAsynctask;
    private Queue<SimpleAsyncTask<?,?>> mQueue;

    private boolean mShutDown = false;

    public SingleAsynctaskExecutor() {
        mQueue = new LinkedList<SimpleAsyncTask<?,?>>();
    }

    /**
     * Starts the task at once only when nothing is running; otherwise it waits in FIFO order.
     */
    public void submit(SimpleAsyncTask<?,?>  asynctask) {
        if (mShutDown) {
            throw new RejectedExecutionException("Executor was shut down");
        }

        mQueue.add(asynctask);

        if (isIdle()) {
            startNextAsyncTask();
        }
    }

    /**
     * Afterwards submit throws; the cancelled task still reports back and finds an empty queue.
     */
    public void shutdownNow() {
        if (mRunningAsynctask != null) {
            mRunningAsynctask.cancel(true);
        }
        mQueue.clear();        
        mShutDown = true;
    }

    /**
     * Unlike shutdownNow, the executor accepts new submissions afterwards.
     */
    public void cancelSubmitted() {
        if (mRunningAsynctask != null) {
            // Detached first, so its late cancellation report cannot end the task started next.
            mRunningAsynctask.setAsyncTaskListener(null);
            mRunningAsynctask.cancel(true);
            mRunningAsynctask = null;
        }
        mQueue.clear();
    }

    /**
     * Removes a waiting task from the queue without cancelling it.
     * A task that is already running cannot be removed.
     */
    public boolean cancelAsyncTask(SimpleAsyncTask<?,?>  asynctask) {
        // Compared by reference; a running task can only be stopped by cancelSubmitted or
        // shutdownNow.
        if (mRunningAsynctask == asynctask) {
            throw new IllegalArgumentException("This task is already runnig and cannot be cancelled");
        }

        return mQueue.remove(asynctask);
    }

    @Override
    public void onTaskCompleted(SimpleAsyncTask<?,?>  task) {
        task.setAsyncTaskListener(null);
        mRunningAsynctask = null;
        startNextAsyncTask();
    }

    @Override
    public void onTaskCancelled(SimpleAsyncTask<?,?>  task) {
        task.setAsyncTaskListener(null);
        mRunningAsynctask = null;
        startNextAsyncTask();
    }

    /**
     * A task that was already executed throws IllegalStateException and is skipped by recursing to
     * the next one.
     */
    private void startNextAsyncTask() {
        if (!mQueue.isEmpty()) {
            mRunningAsynctask = mQueue.poll();
            mRunningAsynctask.setAsyncTaskListener(this);
            try {
                mRunningAsynctask.execute();
            } catch(IllegalStateException e) {
                // the task was already executed, skip it
                startNextAsyncTask();
            }

        }
    }

    /**
     * A finished task still held here counts as idle, so it does not block new submissions.
     */
    private boolean isIdle() {
        return mRunningAsynctask == null || mRunningAsynctask.getStatus() != AsyncTask.Status.RUNNING;
    }

}
