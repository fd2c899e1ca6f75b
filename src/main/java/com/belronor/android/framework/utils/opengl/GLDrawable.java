package com.belronor.android.framework.utils.opengl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Something a {@link GLView} draws; each call comes on the GL thread.
 */
public interface GLDrawable {

    /**
     * The GL context is new: create programs, textures and buffers.
     */
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    /**
     * @param mvpMatrix the projection of pixels with the origin at the middle of the view and y up.
     */
    void onSurfaceChanged(GL10 gl, int width, int height, float[] mvpMatrix);

    /**
     * GLView calls this each frame, always after the two calls above for the current surface.
     */
    void draw();
}
