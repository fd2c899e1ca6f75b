package com.belronor.android.framework.utils.opengl;

import android.opengl.GLES20;

import java.nio.Buffer;

/**
 * A GL buffer object bound to one target (GL_ARRAY_BUFFER or GL_ELEMENT_ARRAY_BUFFER). Call on the
 * GL thread.
 */
public class GLBuffer {
    private final String mName;
    private final int mTarget;
    /**
     * Holds the buffer name from generate; it stays 0 until then, and binding 0 leaves the target
     * with no buffer.
     */
    private final int[] mBuffer = new int[1];

    public GLBuffer(String name, int target) {
        mName = name;
        mTarget = target;
    }

    public void generate() {
        GLES20.glGenBuffers(1, mBuffer, 0);
    }

    /**
     * Uploads sizeBytes bytes of the data from its position.
     */
    public void setData(Buffer data, int sizeBytes, int usage) {
        // glBufferData writes to whatever buffer is bound to the target, so this one is bound
        // first and the target is unbound afterwards.
        bind();
        GLES20.glBufferData(mTarget, sizeBytes, data, usage);
        unbind();
    }

    public void bind() {
        GLES20.glBindBuffer(mTarget, mBuffer[0]);
    }

    public void unbind() {
        GLES20.glBindBuffer(mTarget, 0);
    }

    @Override
    public String toString() {
        return mName;
    }
}
