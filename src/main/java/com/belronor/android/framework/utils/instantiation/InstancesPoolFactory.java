package com.belronor.android.framework.utils.instantiation;

/**
 * Makes instance pools.
 */
public final class InstancesPoolFactory {

    private InstancesPoolFactory() {
    }

    /**
     * @param size how many idle instances the pool keeps; it is not a limit on those taken.
     */
    public static <T> InstancesPool<T> createInstancesPool(int size, InstancesPoolDelegate<T> delegate) {
        // A size of 0 or less keeps no instance, so every take creates a new one.
        return new InstancesPool<T>(size, delegate);
    }
}
