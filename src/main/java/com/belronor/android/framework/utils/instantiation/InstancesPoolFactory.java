package com.belronor.android.framework.utils.instantiation;

/**
 * Creates instance pools.
 */
public final class InstancesPoolFactory {

    private InstancesPoolFactory() {
    }

    /**
     * A pool of the delegate's instances; the size is the number it means to keep, not a limit.
     */
    public static <T> InstancesPool<T> createInstancesPool(int size, final InstancesPoolDelegate<T> delegate) {
        return new InstancesPool<T>() {
            @Override
            public T takeInstance() {
                return delegate.createInstance();
            }
        };
    }
}
