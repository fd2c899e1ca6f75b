/*
 * Fetches the items of each geo-data overlay the current settings mode shows, and turns map taps
 * near those items into callouts. onStart registers the tap listener and starts loading.
 * invalidate cancels running feed tasks and starts one OverlayLoadTask per shown overlay, and each
 * task's onPostExecute stores the items in mItems under the overlay id. A tap collects hit items
 * of the first callout type found; a CalloutLoadTask then fetches that type's extra data, and
 * showCallout builds and places the view. mCallout and mCalloutCancelable describe the open
 * callout until dismissCallout or onStop removes it.
 */
package com.belronor.android.framework.map;

import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.overlay.dataprovider.AbstractTeSerraGeoObjectsParser;
import com.belronor.android.framework.map.overlay.dataprovider.GeoObjectsParserFactory;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.WSIMapGeoCalloutContentView;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The geo overlays of a {@link WSIMap}: loads each shown overlay's feed from
 * serviceUrl + serviceId + "/GeoOverlays/{id}?category={category}" through its type's parser and
 * keeps the items; a tap near items of one type loads their callout's data with the type's loader,
 * builds the callout with its provider and offers it to the delegate, else shows it on the map.
 */
class WSIMapGeoOverlaysLoader implements GoogleMap.OnMapClickListener {
    private static final String TAG = WSIMapGeoOverlaysLoader.class.getSimpleName();
    /**
     * Tap tolerance in density-independent pixels, converted to screen pixels on each tap.
     */
    private static final int TAP_RADIUS_DP = 24;

    private final WSIMap mWSIMap;
    private final GoogleMap mMap;
    private final WSIMapSettingsManager mSettingsManager;
    /**
     * Maps an overlay id to its last loaded items, and its insertion order decides which overlay's
     * items a tap checks first. An entry is replaced only on a successful load and removed only
     * when the overlay is hidden, so a failed reload keeps the old items.
     */
    private final Map<String, List<GeoOverlayItem>> mItems = new LinkedHashMap<String, List<GeoOverlayItem>>();
    /**
     * Feed tasks still running, so invalidate and onStop can cancel them; each task removes itself
     * when it finishes.
     */
    private final Set<OverlayLoadTask> mLoadTasks = new HashSet<OverlayLoadTask>();
    private WSIMapView mMapView;
    private CalloutLoadTask mCalloutLoadTask;
    private View mCallout;
    /**
     * Copied from the provider of the open callout; when false, map taps are ignored until the
     * callout is dismissed some other way.
     */
    private boolean mCalloutCancelable;

    WSIMapGeoOverlaysLoader(WSIMap wsiMap, GoogleMap map, WSIMapSettingsManager settingsManager) {
        mWSIMap = wsiMap;
        mMap = map;
        mSettingsManager = settingsManager;
    }

    void setMapView(WSIMapView mapView) {
        mMapView = mapView;
    }

    void onStart() {
        mMap.setOnMapClickListener(this);
        // Loads every shown overlay as soon as the map starts.
        invalidate();
    }

    void onStop() {
        mMap.setOnMapClickListener(null);
        for (OverlayLoadTask task : mLoadTasks) {
            // cancel(false) lets a running load finish, but AsyncTask then calls onCancelled
            // instead of onPostExecute, so no items are stored and the delegate gets no call.
            task.cancel(false);
        }
        mLoadTasks.clear();
        dismissCallout();
    }

