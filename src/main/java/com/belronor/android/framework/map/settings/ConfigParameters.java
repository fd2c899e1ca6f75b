package com.belronor.android.framework.map.settings;

import java.util.HashMap;

/**
 * Named parameters of a configured component, as given in the app config.
 */
public class ConfigParameters extends HashMap<String, String> {
    /**
     * Fixed because HashMap is Serializable. Changing it breaks reading already serialized
     * instances.
     */
    private static final long serialVersionUID = 1L;
}
