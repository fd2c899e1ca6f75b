/*
 * Holds an immutable name and value. The query builder in ServerConnectivityUtils encodes each
 * part separately.
 */
package com.belronor.android.framework.utils;

/**
 * A request parameter: its name and value.
 */
public class NameValuePair {
    private final String mName;
    private final String mValue;

    public NameValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
