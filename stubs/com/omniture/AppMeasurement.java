// Stand-in for the Omniture (Adobe) AppMeasurement library: track() logs the public fields set and keeps them; no server.
package com.omniture;

import android.app.Application;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppMeasurement {
    private static final List<Map<String, Object>> sTracked = new ArrayList<Map<String, Object>>();

    public String account;
    public String pageName;
    public String channel;
    public String prop1;
    public String prop2;
    public String eVar1;
    public boolean ssl;

    public AppMeasurement(Application app) {
    }

    /** Sends one record: the public fields that are set. */
    public void track() {
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        for (Field field : AppMeasurement.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(this);
                if (value != null) {
                    record.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        sTracked.add(record);
        Log.i("AppMeasurement", "track " + record);
    }

    /** The records tracked so far, oldest first. */
    public static List<Map<String, Object>> getTracked() {
        return sTracked;
    }
}
