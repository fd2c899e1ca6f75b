/*
 * Animates a field of wind particles over a map with OpenGL ES 2.0. A bundled bitmap holds wind
 * speed components in its red and green channels and a temperature value in blue, and each of 2048
 * pooled particles samples it at its own position to move and to feed the shader. The lifecycle
 * callbacks split the work: onCreate loads the shader text and the bitmap, onSurfaceCreated builds
 * the program, two textures and a static quad mesh, and each viewport change rebuilds the
 * image-to-screen projection and respawns every particle. draw renders from a client-side float
 * buffer and then advances the particles, writing their new state into that same buffer for the
 * next frame. One reentrant lock guards the particle list, projection, bitmap and buffer that
 * these paths share.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.IOUtils;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;
import com.belronor.android.framework.utils.opengl.GLBuffer;
import com.belronor.android.framework.utils.opengl.GLShaderProgram;
import com.belronor.android.framework.utils.opengl.GLTexture;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Relies on base-class state used here without being declared: mContext, mTag,
 * mGlRenderingSuspended, mMVPMatrix and mOnScreenToGLCoordinatesProjection.
 */
class WSIWindParticlesMapOverlayImpl extends AbstractWSIMapGlOverlay {

    private static final boolean DEBUG_PARTICLES_DRAWING = false;

    /**
     * Number of particles kept alive at once; the draw call always submits indices for all of
     * them.
     */
    private static final int PARTICLES_COUNT = 2048;
    /**
     * 6 indices per particle, so 2048 × 6 = 12288 indices. The highest vertex index is 2048 × 4 −
     * 1 = 8191, which fits the unsigned short index type used when drawing.
     */
    private static final int PARTICLE_VERTICES_INDICES_COUNT = PARTICLES_COUNT * WindParticle.INDICES_PER_PARTICLE_GEOMETRY_DRAWING_SEQUENCE_ENTRY;

    private static final int BYTES_PER_SHORT = 2;
    private static final int BYTES_PER_FLOAT = 4;

    private static final String PALETTE_TEXTURE_NAME = "wind_particles_palette_texture";
    private static final String PARTICLE_TEXTURE_NAME = "wind_particle_texture";
    private static final String PARTICLES_GEOMETRY_BUFFER_NAME = "wind_particles_geometry_buffer";
    private static final String PARTICLES_GEOMETRY_DRAWING_SEQUENCE_BUFFER_NAME = "wind_particles_geometry_drawing_sequence_buffer";

    /**
     * These uniform and attribute names must match the declarations in the raw shader resources
     * read in onCreate.
     */
    private static final String U_MVP_MATRIX_NAME = "uMVPMatrix";
    private static final String U_PALETTE_TEXTURE_UNIT_NAME = "uPaletteTextureUnit";
    private static final String U_PARTICLE_TEXTURE_UNIT_NAME = "uParticleTextureUnit";
    private static final String A_PARTICLE_VERTEX = "aParticleVertex";
    private static final String A_PARTICLE_TEXTURE_COORDINATE = "aParticleTextureCoordinate";
    private static final String A_PARTICLE_POSITION = "aParticlePosition";
    private static final String A_UVT = "aUVT";

    private static final String DEBUG_WIND_PARTICLES_AREA_U_MVP_MATRIX = "uMVPMatrix";
    private static final String DEBUG_WIND_APRTICLES_AREA_A_AREA_RECT_VERTEX = "aAreaRectVertex";

    /**
     * Texture units for the two samplers. The same values go into the sampler uniforms and into
     * bindTo in draw, so they must stay in step.
     */
    private static final Integer PALETTE_TEXTURE_SLOT_INDEX = 0;
    private static final Integer PARTICLE_TEXTURE_SLOT_INDEX = 1;

    /**
     * Geographic rectangle covered by the wind bitmap; the projection maps the bitmap's pixel grid
     * onto it.
     */
    private static final LatLngBounds WIND_PARTICLES_AREA_GEO_BOUNDS = LatLngBounds.builder()
            .include(new LatLng(66.540000, -149.190000))
            .include(new LatLng(6.010000, -48.520000))
            .build();

    /**
     * Guards the particle list, data buffer, projection and bitmap. draw only tries it and skips
     * the frame when it is held, while the other methods block. Because the lock is reentrant,
     * locked methods can call clearActiveParticles and generateParticlesIfOnScreen, which lock
     * again.
     */
    private final Lock mStateLock = new ReentrantLock();
    /**
     * Particles taken from the pool; clearActiveParticles returns each one before the list is
     * emptied.
     */
    private final List<WindParticle> mActiveParticles = new ArrayList<WindParticle>();

