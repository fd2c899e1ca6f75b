/*
 * Computes each region's distance once into a map, then sorts a copy of the list by those
 * distances. It returns the first limit entries as a fresh list, and the input list is not
 * reordered.
 */
package com.garrotor.advert.geofence;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders regions by the distance from a location to their centres, nearest first.
 */
class RegionSorter {

    private List<GeofenceRegion> regions;
    private Location location;

    public RegionSorter(List<GeofenceRegion> regions, Location location) {
        this.regions = regions;
        this.location = location;
    }

    /**
     * @return at most limit regions, nearest first
     */
    public List<GeofenceRegion> sort(int limit) {
        final Map<GeofenceRegion, Float> distances = new HashMap<GeofenceRegion, Float>();
        float[] result = new float[1];
        for (GeofenceRegion region : regions) {
            // result[0] holds the distance in metres.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), region.getLatitude(), region.getLongitude(), result);
            distances.put(region, result[0]);
        }
        List<GeofenceRegion> sorted = new ArrayList<GeofenceRegion>(regions);
        Collections.sort(sorted, new Comparator<GeofenceRegion>() {
            @Override
            public int compare(GeofenceRegion a, GeofenceRegion b) {
                // Equal regions share one map entry; equal coordinates give equal distances, so
                // their order is unaffected. The sort is stable, so ties keep their input order.
                return Float.compare(distances.get(a), distances.get(b));
            }
        });
        // limit must not be negative; a limit above the size returns every region.
        return new ArrayList<GeofenceRegion>(sorted.subList(0, Math.min(limit, sorted.size())));
    }
}
