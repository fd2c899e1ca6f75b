/*
 * Drives raster frame playback and the GL overlay from lifecycle calls and settings changes.
 * onStart subscribes to the current mode's raster settings and calls invalidateRasterLayer. That
 * call stops any running load and loop, keeps or replaces the GL overlay, and starts a
 * FramesLoadTask. The task's result arrives through onPostExecute in onFramesLoaded, which applies
 * the data display mode. That either posts mNextFrame on mHandler, where it reposts itself every
 * FRAME_DURATION_MS, or shows a single frame. onPause removes the loop and onResume posts it
 * again. onStop undoes what onStart set up.
 */
package com.belronor.android.framework.map;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.overlay.AbstractWSIMapOverlay;
import com.belronor.android.framework.map.overlay.WSIMapCameraPosition;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.WSIMapOverlaysFactory;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.WSIMapSettingsMode;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.opengl.GLView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * The map: the base map's camera and markers, and the current raster layer of its settings mode.
 * While started it loads the layer's frame times from the map services, plays them in a loop or
 * shows the latest one (the first of a forecast), and tells the delegate each frame shown, each
 * mode change and each failure. A layer drawn on the GL view over the map (wind particles) gets its
 * overlay while started, fed with the camera and the map view's size. Its geo overlays are loaded
 * and tapped through a {@link WSIMapGeoOverlaysLoader}.
 */
public class WSIMap implements OnRasterLayerSettingsChangedListener, WSIMapController {
    private static final String TAG = WSIMap.class.getSimpleName();
    /**
     * The delay between looped frames, which is also the wait before the first tick after a
     * resume; a loop of 10 frames takes 5 seconds per round.
     */
    static final long FRAME_DURATION_MS = 500;

