/*
 * Binder given only to debug-mode clients: it reads the monitored and unmonitored region lists
 * from GeofenceRegionStore and forwards update and postEventsToServer to the bound service.
 */
package com.garrotor.advert.geofence;

import android.os.Binder;

import java.util.List;

public class GeofenceBackgroundServiceBinder extends Binder {

    private GeofenceBackgroundService service;

    public GeofenceBackgroundServiceBinder(GeofenceBackgroundService service) {
        this.service = service;
    }

    /**
     * Reads the region store, not the service's in-memory cache of registered regions.
     */
    public List<GeofenceRegion> getMonitoredRegions() {
        return GeofenceRegionStore.getInstance(service.getApplicationContext()).getMonitoredRegions();
    }

    public List<GeofenceRegion> getInactiveRegions() {
        return GeofenceRegionStore.getInstance(service.getApplicationContext()).getUnmonitoredRegions();
    }

    public void update() {
        service.update();
    }

    public void postEventsToServer() {
        service.postEventsToServer();
    }
}
