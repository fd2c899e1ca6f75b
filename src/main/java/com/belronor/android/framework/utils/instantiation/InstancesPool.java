package com.belronor.android.framework.utils.instantiation;

/**
 * Hands out instances of one kind.
 */
public interface InstancesPool<T> {

    T takeInstance();
}