    private final GoogleMap mMap;
    private final WSIMapSettingsManager mSettingsManager;
    /**
     * Bound to the main looper, so mNextFrame runs on the UI thread and the removeCallbacks calls
     * here match the posts made here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Chooses which mode's settings getRasterLayerSettings reads; while started, change it only
     * through setSettingsMode.
     */
    private int mSettingsMode = WSIMapSettingsMode.MODE_MAP;
    private WSIMapViewDelegate mDelegate;
    private boolean mStarted;
    private boolean mOverlaysVisible = true;
    private FramesLoadTask mFramesLoadTask;
    /**
     * Frame times in epoch milliseconds from the last successful load. onFramesLoaded replaces the
     * list whole, and it is empty when no layer is shown.
     */
    private List<Long> mFrames = new ArrayList<Long>();
    /**
     * Index of the frame shown last; it is also 0 while the list is empty.
     */
    private int mFrame;
    /**
     * Together with mLoadedTimeDisplayMode, this records what the latest load was started for.
     * onRasterLayerSettingsChanged compares against them to skip reloads when nothing has changed.
     */
    private Layer mLoadedLayer;
    private LayerTimeDisplayMode mLoadedTimeDisplayMode;
    /**
     * The data mode last applied, compared in onRasterLayerSettingsChanged to skip a replay that
     * would change nothing.
     */
    private LayerDataDisplayMode mAppliedDataDisplayMode;
    private final WSIMapGeoOverlaysLoader mGeoOverlays;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0 after the last frame; with 4 frames, frame 3 is followed by frame 0. It
            // is posted only after isLooping has seen a non-empty list, and every list replacement
            // removes it first.
            showFrame((mFrame + 1) % mFrames.size());
            // Reposts itself, so the loop runs until something calls removeCallbacks.
            mHandler.postDelayed(this, FRAME_DURATION_MS);
        }
    };

    WSIMap(GoogleMap map, WSIMapSettingsManager settingsManager) {
        mMap = map;
        mSettingsManager = settingsManager;
        // The map gets this internal listener, and an outside listener set through
        // setOnCameraChangeListener is chained after the GL overlay.
        mMap.setOnCameraChangeListener(mGlOverlaysCameraChangeListener);
        mGeoOverlays = new WSIMapGeoOverlaysLoader(this, map, settingsManager);
    }

    void setSettingsMode(int settingsMode) {
        // Restarts under the new mode only when started and the mode really changes. The settings
        // listener is therefore removed from the old mode's settings and added to the new mode's.
        if (mStarted && settingsMode != mSettingsMode) {
            onStop();
            mSettingsMode = settingsMode;
            onStart();
        }
        // When not started, this only records the mode for the next onStart.
        mSettingsMode = settingsMode;
    }

    void setDelegate(WSIMapViewDelegate delegate) {
        mDelegate = delegate;
    }

    void onStart() {
        mStarted = true;
        // Registered on the current mode's settings, so onStop must run under the same mode to
        // remove it.
        getRasterLayerSettings().addOnRasterLayerSettingsChangedListener(this);
        invalidateRasterLayer();
        mGeoOverlays.onStart();
    }

    /**
     * Goes on with the loop where it paused.
     */
    void onResume() {
        // Cleared first so that repeated onResume calls never stack two loops.
        mHandler.removeCallbacks(mNextFrame);
        // The mStarted check keeps a stopped map from looping again after a resume.
        if (mStarted && isLooping()) {
            mHandler.postDelayed(mNextFrame, FRAME_DURATION_MS);
        }
        resumeGlOverlays();
    }

    void onPause() {
        mHandler.removeCallbacks(mNextFrame);
        pauseGlOverlays();
    }

    void onStop() {
        // Cleared before invalidateGlOverlays, which then works with no layer and ends the current
        // GL overlay.
        mStarted = false;
        getRasterLayerSettings().removeOnRasterLayerSettingsChangedListener(this);
        // A cancelled AsyncTask does not run onPostExecute, so a load that finishes later is not
        // applied.
        cancelFramesLoad();
        mHandler.removeCallbacks(mNextFrame);
        invalidateGlOverlays();
        mGeoOverlays.onStop();
    }

    // The base map

    public void setMapPadding(int left, int top, int right, int bottom) {
        mMap.setPadding(left, top, right, bottom);
    }

    public Projection getProjection() {
        return mMap.getProjection();
    }

    public CameraPosition getCameraPosition() {
        return mMap.getCameraPosition();
    }

    public float getMinZoomLevel() {
        return mMap.getMinZoomLevel();
    }

    public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        mMap.animateCamera(update, durationMs, callback);
    }

    public void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void snapshot(GoogleMap.SnapshotReadyCallback callback, Bitmap bitmap) {
        mMap.snapshot(callback, bitmap);
    }

    public Marker addMarker(MarkerOptions options) {
        return mMap.addMarker(options);
    }

    public void setOnMarkerDragListener(GoogleMap.OnMarkerDragListener listener) {
        mMap.setOnMarkerDragListener(listener);
    }

    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
        mMap.setInfoWindowAdapter(adapter);
    }

    /**
     * Maps the GoogleMap type code back to the enum; a code that matches no constant falls back to
     * NORMAL.
     */
    public WSIMapType getMapType() {
        for (WSIMapType type : WSIMapType.values()) {
            if (type.mGoogleMapType == mMap.getMapType()) {
                return type;
            }
        }
        return WSIMapType.NORMAL;
    }

    public void setMapType(WSIMapType type) {
        mMap.setMapType(type.mGoogleMapType);
    }

    /**
     * Shows or hides the weather over the base map; hidden, the raster layer is neither loaded nor
     * played.
     */
    public void setMapOverlaysVisibility(boolean visible) {
        // Stored even while stopped, so the next onStart uses it.
        mOverlaysVisible = visible;
        if (mStarted) {
            invalidateRasterLayer();
        }
    }

    // The raster layer

    /**
     * Shows one frame of the current layer.
     */
    public void setActiveRasterLayerTilesFrame(int frame) {
        // Out-of-range indexes, and any index while no frames are loaded, are ignored. The loop is
        // not stopped, so while looping the next tick moves on from the chosen frame.
        if (frame >= 0 && frame < mFrames.size()) {
            showFrame(frame);
        }
    }

    /**
     * Loads the current layer's frames again.
     */
    public void invalidateRasterLayer() {
        // The GL overlay is settled first: it is kept when the layer is the same and replaced
        // otherwise.
        invalidateGlOverlays();
        cancelFramesLoad();
        // The old load and loop stop before the new load starts, so an older result cannot
        // overwrite the new frames.
        mHandler.removeCallbacks(mNextFrame);
        Layer layer = getRasterLayerSettings().getCurrentLayer();
        // Recorded at the start of the load, so a repeated change to the same layer during loading
        // does not start a second load.
        mLoadedLayer = layer;
        mLoadedTimeDisplayMode = getRasterLayerSettings().getCurrentLayerTimeDisplayMode();
        // Hidden overlays, no layer or the NONE layer skip the request and go straight to an empty
        // list. The delegate still hears of frame 0 of 0 and of the data mode.
        if (!mOverlaysVisible || layer == null || "NONE".equals(layer.getLayerDefinition().getId())) {
            onFramesLoaded(new ArrayList<Long>());
            return;
        }
        WSIMapServicesSettings services = mSettingsManager.getSettings(WSIMapServicesSettings.class);
        // Produces a URL such as the services URL, then the service id, then /RasterLayers/ plus
        // the layer id plus /Frames?time=past. Locale.US keeps the lowercase name in plain ASCII
        // whatever the device's locale.
        String url = services.getServicesUrl() + services.getServiceId() + "/RasterLayers/"
                + layer.getLayerDefinition().getId() + "/Frames?time="
                + getRasterLayerSettings().getCurrentLayerTimeDisplayMode().name().toLowerCase(Locale.US);
        mFramesLoadTask = new FramesLoadTask();
        // Uses the thread pool, so this load runs beside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        mFramesLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Loads the shown geo overlays again.
     */
    public void invalidateGeoOverlays() {
        mGeoOverlays.invalidate();
    }

    /**
     * Closes the geo callout shown on the map.
     */
    @Override
    public void dismissMapGeoCallout(boolean animated) {
        mGeoOverlays.dismissCallout();
    }

    void setGeoCalloutMapView(WSIMapView mapView) {
        mGeoOverlays.setMapView(mapView);
    }

    WSIMapViewDelegate getDelegate() {
        return mDelegate;
    }

    int getSettingsMode() {
        return mSettingsMode;
    }

    /**
     * Reloads or replays the layer only when what it shows changed.
     */
    @Override
    public void onRasterLayerSettingsChanged(RasterLayerSettings changedSettings) {
        WSIMapRasterLayerOverlaySettings settings = getRasterLayerSettings();
        switch (changedSettings) {
            case DATA_DISPLAY_MODE:
                // A data mode change only replays the loaded frames, so no reload is needed.
                if (settings.getCurrentLayerDataDisplayMode() != mAppliedDataDisplayMode) {
                    applyDataDisplayMode();
                }
                break;
            case TIME_DISPLAY_MODE:
                // A new time mode means a different set of frames. The delegate hears of the mode
                // first, mapped by constant name, and then the layer reloads. A name with no
                // matching constant makes valueOf throw IllegalArgumentException.
                if (settings.getCurrentLayerTimeDisplayMode() != mLoadedTimeDisplayMode) {
                    if (mDelegate != null) {
                        mDelegate.onActiveRasterLayerTimeDisplayModeChanged(
                                WSIMapRasterLayerTimeDisplayMode.valueOf(settings.getCurrentLayerTimeDisplayMode().name()));
                    }
                    invalidateRasterLayer();
                }
                break;
            default:
                // Any other kind of change reloads only when the current layer differs from the
                // one last loaded.
                if (!settings.getCurrentLayer().equals(mLoadedLayer)) {
                    invalidateRasterLayer();
                }
        }
    }

    // GL overlays

    private GLView mGlView;
    private AbstractWSIMapOverlay mGlOverlay;
    private Layer mGlOverlayLayer;
    private int mMapViewWidth;
    private int mMapViewHeight;
    private GoogleMap.OnCameraChangeListener mOnCameraChangeListener;

    /**
     * Tells the GL overlay of each camera move, then the listener set on the map.
     */
    private final GoogleMap.OnCameraChangeListener mGlOverlaysCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition position) {
            // The GL overlay receives the camera with its visible bounds before the outside
            // listener runs.
            if (mGlOverlay != null) {
                mGlOverlay.onCameraChanged(getWSIMapCameraPosition());
            }
            if (mOnCameraChangeListener != null) {
                mOnCameraChangeListener.onCameraChange(position);
            }
        }
    };

    void setGlView(GLView glView) {
        mGlView = glView;
    }

    @Override
    public GLView getGlView() {
        return mGlView;
    }

    /**
     * The map view's size changed, and with it the region it shows.
     */
    void onMapViewSizeChanged(int width, int height) {
        // Kept so that a GL overlay created later starts with the current size.
        mMapViewWidth = width;
        mMapViewHeight = height;
        if (mGlOverlay != null) {
            mGlOverlay.onWSIMapViewSizeChanged(width, height);
            // A new size changes the visible bounds, so the camera is sent again as well.
            mGlOverlay.onCameraChanged(getWSIMapCameraPosition());
        }
    }

    /**
     * Creates the overlay of the current layer while started with overlays shown, and ends the one
     * of a layer no longer shown.
     */
    private void invalidateGlOverlays() {
        // Null when stopped or when overlays are hidden, which makes the code below end any
        // existing overlay.
        Layer layer = mStarted && mOverlaysVisible ? getRasterLayerSettings().getCurrentLayer() : null;
        // With the same layer and a live overlay there is nothing to do, so reloading that layer's
        // frames keeps its overlay.
        if (mGlOverlay != null && layer != null && layer.equals(mGlOverlayLayer)) {
            return;
        }
        if (mGlOverlay != null) {
            mGlOverlay.onDestroy();
            mGlOverlay = null;
            mGlOverlayLayer = null;
        }
        if (mGlView != null) {
            // No overlay is made without a GL view, and a null result from the factory leaves
            // none.
            mGlOverlay = WSIMapOverlaysFactory.createRasterLayerOverlay(mGlView.getContext(), mSettingsManager, layer);
        }
        if (mGlOverlay != null) {
            mGlOverlayLayer = layer;
            mGlOverlay.onCreate(this);
            // A new overlay gets the last known size and camera at once; otherwise it would wait
            // for the next size or camera change.
            mGlOverlay.onWSIMapViewSizeChanged(mMapViewWidth, mMapViewHeight);
            mGlOverlay.onCameraChanged(getWSIMapCameraPosition());
        }
    }

    private void resumeGlOverlays() {
        if (mGlOverlay != null) {
            mGlOverlay.onResume();
        }
    }

    private void pauseGlOverlays() {
        if (mGlOverlay != null) {
            mGlOverlay.onPause();
        }
    }

    private WSIMapCameraPosition getWSIMapCameraPosition() {
        // The camera and the latLngBounds of its visible region, read fresh from the map on each
        // call.
        return new WSIMapCameraPosition(mMap.getCameraPosition(), mMap.getProjection().getVisibleRegion().latLngBounds);
    }

    private WSIMapRasterLayerOverlaySettings getRasterLayerSettings() {
        // Looked up on each call with the current mode, so after setSettingsMode it returns the
        // new mode's settings.
        return mSettingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode);
    }

    private void onFramesLoaded(List<Long> frames) {
        mFrames = frames;
        applyDataDisplayMode();
    }

    /**
     * Loops from the first frame, or stands on the latest past frame or the first forecast one, and
     * tells the delegate the mode.
     */
    private void applyDataDisplayMode() {
        // Any loop is stopped before choosing, so switching from looping to a still frame leaves
        // no tick running.
        mHandler.removeCallbacks(mNextFrame);
        WSIMapRasterLayerOverlaySettings settings = getRasterLayerSettings();
        mAppliedDataDisplayMode = settings.getCurrentLayerDataDisplayMode();
        if (mFrames.isEmpty()) {
            showFrame(0);
        } else if (isLooping()) {
            showFrame(0);
            mHandler.postDelayed(mNextFrame, FRAME_DURATION_MS);
        } else {
            // A still frame is the last one of a PAST set and the first one otherwise; with 6 past
            // frames, index 5 is shown.
            showFrame(settings.getCurrentLayerTimeDisplayMode() == LayerTimeDisplayMode.PAST ? mFrames.size() - 1 : 0);
        }
        if (mDelegate != null) {
            mDelegate.onActiveRasterLayerDataDisplayModeChanged(
                    WSIMapRasterLayerDataDisplayMode.valueOf(settings.getCurrentLayerDataDisplayMode().name()));
        }
    }

    private boolean isLooping() {
        WSIMapRasterLayerOverlaySettings settings = getRasterLayerSettings();
        // Loops only when frames are loaded, LOOPING is chosen and the current layer allows a
        // loop.
        return !mFrames.isEmpty() && settings.getCurrentLayerDataDisplayMode() == LayerDataDisplayMode.LOOPING
                && settings.getCurrentLayer().isShowLoop();
    }

    private void showFrame(int frame) {
        mFrame = frame;
        if (mDelegate != null) {
            mDelegate.onActiveRasterLayerTilesFrameChanged(frame, mFrames.size(),
                    mFrames.isEmpty() ? 0 : mFrames.get(frame));
        }
    }

    private void cancelFramesLoad() {
        if (mFramesLoadTask != null) {
            // cancel(false) does not interrupt a running download, but it keeps onPostExecute from
            // running. Clearing the field lets the next load start cleanly.
            mFramesLoadTask.cancel(false);
            mFramesLoadTask = null;
        }
    }

    /**
     * Fetches {@code <Frames><Frame time="ms"/>...</Frames>}; null on failure.
     */
    private class FramesLoadTask extends AsyncTask<String, Void, List<Long>> {
        @Override
        protected List<Long> doInBackground(String... url) {
            final List<Long> frames = new ArrayList<Long>();
            RootElement root = new RootElement("Frames");
            root.getChild("Frame").setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    // Frames keep the order they have in the XML. A missing or non-numeric time
                    // throws NumberFormatException, and the whole load fails.
                    frames.add(Long.parseLong(attributes.getValue("", "time")));
                }
            });
            try {
                ServerConnectivityUtils.loadAndParseXml(url[0], root.getContentHandler(), false);
                return frames;
            } catch (ConnectionException | XmlParseException | NumberFormatException e) {
                if (MapConfigInfo.DEBUG) {
                    Log.w(TAG, "frames of " + url[0] + " cannot be loaded", e);
                }
                // Null marks a failure, as opposed to an empty list, which is a successful answer
                // with no frames.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Long> frames) {
            // Runs on the main thread once the task has finished, so the task clears its own
            // reference.
            mFramesLoadTask = null;
            if (frames != null) {
                onFramesLoaded(frames);
            } else if (mDelegate != null) {
                mDelegate.onActiveRasterLayerTilesUpdateFailed();
            }
        }
    }
}
