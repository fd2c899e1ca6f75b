package com.belronor.android.framework.utils.instantiation;

/**
 * Creates a pool's instances and brings them back to their first state.
 */
public interface InstancesPoolDelegate<T> {

    T createInstance();

    void restoreInstanceInitialState(T instance);

    String getInstancesPoolName();
}
