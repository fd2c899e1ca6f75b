package com.belronor.android.framework.utils.instantiation;

/**
 * Creates the instances of an {@link InstancesPool} and resets each one handed back to it.
 */
public interface InstancesPoolDelegate<T> {

    /**
     * Called under the pool's lock whenever no idle instance is left.
     */
    T createInstance();

    /**
     * Called for each instance handed back, before the pool keeps it for reuse.
     */
    void restoreInstanceInitialState(T instance);

    /**
     * The pool's toString returns this.
     */
    String getInstancesPoolName();
}
