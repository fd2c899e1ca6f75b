package com.belronor.android.framework.map.overlay;

import com.belronor.android.framework.utils.opengl.GLView;

/**
 * What the map offers the parts shown on it: overlays and callouts.
 */
public interface WSIMapController {

    /**
     * The GL surface over the map, on which GL overlays draw.
     */
    GLView getGlView();

    /**
     * Closes the geo callout shown.
     */
    void dismissMapGeoCallout(boolean animated);
}
