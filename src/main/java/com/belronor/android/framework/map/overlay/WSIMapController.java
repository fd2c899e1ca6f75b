package com.belronor.android.framework.map.overlay;

import com.belronor.android.framework.utils.opengl.GLView;

/**
 * What a map overlay gets from the map it is shown on.
 */
public interface WSIMapController {

    /**
     * The GL surface over the map, on which GL overlays draw.
     */
    GLView getGlView();
}
