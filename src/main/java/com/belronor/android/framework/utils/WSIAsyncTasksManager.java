package com.belronor.android.framework.utils;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Background loads kept by key, so that a screen can find and cancel the one it started earlier.
 */
public final class WSIAsyncTasksManager {

    /**
     * What a load does: {@link #loadData()} and {@link #getLoadedData()} run in the background, the
     * other calls on the UI thread.
     */
    public interface WSIAsyncTaskDelegate {
        void onPreLoad();

        String getAssociatedAsyncTaskKey();

        void loadData() throws Throwable;

        Object getLoadedData();

        void onObtainLoadedData(Object data);

        void onLoadSucceed();

        void onLoadFailed();
    }

    /**
     * Runs a delegate's load; a cancelled task tells the delegate nothing more.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        private final WSIAsyncTaskDelegate mDelegate;
        private final String mKey;
        private Object mData;

        public LoadDataTask(WSIAsyncTaskDelegate delegate) {
            mDelegate = delegate;
            // The key is read once here, so later removal uses the key the task was stored under.
            mKey = delegate.getAssociatedAsyncTaskKey();
        }

        @Override
        protected void onPreExecute() {
            mDelegate.onPreLoad();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any Throwable, errors included, counts as a failed load, and so does a throw
                // from getLoadedData.
                mDelegate.loadData();
                mData = mDelegate.getLoadedData();
                return true;
            } catch (Throwable t) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            // The task leaves the map before the callbacks run, so a delegate can start a new load
            // under the same key from within them.
            removeTask(mKey, this);
            if (succeeded) {
                mDelegate.onObtainLoadedData(mData);
                mDelegate.onLoadSucceed();
            } else {
                mDelegate.onLoadFailed();
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            removeTask(mKey, this);
        }
    }

    private static final Map<String, LoadDataTask> TASKS = new HashMap<String, LoadDataTask>();

    private WSIAsyncTasksManager() {
    }

    public static synchronized LoadDataTask getTask(WSIAsyncTaskDelegate delegate) {
        return TASKS.get(delegate.getAssociatedAsyncTaskKey());
    }

    /**
     * Replaces any task already stored under the key.
     */
    public static synchronized void addTask(WSIAsyncTaskDelegate delegate, LoadDataTask task) {
        TASKS.put(delegate.getAssociatedAsyncTaskKey(), task);
    }

    /**
     * Starts the delegate's load, unless one under its key is under way.
     */
    public static void startUnlessRunning(WSIAsyncTaskDelegate delegate) {
        // Must run on the UI thread, as AsyncTask.execute requires. The check and the add take the
        // lock separately, so only serial calls keep one task per key.
        if (getTask(delegate) == null) {
            LoadDataTask task = new LoadDataTask(delegate);
            addTask(delegate, task);
            task.execute();
        }
    }

    private static synchronized void removeTask(String key, LoadDataTask task) {
        // Removes the entry only while it is still this task, so a finishing task never drops a
        // newer one stored under its key.
        if (TASKS.get(key) == task) {
            TASKS.remove(key);
        }
    }
}
