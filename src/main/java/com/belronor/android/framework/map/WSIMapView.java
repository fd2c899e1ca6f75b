package com.belronor.android.framework.map;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.framework.utils.opengl.GLView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;

/**
 * The view of the map: the base map, its zoom buttons, and the {@link WSIMap} that runs on it. It
 * is handed from screen to screen; each says which settings mode it shows.
 */
public class WSIMapView extends FrameLayout {
    private final MapView mMapView;
    private final WSIMap mWSIMap;
    private final ZoomControls mZoomControls;
    private GLView mGlView;
    private int mCalloutDialogMarginLeft, mCalloutDialogMarginTop, mCalloutDialogMarginRight, mCalloutDialogMarginBottom;

    public WSIMapView(Context context, WSIMapSettingsManager settingsManager) {
        super(context);
        mMapView = new MapView(context);
        // Added first so it is drawn beneath the GL view added next, which draws the overlays over
        // it.
        addView(mMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWSIMap = new WSIMap(mMapView.getMap(), settingsManager);
        initGlView(context);
        mWSIMap.setGeoCalloutMapView(this);
        // Not added to this view; a screen places it through getZoomControls.
        mZoomControls = new ZoomControls(context);
        mZoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBy(1);
            }
        });
        mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBy(-1);
            }
        });
    }

    public WSIMap getWSIMap() {
        return mWSIMap;
    }

    /**
     * Shows the map in a settings mode.
     */
    public void setSettingsMode(int settingsMode) {
        mWSIMap.setSettingsMode(settingsMode);
    }

    public void setDelegate(WSIMapViewDelegate delegate) {
        mWSIMap.setDelegate(delegate);
    }

    /**
     * The zoom buttons, for the screen to place; taken out of the screen that had them before.
     */
    public View getZoomControls() {
        // A view can have only one parent. Adding it to the new screen while it is still attached
        // would throw IllegalStateException.
        if (mZoomControls.getParent() != null) {
            ((ViewGroup) mZoomControls.getParent()).removeView(mZoomControls);
        }
        return mZoomControls;
    }

    /**
     * The room a geo callout shown on the map leaves at each side.
     */
    public void setCalloutDialogMargins(int left, int top, int right, int bottom) {
        mCalloutDialogMarginLeft = left;
        mCalloutDialogMarginTop = top;
        mCalloutDialogMarginRight = right;
        mCalloutDialogMarginBottom = bottom;
    }

    /**
     * Shows a geo callout at the bottom of the map within the callout margins, framed in a callout
     * box when asked.
     *
     * @return the view added
     */
    View showGeoCallout(View content, boolean framed) {
        View callout = content;
        if (framed) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundColor(getResources().getColor(R.color.geo_callout_background));
            // 8 dp, e.g. 16 px on a density-2 screen.
            int padding = UnitsConvertor.convertDipToPx(8);
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(content);
            callout = frame;
        }
        // Added last, so it sits above the base map and the GL view. The margins are 0 until
        // setCalloutDialogMargins is called.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.setMargins(mCalloutDialogMarginLeft, mCalloutDialogMarginTop, mCalloutDialogMarginRight, mCalloutDialogMarginBottom);
        addView(callout, params);
        return callout;
    }

    public void onStart() {
        mWSIMap.onStart();
    }

    public void onResume() {
        mWSIMap.onResume();
        mGlView.onResume();
    }

    public void onPause() {
        mWSIMap.onPause();
        mGlView.onPause();
    }

    public void onStop() {
        mWSIMap.onStop();
    }

    /**
     * Lays the GL view, on which GL overlays draw, over the base map, and tells the map each change
     * of the base map's size.
     */
    private void initGlView(Context context) {
        mGlView = new GLView(context);
        addView(mGlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWSIMap.setGlView(mGlView);
        mMapView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only size changes are reported. A move that keeps the width and height, e.g.
                // 1080×1920 shifted down, causes no call.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    mWSIMap.onMapViewSizeChanged(right - left, bottom - top);
                }
            }
        });
    }

    private void zoomBy(float amount) {
        // Keeps the target and steps the zoom by whole levels, keeping the fraction: zooming in
        // from 5.4 gives 6.4.
        mWSIMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mWSIMap.getCameraPosition().target,
                mWSIMap.getCameraPosition().zoom + amount), 1, null);
    }
}
