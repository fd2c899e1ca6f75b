package com.belronor.android.framework.utils.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A 2D texture uploaded from a bitmap; the bitmap may be recycled after {@link #init}. Call on the
 * GL thread.
 */
public class GLTexture {
    private final String mName;
    private final int[] mTexture = new int[1];

    public GLTexture(String name) {
        mName = name;
    }

    public void init(Bitmap bitmap) {
        GLES20.glGenTextures(1, mTexture, 0);
        // The parameters and the upload below act on the texture bound here.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
        // Linear filtering with no mipmap filter, plus clamp to edge: level 0 alone makes the
        // texture complete, and non-power-of-two bitmap sizes work in GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Binds the texture to a texture unit (0 for GL_TEXTURE0).
     */
    public void bindTo(int unit) {
        // Unit 1 selects GL_TEXTURE1. The sampler uniform must be set to the same unit number.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
    }

    @Override
    public String toString() {
        return mName;
    }
}