    /**
     * Loads each shown overlay again and drops the items of those hidden.
     */
    void invalidate() {
        for (OverlayLoadTask task : mLoadTasks) {
            task.cancel(false);
        }
        mLoadTasks.clear();
        // Overlays come from the settings of the map's current mode, while the service address
        // comes from settings shared by all modes.
        WSIMapGeoDataOverlaySettings settings = mSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class,
                mWSIMap.getSettingsMode());
        WSIMapServicesSettings services = mSettingsManager.getSettings(WSIMapServicesSettings.class);
        for (String id : settings.getGeoOverlays().getAllGeoOverlayIdentifiers()) {
            GeoOverlay overlay = settings.getGeoOverlays().getGeoOverlay(id);
            String category = settings.getEnabledGeoOverlayCategory(overlay);
            // Hidden overlays, and those with no feed type, lose their items at once; shown ones
            // keep their old items until a new load succeeds.
            if (category == null || overlay.getType() == null) {
                mItems.remove(id);
                continue;
            }
            OverlayLoadTask task = new OverlayLoadTask(overlay, category);
            mLoadTasks.add(task);
            // Each task runs on the shared thread pool, so several overlays load in parallel.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    services.getServicesUrl() + services.getServiceId() + "/GeoOverlays/" + id + "?category=" + category);
        }
    }

    /**
     * Closes the callout shown, if any, and tells the delegate.
     */
    void dismissCallout() {
        // A callout whose data is still loading is cancelled so that it does not appear after the
        // dismissal.
        if (mCalloutLoadTask != null) {
            mCalloutLoadTask.cancel(false);
            mCalloutLoadTask = null;
        }
        if (mCallout == null) {
            return;
        }
        if (mCallout.getParent() != null) {
            ((ViewGroup) mCallout.getParent()).removeView(mCallout);
        }
        mCallout = null;
        if (mWSIMap.getDelegate() != null) {
            mWSIMap.getDelegate().onDismissGeoCalloutView();
        }
    }

    /**
     * Closes a cancelable callout, then opens the callout of the items of one type near the tap.
     */
    @Override
    public void onMapClick(LatLng point) {
        // While a non-cancelable callout is open, the tap does nothing and opens no new callout
        // either.
        if (mCallout != null) {
            if (!mCalloutCancelable) {
                return;
            }
            dismissCallout();
        }
        Projection projection = mMap.getProjection();
        Point tap = projection.toScreenLocation(point);
        // Hit testing works in screen pixels: the tap's LatLng is projected to a Point and the
        // radius is converted from dp.
        int radius = UnitsConvertor.convertDipToPx(TAP_RADIUS_DP);
        GeoDataType type = null;
        List<GeoOverlayItem> tapped = new ArrayList<GeoOverlayItem>();
        for (List<GeoOverlayItem> items : mItems.values()) {
            for (GeoOverlayItem item : items) {
                GeoDataType itemType = item.getGeoObject().getGeoDataType();
                // The first hit item whose type has a callout fixes the type, and later items
                // count only if they are of that same type, so items of different types never
                // share one callout.
                if (itemType.hasCallout() && (type == null || type == itemType) && item.isHit(projection, tap, radius)) {
                    type = itemType;
                    tapped.add(item);
                }
            }
        }
        if (type != null) {
            // A newer tap supersedes a callout that is still loading for an earlier tap.
            if (mCalloutLoadTask != null) {
                mCalloutLoadTask.cancel(false);
            }
            mCalloutLoadTask = new CalloutLoadTask(type, tapped);
            mCalloutLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showCallout(GeoDataType type, List<GeoOverlayItem> items, Object data) {
        WSIMapViewDelegate delegate = mWSIMap.getDelegate();
        // The provider chosen depends on whether a delegate is set.
        WSIMapGeoCalloutContentViewProvider provider = type.getCalloutContentViewProvider(delegate != null);
        WSIMapGeoCalloutContentView content = provider.getGeoCalloutContentView(mMapView.getContext(), mSettingsManager,
                items, data, null, mWSIMap);
        // A provider returns null when there is nothing to show; the callout state is then left
        // unchanged.
        if (content == null) {
            return;
        }
        mCalloutCancelable = provider.isCalloutCancelable();
        mCallout = content;
        // If the delegate takes the content and returns true, mCallout stays the content itself.
        // Otherwise the map view shows it, and mCallout becomes the view it returns, which
        // dismissCallout later removes.
        if (delegate == null || !delegate.onShowGeoCalloutView(content, type)) {
            mCallout = mMapView.showGeoCallout(content, provider.isViewHolderRequired());
        }
    }

    /**
     * Loads one overlay's feed into items; null on failure.
     */
    private class OverlayLoadTask extends AsyncTask<String, Void, List<GeoOverlayItem>> {
        private final GeoOverlay mOverlay;
        private final String mCategory;

        OverlayLoadTask(GeoOverlay overlay, String category) {
            mOverlay = overlay;
            mCategory = category;
        }

        @Override
        protected List<GeoOverlayItem> doInBackground(String... url) {
            AbstractTeSerraGeoObjectsParser parser = GeoObjectsParserFactory.createParser(mOverlay.getId(), mCategory,
                    mOverlay.getType(), mOverlay.getType() == GeoDataType.LIGHTNING, null);
            try {
                ServerConnectivityUtils.loadAndParseXml(url[0], parser.getContentHandler(), false);
                List<GeoOverlayItem> items = new ArrayList<GeoOverlayItem>();
                for (GeoObject geoObject : parser.getParsedGeoObjects()) {
                    items.add(GeoOverlayItem.create(geoObject));
                }
                return items;
            } catch (ConnectionException | XmlParseException | RuntimeException e) {
                if (MapConfigInfo.DEBUG) {
                    Log.w(TAG, "geo overlay " + url[0] + " cannot be loaded", e);
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<GeoOverlayItem> items) {
            // Runs on the main thread; the task removes itself first so mLoadTasks holds only
            // tasks still pending.
            mLoadTasks.remove(this);
            if (items != null) {
                mItems.put(mOverlay.getId(), items);
            }
            WSIMapViewDelegate delegate = mWSIMap.getDelegate();
            // Success stores the items and reports an update; a null result keeps any earlier
            // items and reports a failure.
            if (delegate != null && items != null) {
                delegate.onGeoOverlayUpdated(new WSIMapGeoOverlay(mOverlay));
            } else if (delegate != null) {
                delegate.onGeoOverlayUpdateFailed(new WSIMapGeoOverlay(mOverlay));
            }
        }
    }

    /**
     * Loads the data of a callout with its type's loader; the callout shows without it when it
     * can't be had.
     */
    private class CalloutLoadTask extends AsyncTask<Void, Void, Object> {
        private final GeoDataType mType;
        private final List<GeoOverlayItem> mTapped;

        CalloutLoadTask(GeoDataType type, List<GeoOverlayItem> tapped) {
            mType = type;
            mTapped = tapped;
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Types without a loader show their callout with null data.
                return mType.getCalloutContentDataLoader() == null ? null
                        : mType.getCalloutContentDataLoader().loadData(mSettingsManager, mTapped);
            } catch (ConnectionException | XmlParseException e) {
                if (MapConfigInfo.DEBUG) {
                    Log.w(TAG, "callout data of " + mType + " cannot be loaded", e);
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            // Clearing the field first marks no callout load as pending before showCallout sets
            // mCallout.
            mCalloutLoadTask = null;
            showCallout(mType, mTapped, data);
        }
    }
}
