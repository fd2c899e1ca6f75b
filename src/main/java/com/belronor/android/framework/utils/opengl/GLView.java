package com.belronor.android.framework.utils.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A transparent GLES 2.0 surface that draws its {@link GLDrawable}s each frame, blended over what
 * lies below it. A drawable added at any time gets onSurfaceCreated and onSurfaceChanged before
 * its first draw, and again whenever the GL context or the surface size changes. Events queued
 * with {@link #queueEvent} run on the GL thread.
 */
public class GLView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Copy-on-write, so add and remove may come from another thread while onDrawFrame iterates.
     */
    private final List<GLDrawable> mDrawables = new CopyOnWriteArrayList<GLDrawable>();
    // GL thread only: the drawables that have been told of the current surface.
    private final List<GLDrawable> mReadyDrawables = new ArrayList<GLDrawable>();
    private final float[] mMVPMatrix = new float[16];
    private GL10 mGl;
    private EGLConfig mConfig;
    private int mWidth;
    private int mHeight;

    public GLView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        // RGBA 8888 with a 16-bit depth buffer and no stencil; the alpha channel lets the surface
        // be translucent.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderMediaOverlay(true);
        setRenderer(this);
    }

    public void addDrawable(GLDrawable drawable) {
        mDrawables.add(drawable);
    }

    public void removeDrawable(GLDrawable drawable) {
        mDrawables.remove(drawable);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mGl = gl;
        mConfig = config;
        // A new context loses every GL object, so each drawable must be set up again before it
        // next draws.
        mReadyDrawables.clear();
        // Clearing to fully transparent lets only what the drawables draw cover the layers below.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // Pixel units with the origin in the middle: for a 1080x1920 view, x runs -540..540 and y
        // runs -960..960.
        Matrix.orthoM(mMVPMatrix, 0, -width / 2f, width / 2f, -height / 2f, height / 2f, -1f, 1f);
        // Only drawables that are already set up are told here; new ones get the size in
        // onDrawFrame.
        for (GLDrawable drawable : mReadyDrawables) {
            drawable.onSurfaceChanged(gl, width, height, mMVPMatrix);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Forgets removed drawables, so one that is added again gets set up again.
        mReadyDrawables.retainAll(mDrawables);
        for (GLDrawable drawable : mDrawables) {
            // First draw in this context: the drawable is set up with the current size before it
            // draws.
            if (!mReadyDrawables.contains(drawable)) {
                drawable.onSurfaceCreated(mGl, mConfig);
                drawable.onSurfaceChanged(mGl, mWidth, mHeight, mMVPMatrix);
                mReadyDrawables.add(drawable);
            }
            drawable.draw();
        }
    }
}
