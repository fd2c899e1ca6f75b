package com.belronor.android.framework.utils.instantiation;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reusable instances of one kind, taken on one thread and handed back on another (the UI and GL
 * threads). An empty pool creates a new instance through its delegate; a handed-back instance is
 * reset and kept while fewer than the pool's size are idle. Once released, the pool keeps nothing.
 */
public final class InstancesPool<T> {
    private final int mSize;
    private final InstancesPoolDelegate<T> mDelegate;
    private final Deque<T> mIdleInstances = new ArrayDeque<T>();
    private boolean mReleased;

    /**
     * Package-private: pools come from InstancesPoolFactory.
     */
    InstancesPool(int size, InstancesPoolDelegate<T> delegate) {
        mSize = size;
        mDelegate = delegate;
    }

    public synchronized T takeInstance() {
        // Hands out the most recently returned instance first (push and poll both work on the
        // head).
        T instance = mIdleInstances.poll();
        // Creations are not counted, so taking never blocks or fails for lack of instances.
        return instance != null ? instance : mDelegate.createInstance();
    }

    /**
     * Resets the instance; a released pool does not keep it.
     */
    public synchronized void notifyInstanceNotInUse(T instance) {
        // The reset runs even when the instance is then dropped.
        mDelegate.restoreInstanceInitialState(instance);
        // An instance beyond the size, or one returned after release, is simply not kept.
        if (!mReleased && mIdleInstances.size() < mSize) {
            mIdleInstances.push(instance);
        }
    }

    /**
     * Taking still works after release but always creates.
     */
    public synchronized void release() {
        mReleased = true;
        mIdleInstances.clear();
    }

    public synchronized boolean isReleased() {
        return mReleased;
    }

    @Override
    public String toString() {
        return mDelegate.getInstancesPoolName();
    }
}
