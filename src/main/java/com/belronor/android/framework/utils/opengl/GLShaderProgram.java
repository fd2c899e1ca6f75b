package com.belronor.android.framework.utils.opengl;

import android.opengl.GLES20;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A vertex and a fragment shader linked into a GLES 2.0 program, with the locations of the
 * uniforms and attributes it was given by name. Call on the GL thread.
 */
public class GLShaderProgram {
    private static final String TAG = GLShaderProgram.class.getSimpleName();

    private final String mVertexShaderSrc;
    private final String mFragmentShaderSrc;
    private final String[] mUniformNames;
    private final String[] mAttributeNames;
    private final Map<String, Integer> mUniforms = new HashMap<String, Integer>();
    private final Map<String, Integer> mAttributes = new HashMap<String, Integer>();
    /**
     * 0 until init runs.
     */
    private int mProgram;

    public GLShaderProgram(String vertexShaderSrc, String fragmentShaderSrc, String[] uniformNames, String[] attributeNames) {
        mVertexShaderSrc = vertexShaderSrc;
        mFragmentShaderSrc = fragmentShaderSrc;
        mUniformNames = uniformNames;
        mAttributeNames = attributeNames;
    }

    /**
     * Compiles and links the program and looks up its uniforms and attributes.
     */
    public void init() {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, compile(GLES20.GL_VERTEX_SHADER, mVertexShaderSrc));
        GLES20.glAttachShader(mProgram, compile(GLES20.GL_FRAGMENT_SHADER, mFragmentShaderSrc));
        GLES20.glLinkProgram(mProgram);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linked, 0);
        // A failed link is only logged, and init carries on. The lookups below then give -1.
        if (linked[0] == 0) {
            Log.e(TAG, "init :: link failed: " + GLES20.glGetProgramInfoLog(mProgram));
        }
        // Locations are looked up once, here. A name that is not an active uniform or attribute
        // maps to -1.
        for (String name : mUniformNames) {
            mUniforms.put(name, GLES20.glGetUniformLocation(mProgram, name));
        }
        for (String name : mAttributeNames) {
            mAttributes.put(name, GLES20.glGetAttribLocation(mProgram, name));
        }
    }

    public void use() {
        GLES20.glUseProgram(mProgram);
    }

    /**
     * Sets an int uniform, such as the texture unit of a sampler.
     */
    public void setUniformValue(String name, Integer value) {
        // glUniform calls act on the current program, so this one is made current first.
        use();
        // The name must be one of the uniform names given to the constructor. Otherwise get
        // returns null, and unboxing it throws.
        GLES20.glUniform1i(mUniforms.get(name), value);
    }

    /**
     * Sets a 4x4 matrix uniform.
     */
    public void setUniformValue(String name, float[] matrix) {
        use();
        GLES20.glUniformMatrix4fv(mUniforms.get(name), 1, false, matrix, 0);
    }

    public int getVertexAttribute(String name) {
        // The name must be one of the attribute names given to the constructor, or unboxing null
        // throws. The result may be -1.
        return mAttributes.get(name);
    }

    /**
     * Returns the shader even when it failed to compile; the error goes only to the log.
     */
    private static int compile(int type, String src) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, src);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "compile :: shader failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