    /**
     * Decoded wind bitmap sampled by every particle. Once onDestroy recycles it, viewport changes
     * stop rebuilding particles.
     */
    private Bitmap mWindParticlesUVImage;
    private GLTexture mPaletteTexture;
    private GLTexture mParticleTexture;
    private InstancesPool<WindParticle> mParticleInstancesPool;
    private WSIMapImageToGeoAreaProjection mUVImageProjection;
    private GLShaderProgram mShaderProgram;
    private GLBuffer mParticlesGeometry;
    private GLBuffer mParticlesGeometryDrawingSequence;
    /**
     * Client-side vertex data at 20 bytes per vertex (2 position floats plus 3 UVT floats), 4
     * vertices per particle. That gives 2048 × 80 = 163840 bytes, or 40960 floats, which is
     * exactly what one writeToBuffer pass over all particles fills.
     */
    private final FloatBuffer mParticlesDataBuffer = ByteBuffer
            .allocateDirect(PARTICLES_COUNT * WindParticle.BYTES_PER_PARTICLE_DATA_PER_PARTICLE_VERTEX * WindParticle.VERTICES_PER_PARTICLE)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    private String mVertexShaderSrc;
    private String mFragmentShaderSrc;

    private String mDebugWindParticlesAreaVertexShaderSrc;
    private String mDebugWindParticlesAreaFragmentShaderSrc;
    private GLShaderProgram mDebugWindParticlesAreaProgram;

    WSIWindParticlesMapOverlayImpl(Context context, WSIMapSettingsManager mapSettingsManager) {
        super(context);
    }

