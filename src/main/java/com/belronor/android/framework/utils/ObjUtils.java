/*
 * Null-tolerant helpers: hashCode gives 0 for null, equals treats two nulls as equal, and
 * compareTo orders a null string before any non-null one.
 */
package com.belronor.android.framework.utils;

public class ObjUtils {
    public static int hashCode(Object object) {
        return object == null ? 0 : object.hashCode();
    }

    public static boolean equals(Object object1, Object object2) {
        return object1 == object2
                || (object1 != null && object1.equals(object2));
    }

    public static int compareTo(String string1, String string2) {
        return string1 == string2 ? 0 : (string1 != null && string2 != null) ? string1
                .compareTo(string2) : (string1 == null ? -1 : 1);
    }
}
