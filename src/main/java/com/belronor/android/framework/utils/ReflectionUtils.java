/*
 * Looks up public fields by name and sets values on them through reflection. A missing field
 * becomes null, and access failures become unchecked exceptions, so callers handle no checked
 * exceptions.
 */
package com.belronor.android.framework.utils;

import java.lang.reflect.Field;

/**
 * Finds and sets public fields by name.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * The public field of that name, or null when the class has none.
     */
    public static Field getField(Class<?> cls, String name) {
        try {
            // Class.getField finds only public fields, but it also searches superclasses and
            // interfaces.
            return cls.getField(name);
        } catch (NoSuchFieldException e) {
            // Callers must check for null before passing the field to a setter, which would throw
            // NullPointerException.
            return null;
        }
    }

    public static void setObjectFieldValue(Object target, Field field, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            // Thrown, for example, when the field is final. Other failures, such as a wrongly
            // typed value or a null target for an instance field, are not caught and propagate as
            // they are.
            throw new IllegalStateException(e);
        }
    }

    public static void setBooleanFieldValue(Object target, Field field, boolean value) {
        try {
            field.setBoolean(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setIntFieldValue(Object target, Field field, int value) {
        try {
            // setInt also works on long, float or double fields by widening the value.
            field.setInt(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setLongFieldValue(Object target, Field field, long value) {
        try {
            field.setLong(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