    /**
     * Runs before any GL surface exists, so it only reads shader text and decodes the wind bitmap.
     * A failed shader read is logged only in debug builds and leaves that source null for
     * onSurfaceCreated. The base class is called after the lock is released.
     */
    @Override
    public void onCreate(WSIMapController gmapController) {
        try {
            mStateLock.lock();

            Resources res = mContext.getResources();

            try {
                mVertexShaderSrc = IOUtils.readRawResourceAsString(res, R.raw.wind_particles_vertex_shader);
            } catch (IOException ioe) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(mTag, "onCreate :: failed to read vertex shade code", ioe);
                }
            }
            try {
                mFragmentShaderSrc = IOUtils.readRawResourceAsString(res, R.raw.wind_particles_fragment_shader);
            } catch (IOException ioe) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(mTag, "onCreate :: failed to read fragment shade code", ioe);
                }
            }

            readDebugShadersSrcIfNecessary(res);

            // Pool capacity matches the PARTICLES_COUNT instances taken in
            // generateParticlesIfOnScreen.
            mParticleInstancesPool = InstancesPoolFactory.createInstancesPool(PARTICLES_COUNT, new WindParticleInstancesPoolDelegateImpl());

            // A 16 KB buffer wraps the raw resource stream. A close failure is only logged,
            // because the bitmap has already been decoded.
            BufferedInputStream bitmapIs = new BufferedInputStream(res.openRawResource(R.raw.wind_stream), 16384);
            mWindParticlesUVImage = BitmapFactory.decodeStream(bitmapIs);
            try {
                bitmapIs.close();
            } catch (IOException ioe) {
                Log.e(mTag, "onCreate :: failed to close bitmap input streem", ioe);
            }
        } finally {
            mStateLock.unlock();
        }

        super.onCreate(gmapController);
    }

    /**
     * The order of teardown matters. Particles go back to the pool before the pool itself is
     * released, so clearActiveParticles still has a live pool to return them to. After that the
     * bitmap is recycled and nulled, which also turns later viewport changes into no-ops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            mStateLock.lock();

            if (null != mUVImageProjection) {
                mUVImageProjection.release();
                mUVImageProjection = null;
            }
            clearActiveParticles();
            mParticleInstancesPool.release();
            mWindParticlesUVImage.recycle();
            mWindParticlesUVImage = null;
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Creates every GL object, so it needs a current GL context and the shader sources from
     * onCreate. The sampler uniforms are set to units 0 and 1 once here, and draw binds the
     * textures to those same units.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        initDebugProgramsIfNecessary();

        mShaderProgram = new GLShaderProgram(mVertexShaderSrc, mFragmentShaderSrc,
                new String[] { U_MVP_MATRIX_NAME, U_PALETTE_TEXTURE_UNIT_NAME, U_PARTICLE_TEXTURE_UNIT_NAME },
                new String[] { A_PARTICLE_VERTEX, A_PARTICLE_POSITION, A_PARTICLE_TEXTURE_COORDINATE, A_UVT });
        mShaderProgram.init();
        mShaderProgram.setUniformValue(U_PALETTE_TEXTURE_UNIT_NAME, PALETTE_TEXTURE_SLOT_INDEX);
        mShaderProgram.setUniformValue(U_PARTICLE_TEXTURE_UNIT_NAME, PARTICLE_TEXTURE_SLOT_INDEX);

        // Each bitmap is recycled right after GLTexture.init; neither bitmap is kept in a field.
        BufferedInputStream palleteBmpIs =
                new BufferedInputStream(mContext.getResources().openRawResource(R.raw.wind_particles_color_palette), 16384);
        Bitmap paletteBmp = BitmapFactory.decodeStream(palleteBmpIs);
        try {
            palleteBmpIs.close();
        } catch (IOException ioe) {
            Log.e(mTag, "onSurfaceCreated :: failed to close palette bitmap input streem", ioe);
        }
        mPaletteTexture = new GLTexture(PALETTE_TEXTURE_NAME);
        mPaletteTexture.init(paletteBmp);
        paletteBmp.recycle();

        BufferedInputStream particleBmpIs =
                new BufferedInputStream(mContext.getResources().openRawResource(R.raw.arrow), 16384);
        Bitmap particleBmp = BitmapFactory.decodeStream(particleBmpIs);
        try {
            particleBmpIs.close();
        } catch (IOException ioe) {
            Log.e(mTag, "onSurfaceCreated :: failed to close particle bitmap input streem", ioe);
        }
        mParticleTexture = new GLTexture(PARTICLE_TEXTURE_NAME);
        mParticleTexture.init(particleBmp);
        particleBmp.recycle();

        // Generate particle geometry and geometry render sequence.
        ByteBuffer particlesGeometry = ByteBuffer.allocateDirect(
                PARTICLES_COUNT
                        * BYTES_PER_FLOAT
                        * (WindParticle.FLOATS_PER_PARTICLE_GEOMETRY_VERTEX_COORD + WindParticle.FLOATS_PER_PARTICLE_GEOMETRY_VERTEX_TEXTURE_COORD)
                        * WindParticle.VERTICES_PER_PARTICLE
        )
                .order(ByteOrder.nativeOrder());
        // 2048 particles × 6 indices × 2 bytes = 24576 bytes.
        ByteBuffer particlesGeometryDrawingSequence = ByteBuffer.allocateDirect(
                PARTICLES_COUNT * BYTES_PER_SHORT * WindParticle.INDICES_PER_PARTICLE_GEOMETRY_DRAWING_SEQUENCE_ENTRY
        )
                .order(ByteOrder.nativeOrder());

        // The geometry takes 2048 × 4 vertices × 4 floats × 4 bytes = 131072 bytes. Relative puts
        // leave both buffers positioned at their end, so they are rewound before their contents go
        // into GL buffers marked STATIC_DRAW, since the mesh never changes.
        WindParticle.fillGeometry(PARTICLES_COUNT, particlesGeometry, particlesGeometryDrawingSequence);
        particlesGeometry.position(0);
        particlesGeometryDrawingSequence.position(0);

        mParticlesGeometry = new GLBuffer(PARTICLES_GEOMETRY_BUFFER_NAME, GLES20.GL_ARRAY_BUFFER);
        mParticlesGeometry.generate();
        mParticlesGeometry.setData(particlesGeometry, particlesGeometry.capacity(), GLES20.GL_STATIC_DRAW);

        mParticlesGeometryDrawingSequence = new GLBuffer(PARTICLES_GEOMETRY_DRAWING_SEQUENCE_BUFFER_NAME, GLES20.GL_ELEMENT_ARRAY_BUFFER);
        mParticlesGeometryDrawingSequence.generate();
        mParticlesGeometryDrawingSequence.setData(
                particlesGeometryDrawingSequence,
                particlesGeometryDrawingSequence.capacity(),
                GLES20.GL_STATIC_DRAW
        );
    }

    /**
     * The base class runs first, then the program's MVP uniform is set from the inherited
     * mMVPMatrix field, not from the parameter.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height, float[] mvpMatrix) {
        super.onSurfaceChanged(gl, width, height, mvpMatrix);
        mShaderProgram.setUniformValue(U_MVP_MATRIX_NAME, mMVPMatrix);
    }

    /**
     * tryLock means a render frame never waits on a viewport rebuild. Nothing is drawn that frame
     * when the lock is busy, no projection exists, the image is off screen, or rendering is
     * suspended.
     */
    @Override
    public void draw() {
        if (mStateLock.tryLock()) {
            try {
                if (null == mParticlesDataBuffer
                        || null == mUVImageProjection
                        || mUVImageProjection.isReleased()
                        || !mUVImageProjection.isImageVisible()
                        || mGlRenderingSuspended) {
                    return;
                }

                drawDebugDataIfNecessary();

                // Two vertex sources are combined: the static quad mesh from a GL buffer and the
                // per-particle data from the client-side FloatBuffer.
                mShaderProgram.use();
                mPaletteTexture.bindTo(PALETTE_TEXTURE_SLOT_INDEX);
                mParticleTexture.bindTo(PARTICLE_TEXTURE_SLOT_INDEX);

                int particleVertexAttrIndx = mShaderProgram.getVertexAttribute(A_PARTICLE_VERTEX);
                int particleTextureCoordinateAttrIndx = mShaderProgram.getVertexAttribute(A_PARTICLE_TEXTURE_COORDINATE);

                GLES20.glEnableVertexAttribArray(particleVertexAttrIndx);
                GLES20.glEnableVertexAttribArray(particleTextureCoordinateAttrIndx);

                // The mesh is interleaved as 2 corner floats then 2 texture floats, so the stride
                // is 16 bytes and the texture offset is 8.
                int bytesPerParticleVertex = (WindParticle.FLOATS_PER_PARTICLE_GEOMETRY_VERTEX_COORD + WindParticle.FLOATS_PER_PARTICLE_GEOMETRY_VERTEX_TEXTURE_COORD)
                        * BYTES_PER_FLOAT;

                // These pointers take an offset into the bound array buffer, so the mesh buffer
                // must be bound while they are set and can be unbound afterwards.
                mParticlesGeometry.bind();
                GLES20.glVertexAttribPointer(
                        particleVertexAttrIndx,
                        WindParticle.FLOATS_PER_PARTICLE_GEOMETRY_VERTEX_COORD,
                        GLES20.GL_FLOAT,
                        false,
                        bytesPerParticleVertex,
                        0
                );
                GLES20.glVertexAttribPointer(
                        particleTextureCoordinateAttrIndx,
                        WindParticle.FLOATS_PER_PARTICLE_GEOMETRY_VERTEX_TEXTURE_COORD,
                        GLES20.GL_FLOAT,
                        false,
                        bytesPerParticleVertex,
                        WindParticle.FLOATS_PER_PARTICLE_GEOMETRY_VERTEX_COORD * BYTES_PER_FLOAT
                );
                mParticlesGeometry.unbind();

                int particlePositionAttributeIndx = mShaderProgram.getVertexAttribute(A_PARTICLE_POSITION);
                int particleUVTAttributeIndx = mShaderProgram.getVertexAttribute(A_UVT);

                GLES20.glEnableVertexAttribArray(particlePositionAttributeIndx);
                GLES20.glEnableVertexAttribArray(particleUVTAttributeIndx);

                // Both particle attributes use a stride of 5 floats (20 bytes): position starts at
                // float 0 and UVT at float 2. The buffer's position when each pointer is set
                // selects that start, so each position call must come before its own pointer call.
                mParticlesDataBuffer.position(0);
                GLES20.glVertexAttribPointer(
                        particlePositionAttributeIndx,
                        WindParticle.FLOATS_PER_PARTICLE_POSITION,
                        GLES20.GL_FLOAT,
                        false,
                        (WindParticle.FLOATS_PER_PARTICLE_POSITION + WindParticle.FLOATS_PER_PARTICLE_UVT) * BYTES_PER_FLOAT,
                        mParticlesDataBuffer
                );
                mParticlesDataBuffer.position(WindParticle.FLOATS_PER_PARTICLE_POSITION);
                GLES20.glVertexAttribPointer(
                        particleUVTAttributeIndx,
                        WindParticle.FLOATS_PER_PARTICLE_UVT,
                        GLES20.GL_FLOAT,
                        false,
                        (WindParticle.FLOATS_PER_PARTICLE_POSITION + WindParticle.FLOATS_PER_PARTICLE_UVT) * BYTES_PER_FLOAT,
                        mParticlesDataBuffer
                );

                // All 12288 indices are drawn, giving one quad of two triangles per particle.
                mParticlesGeometryDrawingSequence.bind();
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, PARTICLE_VERTICES_INDICES_COUNT, GLES20.GL_UNSIGNED_SHORT, 0);
                mParticlesGeometryDrawingSequence.unbind();

                GLES20.glDisableVertexAttribArray(particleVertexAttrIndx);
                GLES20.glDisableVertexAttribArray(particleTextureCoordinateAttrIndx);
                GLES20.glDisableVertexAttribArray(particlePositionAttributeIndx);
                GLES20.glDisableVertexAttribArray(particleUVTAttributeIndx);

                // Particles advance after drawing, so this frame showed the state written by the
                // previous pass, and the buffer now holds the next frame's data. Rewinding to 0
                // keeps each particle in its fixed slot.
                mParticlesDataBuffer.position(0);
                for (WindParticle particle : mActiveParticles) {
                    particle.move(mUVImageProjection, mWindParticlesUVImage, mOnScreenToGLCoordinatesProjection);
                    particle.writeToBuffer(mParticlesDataBuffer);
                }

            } finally {
                mStateLock.unlock();
            }
        }
    }

    /**
     * Any camera change invalidates on-screen positions. All particles are dropped, the old
     * projection is released, and a new one is built from the visible region, viewport size,
     * bitmap size and the fixed geo bounds before particles are respawned. The guard skips all of
     * this once onDestroy has released the pool and recycled the bitmap.
     */
    @Override
    protected void onViewportParametersChanged(
            float bearing,
            LatLng target,
            int zoom,
            int tilesZoom,
            float preciseZoom,
            LatLngBounds visibleRegion,
            int viewportWidth,
            int viewportHeight) {

        super.onViewportParametersChanged(bearing, target, zoom, tilesZoom, preciseZoom, visibleRegion, viewportWidth, viewportHeight);
        try {
            mStateLock.lock();

            if (null != mParticleInstancesPool
                    && !mParticleInstancesPool.isReleased()
                    && null != mWindParticlesUVImage
                    && !mWindParticlesUVImage.isRecycled()) {

                clearActiveParticles();

                if (null != mUVImageProjection) {
                    mUVImageProjection.release();
                    mUVImageProjection = null;
                }

                mUVImageProjection = WSIMapImageToGeoAreaProjectionImpl.getInstance(
                        visibleRegion,
                        viewportWidth,
                        viewportHeight,
                        mWindParticlesUVImage.getWidth(),
                        mWindParticlesUVImage.getHeight(),
                        WIND_PARTICLES_AREA_GEO_BOUNDS
                );

                generateParticlesIfOnScreen();
            }
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Reads mGlRenderingSuspended after the base class has handled the change. Suspension returns
     * every particle to the pool; resumption respawns them.
     */
    @Override
    protected void onRenderingStateChanged(boolean renderingSuspended) {
        super.onRenderingStateChanged(renderingSuspended);
        if (mGlRenderingSuspended) {
            clearActiveParticles();
        } else {
            generateParticlesIfOnScreen();
        }
    }

    /**
     * Refills the list with PARTICLES_COUNT pooled particles and writes each into the data buffer
     * in order from slot 0. With no projection, or with the image off screen, it leaves the list
     * empty; draw makes the same visibility test and skips drawing.
     */
    private void generateParticlesIfOnScreen() {
        try {
            mStateLock.lock();

            clearActiveParticles();

            if (null == mParticlesDataBuffer
                    || null == mUVImageProjection
                    || !mUVImageProjection.isImageVisible()) {
                return;
            }
            mParticlesDataBuffer.position(0);
            for (int i = 0; i < PARTICLES_COUNT; ++i) {
                WindParticle particle = mParticleInstancesPool.takeInstance();
                particle.generate(mUVImageProjection, mWindParticlesUVImage, mOnScreenToGLCoordinatesProjection);
                mActiveParticles.add(particle);
                particle.writeToBuffer(mParticlesDataBuffer);
            }
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Returns each active particle to the pool and rewinds the data buffer. Buffer.clear resets
     * position and limit but does not erase the stored floats.
     */
    private void clearActiveParticles() {
        try {
            mStateLock.lock();

            for (WindParticle particle : mActiveParticles) {
                mParticleInstancesPool.notifyInstanceNotInUse(particle);
            }
            mActiveParticles.clear();

            if (null != mParticlesDataBuffer) {
                mParticlesDataBuffer.clear();
            }
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Holds a particle as a screen point, its GL-space equivalent and the bitmap pixel under it,
     * together with the speed and temperature values read there and a lifetime countdown.
     * Instances are reused through the pool.
     */
    private static class WindParticle {

        // Time to live of every particle should be in range:
        //  [MIN_PARTICLE_LIFETIME; MIN_PARTICLE_LIFETIME + PARTICLE_LIFETIME_RANGE].
        private static final long MIN_PARTICLE_LIFETIME = 1 * 1000L;
        /**
         * Lifetimes therefore fall between 1000 ms and just under 4000 ms, because Math.random
         * stays below 1.
         */
        private static final long PARTICLE_LIFETIME_RANGE = 3 * 1000L;

        // Each particle is represented by a geometry of 2 triangles (4 vertices),
        // So its look like a small rectangle.
        private static final int VERTICES_PER_PARTICLE = 4;
        /**
         * Two triangles sharing a diagonal need 6 indices for the 4 vertices.
         */
        private static final int INDICES_PER_PARTICLE_GEOMETRY_DRAWING_SEQUENCE_ENTRY = 6;

        private static final int FLOATS_PER_PARTICLE_POSITION = 2;
        private static final int BYTES_PER_PARTICLE_POSITION = FLOATS_PER_PARTICLE_POSITION * BYTES_PER_FLOAT;

        private static final int FLOATS_PER_PARTICLE_UVT = 3;
        private static final int BYTES_PER_PARTICLE_UVT = FLOATS_PER_PARTICLE_UVT * BYTES_PER_FLOAT;
        /**
         * 20 bytes (8 for position plus 12 for UVT); used to size mParticlesDataBuffer.
         */
        private static final int BYTES_PER_PARTICLE_DATA_PER_PARTICLE_VERTEX = BYTES_PER_PARTICLE_POSITION + BYTES_PER_PARTICLE_UVT;

        private static final int FLOATS_PER_PARTICLE_GEOMETRY_VERTEX_COORD = 2;
        private static final int BYTES_PER_PARTICLE_GEOMETRY_VERTEX_COORD = FLOATS_PER_PARTICLE_GEOMETRY_VERTEX_COORD * BYTES_PER_FLOAT;

        private static final int FLOATS_PER_PARTICLE_GEOMETRY_VERTEX_TEXTURE_COORD = 2;
        private static final int BYTES_PER_PARTICLE_GEOMETRY_VERTEX_TEXTURE_COORD = FLOATS_PER_PARTICLE_GEOMETRY_VERTEX_TEXTURE_COORD * BYTES_PER_FLOAT;

        private static final int BYTES_PER_PARTICLE_VERTEX_GEOMETRY = BYTES_PER_PARTICLE_GEOMETRY_VERTEX_COORD + BYTES_PER_PARTICLE_GEOMETRY_VERTEX_TEXTURE_COORD;
        private static final int BYTES_PER_PARTICLE_GEOMETRY = VERTICES_PER_PARTICLE * BYTES_PER_PARTICLE_VERTEX_GEOMETRY;
        private static final int BYTES_PER_PARTICLE_GEOMETRY_DRAWING_SEQUENCE_ENTRY = INDICES_PER_PARTICLE_GEOMETRY_DRAWING_SEQUENCE_ENTRY * BYTES_PER_SHORT;

        /**
         * Constants for decoding bitmap channels; getUSpeed, getTemperature and scaleSpeed trace
         * worked values.
         */
        private static final float UNPACK_VALUE = 2;
        private static final float UV_SHIFT_VALUE = 128;
        private static final float TEMPERATURE_SHIFT_VALUE = 100;
        private static final float TEMPERATURE_MIN = -40;
        private static final float TEMPERATURE_UNPACK_FACTOR = 1.5f;
        private static final float VELOCITY_FACTOR = 0.9f;
        private static final float SPEED_SCALE_FACTOR = 0.21f;
        /**
         * Fraction of the scaled speed added to the GL position on each move call, that is, once
         * per drawn frame.
         */
        private static final float NEW_PARTICLE_POSITION_INFLUENCE_FACTOR = 0.42f;

        /**
         * Half-width of a particle quad in pixels, converted from 8 dp.
         */
        private static final float PARTICLE_RADIUS_PX = UnitsConvertor.convertDipToPx(8.0);

        // Geometry of a particle.
        private final PointF mOnScreenPoint = new PointF();
        private final PointF mUVImagePoint = new PointF();
        private final PointF mGLPoint = new PointF();
        /**
         * u speed, v speed and temperature, written for every vertex as the aUVT attribute.
         */
        private final float[] mUVTArr = new float[FLOATS_PER_PARTICLE_UVT];

        /**
         * Remaining lifetime in ms, counted down by elapsed wall-clock time in move.
         */
        private long mTimeToLive;
        private long mLastUpdateTime;

        /**
         * Places the particle at a uniformly random point of the image's on-screen rectangle; for
         * example, left 100, width 400 and a random value of 0.25 give x = 200. It then derives
         * the GL and bitmap coordinates of that point, samples the pixel there and starts a new
         * lifetime.
         */
        private synchronized void generate(
                WSIMapImageToGeoAreaProjection uvImageProjection,
                Bitmap uvImage,
                OnScreenToGLCoordinatesProjection onScreenToGLCoordinatesProjection) {

            RectF uvImageOnScreenArea = uvImageProjection.getImageOnScreenArea();

            float particlesXCoordinateRange = uvImageOnScreenArea.right -  uvImageOnScreenArea.left;
            float particlesYCoordinateRange = uvImageOnScreenArea.bottom - uvImageOnScreenArea.top;

            double randomBaseX = Math.random();
            double randomBaseY = Math.random();

            mOnScreenPoint.x = (float)(uvImageOnScreenArea.left + particlesXCoordinateRange * randomBaseX);
            mOnScreenPoint.y = (float)(uvImageOnScreenArea.top +  particlesYCoordinateRange * randomBaseY);

            onScreenToGLCoordinatesProjection.toGlCoordinates(mOnScreenPoint, mGLPoint);
            uvImageProjection.toImageCoordinates(mOnScreenPoint, mUVImagePoint);

            setUVTArr(uvImage);
            mTimeToLive = MIN_PARTICLE_LIFETIME + (long)(Math.random() * PARTICLE_LIFETIME_RANGE);
            mLastUpdateTime = ServiceUtils.getCurrentTimeMs();
        }

        /**
         * Charges the wall-clock time since the last update against the lifetime, so ageing does
         * not depend on frame rate. An expired particle respawns. Otherwise it steps in GL space
         * by 0.42 of its u and v values and resamples the bitmap, or respawns if the step has left
         * the image's on-screen area.
         */
        private synchronized void move(
                WSIMapImageToGeoAreaProjection uvImageProjection,
                Bitmap uvImage,
                OnScreenToGLCoordinatesProjection onScreenToGLCoordinatesProjection) {

            long updateTime = ServiceUtils.getCurrentTimeMs();
            long timeLived = updateTime - mLastUpdateTime;
            mTimeToLive -= timeLived;
            mLastUpdateTime = updateTime;

            if (0 >= mTimeToLive) {
                generate(uvImageProjection, uvImage, onScreenToGLCoordinatesProjection);
            } else {
                mGLPoint.x += mUVTArr[0] * NEW_PARTICLE_POSITION_INFLUENCE_FACTOR;
                mGLPoint.y += mUVTArr[1] * NEW_PARTICLE_POSITION_INFLUENCE_FACTOR;
                onScreenToGLCoordinatesProjection.toScreenCoordinates(mGLPoint, mOnScreenPoint);

                RectF uvImageOnScreenArea = uvImageProjection.getImageOnScreenArea();
                if (uvImageOnScreenArea.contains(mOnScreenPoint.x, mOnScreenPoint.y)) {
                    uvImageProjection.toImageCoordinates(mOnScreenPoint, mUVImagePoint);
                    setUVTArr(uvImage);
                } else {
                    generate(uvImageProjection, uvImage, onScreenToGLCoordinatesProjection);
                }
            }
        }

        /**
         * Zeroes every field so a pooled instance carries nothing over; it is reached through the
         * pool delegate.
         */
        private synchronized void restoreInitialState() {
            mOnScreenPoint.x = 0f;
            mOnScreenPoint.y = 0f;
            mGLPoint.x = 0f;
            mGLPoint.y = 0f;
            mUVImagePoint.x = 0f;
            mUVImagePoint.y = 0f;
            mUVTArr[0] = 0f;
            mUVTArr[1] = 0f;
            mUVTArr[2] = 0f;
            mTimeToLive = 0;
            mLastUpdateTime = 0;
        }

        /**
         * Writes the same 5 floats (x, y, u, v, t) for each of the 4 vertices, 20 floats per
         * particle, advancing the buffer. The caller must rewind the buffer before writing the
         * first particle.
         */
        private synchronized void writeToBuffer(FloatBuffer buffer) {
                for (int i = 0; i < VERTICES_PER_PARTICLE; ++i) {
                    buffer.put(mGLPoint.x).put(mGLPoint.y)
                            .put(mUVTArr);
                }
        }

        /**
         * Samples the pixel under the particle, truncating its coordinates to ints; for getPixel,
         * the point must lie inside the bitmap.
         */
        private synchronized void setUVTArr(Bitmap uvImage) {
            // Image color consists of next components in following order: Alpha, Red, Green, Blue
            int uvImagePixel = uvImage.getPixel((int)mUVImagePoint.x, (int)mUVImagePoint.y);
            mUVTArr[0] = scaleSpeed(getUSpeed(uvImagePixel));
            mUVTArr[1] = scaleSpeed(getVSpeed(uvImagePixel));
            mUVTArr[2] = getTemperature(uvImagePixel);
        }

        /**
         * Blue minus 100 plus 40, then times 1.5: blue 60 gives 0, blue 100 gives 60 and blue 0
         * gives −90.
         */
        private static float getTemperature(int uvImagePixel) {
            return (Color.blue(uvImagePixel) - TEMPERATURE_SHIFT_VALUE - TEMPERATURE_MIN) * TEMPERATURE_UNPACK_FACTOR;
        }

        /**
         * Red centred on 128 and doubled: red 200 gives 144, red 128 gives 0 and red 0 gives −256.
         */
        private static float getUSpeed(int uvImagePixel) {
            return (Color.red(uvImagePixel) - UV_SHIFT_VALUE) * UNPACK_VALUE;
        }

        private static float getVSpeed(int uvImagePixel) {
            return (Color.green(uvImagePixel) - UV_SHIFT_VALUE) * UNPACK_VALUE;
        }

        /**
         * Multiplies by 0.21 × 0.9 = 0.189, so 144 becomes about 27.2. move then adds 0.42 of
         * that, about 11.4 GL units per frame.
         */
        private static float scaleSpeed(float speedValue) {
            return speedValue * SPEED_SCALE_FACTOR * VELOCITY_FACTOR;
        }

        /**
         * Writes particlesCount identical quads centred on the origin with corners at ±radius,
         * each vertex followed by its texture coordinate. Index triples 0,1,2 and 0,2,3 are
         * shifted by 4 per particle, so particle 1 gets 4,5,6,4,6,7. The quads can all be
         * identical because each particle's placement comes from its per-vertex position
         * attribute.
         */
        private static void fillGeometry(int particlesCount, ByteBuffer particlesGeometry, ByteBuffer particlesGeometryDrawingSequence) {
            for (int i = 0; i < particlesCount; ++i) {
                particlesGeometry
                        // 1 vertex.
                        .putFloat(-PARTICLE_RADIUS_PX)
                        .putFloat(PARTICLE_RADIUS_PX)
                        .putFloat(0f).putFloat(0f)
                    // 2 vertex.
                        .putFloat(-PARTICLE_RADIUS_PX)
                        .putFloat(-PARTICLE_RADIUS_PX)
                        .putFloat(0f).putFloat(1f)
                    // 3 vertex.
                        .putFloat(PARTICLE_RADIUS_PX)
                        .putFloat(-PARTICLE_RADIUS_PX)
                        .putFloat(1f).putFloat(1f)
                    // 4 vertex.
                        .putFloat(PARTICLE_RADIUS_PX)
                        .putFloat(PARTICLE_RADIUS_PX)
                        .putFloat(1f).putFloat(0f)
                ;
                int particleOffset = i * VERTICES_PER_PARTICLE;
                particlesGeometryDrawingSequence
                        // Triangle 1
                        .putShort((short)(particleOffset + 0))
                        .putShort((short)(particleOffset + 1))
                        .putShort((short)(particleOffset + 2))
                        // Triangle 2
                        .putShort((short)(particleOffset + 0))
                        .putShort((short)(particleOffset + 2))
                        .putShort((short)(particleOffset + 3))
                ;
            }
        }
    }

    /**
     * Tells the pool how to create a particle and how to reset one that is returned, and gives the
     * pool its name.
     */
    private static class WindParticleInstancesPoolDelegateImpl implements InstancesPoolDelegate<WindParticle> {
        private static final String POOL_NAME = "WindParticleInstancesPool";

        @Override
        public WindParticle createInstance() {
            return new WindParticle();
        }

        @Override
        public void restoreInstanceInitialState(WindParticle instance) {
            instance.restoreInitialState();
        }

        @Override
        public String getInstancesPoolName() {
            return POOL_NAME;
        }
    }

    private void readDebugShadersSrcIfNecessary(Resources res) {
    }

    private void initDebugProgramsIfNecessary() {
    }

    private void drawDebugDataIfNecessary() {
    }
}
