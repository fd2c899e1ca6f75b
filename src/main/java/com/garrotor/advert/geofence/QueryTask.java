/*
 * Sends one location request with itself as the listener. It then turns the answer's two arrays
 * into GeofenceRegion and GeofenceBeacon objects in one mixed list, with regions first. The list
 * is written to GeofenceRegionStore before the callback hears of it. A parse or database failure,
 * or a failed request, goes to onQueryFailed instead.
 */
package com.garrotor.advert.geofence;

import android.content.Context;
import android.database.SQLException;
import android.location.Location;

import com.garrotor.advert.internal.HttpRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the location to the server, which answers the regions and beacons around it
 * ({"regions":[...],"beacons":[...]}, each with the database's column names); they replace the stored
 * ones and the callback is told on the main thread.
 */
class QueryTask implements HttpRequestTask.Listener {

    private Context context;
    private Location location;
    private QueryCallback callback;

    public QueryTask(Context context, Location location, QueryCallback callback) {
        this.context = context;
        this.location = location;
        this.callback = callback;
    }

    public void execute() {
        GeofenceLocationGetRequest request = new GeofenceLocationGetRequest();
        request.setListener(this);
        request.sendLocationRequest(context, location);
    }

    @Override
    public void onRequestSucceeded(String body) {
        List<Object> regions = new ArrayList<Object>();
        try {
            JSONObject answer = new JSONObject(body);
            JSONArray items = answer.optJSONArray("regions");
            // A missing array is skipped by the null test in the loop condition. An answer with
            // neither array passes an empty list to the store.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // id, coordinates and radius are required and throw JSONException if absent. A
                // missing name becomes the empty string, and a missing priority or ttl becomes 0.
                // For example, {"id":"a","latitude":1,"longitude":2,"radius":50} gives a, "", 1.0,
                // 2.0, 50f, 0, 0.
                regions.add(new GeofenceRegion(item.getString(GeofenceRegion.ID_COLUMN), item.optString(GeofenceRegion.NAME_COLUMN),
                        item.getDouble(GeofenceRegion.LATITUDE_COLUMN), item.getDouble(GeofenceRegion.LONGITUDE_COLUMN),
                        (float) item.getDouble(GeofenceRegion.RADIUS_COLUMN), item.optInt(GeofenceRegion.PRIORITY_COLUMN), item.optInt(GeofenceRegion.TTL_COLUMN)));
            }
            items = answer.optJSONArray("beacons");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                regions.add(new GeofenceBeacon(item.getString(GeofenceRegion.ID_COLUMN), item.optString(GeofenceRegion.NAME_COLUMN),
                        item.getString(GeofenceBeacon.GUID_COLUMN), item.getInt(GeofenceBeacon.MAJOR_COLUMN), item.getInt(GeofenceBeacon.MINOR_COLUMN),
                        item.getDouble(GeofenceRegion.LATITUDE_COLUMN), item.getDouble(GeofenceRegion.LONGITUDE_COLUMN),
                        (float) item.getDouble(GeofenceRegion.RADIUS_COLUMN), item.optInt(GeofenceRegion.PRIORITY_COLUMN), item.optInt(GeofenceRegion.TTL_COLUMN)));
            }
            // Reached only after every item has parsed, so one bad item leaves the stored regions
            // as they were.
            GeofenceRegionStore.getInstance(context).replaceRegionsAndBeacons(regions);
        } catch (JSONException e) {
            callback.onQueryFailed(e);
            return;
        } catch (SQLException e) {
            callback.onQueryFailed(e);
            return;
        }
        // Outside the try, so an exception thrown by the callback itself is not reported as a
        // query failure.
        callback.onQueryResult(regions);
    }

    @Override
    public void onRequestFailed(Exception error) {
        callback.onQueryFailed(error);
    }
}
