/*
 * Keeps the platform's registered geofences in step with a list of regions while the service is
 * started, and keeps an in-memory cache of the regions it believes are registered. A start action
 * either purges all geofences (first launch) or re-registers the regions handed back by
 * RegionsLoadTask, and then runs the query task. After each query, one Timer is re-armed with
 * three tasks: a one-shot query, a periodic sort that diffs the fetched regions against the cache,
 * and a periodic event dispatch. Geofence changes report back through ResultCallback, which
 * updates the cache, syncs the monitored ids and sends START or END events. A stop action sets
 * finishing, cancels the timers and removes all geofences, and that removal's callback dispatches
 * pending events and stops the service.
 */
package com.garrotor.advert.geofence;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.garrotor.advert.internal.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GeofenceBackgroundService extends Service {

    /**
     * Actions are read from the start intent; a null intent, as delivered when the system restarts
     * a sticky service, is treated as ACTION_START.
     */
    static final String ACTION_START = "start";
    static final String ACTION_STOP  = "stop";

    private Timer timer;

    /**
     * Static, so isRunning answers for the process without a service reference; it is set by the
     * first start and cleared only in onDestroy, so it stays true while the service is finishing.
     */
    private static boolean running = false;
    /**
     * Once true, onStartCommand ignores every action and scheduleTasks does nothing, so no timer
     * is re-armed while the final removal is pending.
     */
    private boolean finishing = false;

    private GeofenceMonitor monitor;

    /**
     * Changed only in ResultCallback after a successful geofence request. Multi-step reads and
     * diffs lock on the list itself, so size() and get() or the two diff loops see one consistent
     * state.
     */
    private List<GeofenceRegion> monitoredRegions = Collections.synchronizedList(new ArrayList<GeofenceRegion>());

    /**
     * Fetched lists with at least this many regions go through GeofenceRegionsSortTask with this
     * value as its limit; shorter lists are applied as they are.
     */
    private static final short SORT_BATCH_SIZE = 100;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding only works when the bind intent carries the "debugmode" extra set to true;
        // otherwise null is returned and the client cannot bind.
        if (!intent.getBooleanExtra("debugmode", false)) {
            // allow binding only in the debug mode
            return null;
        }

        return new GeofenceBackgroundServiceBinder(this);
    }

    /**
     * Forced query from the binder; like the timer path, it cancels the timers and re-arms them
     * when the query finishes.
     */
    void update() {
        runQueryTask();
    }

    void postEventsToServer() {
        runDispatchTask();
    }

    /**
     * The array is filled under the list's lock, so a callback cannot shrink the list between
     * sizing the array and reading each id.
     */
    String[] getMonitoredIds() {
        synchronized (monitoredRegions) {
            String[] ids = new String[monitoredRegions.size()];
            for (int i = 0; i < monitoredRegions.size(); i++) {
                ids[i] = monitoredRegions.get(i).getId();
            }
            return ids;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.log("GeofenceBackgroundService - created");

        // The monitor stays connected for the service's lifetime because the query and sort tasks
        // ask it for the current location; onDestroy disconnects it.
        monitor = new GeofenceMonitor(getApplicationContext());
        monitor.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            intent = new Intent(ACTION_START);
        }

        if (finishing) {
            Logger.log("GeofenceBackgroundService - " + intent.getAction() + " action ignored - isRunning:" + running + ", isFinishing:" + finishing);
        } else {
            // A start only acts while the service is not already running, so repeated start
            // commands do not reload regions or re-arm anything.
            if (!running && ACTION_START.equals(intent.getAction())) {
                running = true;
                Logger.log("GeofenceBackgroundService - started");
                GeofenceUtils.sendDiagnosticBroadcast(getApplicationContext(), "GEOFENCE_SERVICE_ENABLED");

                // First launch issues REMOVE_ALL with an AddResultCallback; its initialLoad flag
                // makes the result, success or failure, run the query task next.
                if (GeofenceSettings.isFirstLaunch(getApplicationContext())) {
                    // this is the first run of the geofence service, so
                    // purge all geofences which might have been registered before

                    GeofenceUtils.removeAllGeofences(getApplicationContext(), new AddResultCallback(null));
                    // The flag is cleared as soon as the purge is requested, not when it succeeds,
                    // so a failed purge is not retried on the next start.
                    GeofenceSettings.setFirstLaunch(getApplicationContext(), false);
                }
                else {
                    // On later launches the loaded regions are registered again. With no regions
                    // the query runs at once; otherwise the regions ride in AddResultCallback, so
                    // a successful add puts them in the cache without START events and then runs
                    // the query.
                    new RegionsLoadTask(getApplicationContext(), new RegionsCallback() {
                        @Override
                        public void onRegionsLoaded(List<GeofenceRegion> regions) {
                            if (regions == null || regions.isEmpty()) {
                                runQueryTask();
                            }
                            else {
                                GeofenceUtils.addGeofences(getApplicationContext(), GeofenceUtils.toGeofences(regions), new AddResultCallback(regions));
                            }
                        }
                    }).execute();
                }
            }

            // finishing is set before stopMonitoring so the REMOVE_ALL callback sees it and calls
            // stopSelfWhenDone instead of continuing.
            if (running && ACTION_STOP.equals(intent.getAction())) {
                finishing = true;
                Logger.log("GeofenceBackgroundService - stopped");
                stopMonitoring();
            }
        }

        // START_STICKY lets the system recreate the service after it is killed, which is why a
        // null intent is handled above.
        return START_STICKY;
    }

    private void stopMonitoring() {
        // Timers are cancelled first so a query or sort cannot re-register regions while
        // everything is being removed.
        cancelTasks();
        GeofenceUtils.removeAllGeofences(getApplicationContext(), new ResultCallback());
    }

    /**
     * Reached only from finishOrContinue while finishing. The dispatch task is started and not
     * waited for before stopSelf is called.
     */
    private void stopSelfWhenDone() {
        // send pending events before exiting
        runDispatchTask();

        // now we can shutdown
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.log("GeofenceBackgroundService - destroyed");

        // Clearing running here lets a later start command start monitoring again in a new service
        // instance.
        running = false;

        cancelTasks();
        monitor.disconnect();

        GeofenceUtils.sendDiagnosticBroadcast(getApplicationContext(), "GEOFENCE_SERVICE_DISABLED");
    }

    /**
     * A cancelled Timer cannot take new tasks, so the field is nulled and scheduleTasks always
     * builds a fresh one.
     */
    private void cancelTasks() {
        if (timer != null) {
            Logger.log("GeofenceBackgroundService - cancel tasks");
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * The configured query period is used as a one-shot delay after each query, not as a repeating
     * period.
     */
    private void rescheduleQuery() {
        scheduleTasks(GeofenceSettings.getPeriodForQueryTask(getApplicationContext()));
    }

    /**
     * Replaces all three tasks at once: the query runs once after queryDelay, while sort and
     * dispatch run immediately and then every configured period. With the defaults, after a query
     * finishes the next query is due in 12 hours, and a sort runs now and every 4 hours, and a
     * dispatch now and every 15 minutes.
     */
    private void scheduleTasks(long queryDelay) {
        if (!finishing) {

            cancelTasks();

            Logger.log("GeofenceBackgroundService - schedule tasks");

            timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runQueryTask();
                }
            }, queryDelay);

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runSortTask();
                }
            }, 0, GeofenceSettings.getPeriodForSortTask(getApplicationContext()));

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runDispatchTask();
                }
            }, 0, GeofenceSettings.getPeriodForDispatchEventsTask(getApplicationContext()));
        }
    }

    /**
     * Cancelling first pauses the sort and dispatch tasks until the query completes. Success and
     * failure both reschedule with the full query period, so a failed query is not retried sooner.
     */
    private void runQueryTask() {
        Logger.log("GeofenceBackgroundService - do query task...");

        cancelTasks();

        Location location = monitor.getCurrentLocation();

        // The 15-minute retry also restarts sort and dispatch at delay 0, though the sort task
        // skips its work while the location is still null.
        if (location == null) {
            // no location yet, retry in 15 minutes
            scheduleTasks(900000L);
        }
        else {
            new QueryTask(getApplicationContext(), location, new QueryCallback() {
                @Override
                public void onQueryResult(List<Object> regions) {
                    rescheduleQuery();
                }
                @Override
                public void onQueryFailed(Exception error) {
                    rescheduleQuery();
                }
            }).execute();
        }
    }

    /**
     * Runs on the Timer thread; the location is final because the fetch and sort callbacks use it
     * later.
     */
    private void runSortTask() {

        Logger.log("GeofenceBackgroundService - do sort task...");

        final Location location = monitor.getCurrentLocation();

        if (location != null) {
            new RegionsFetchTask(getApplicationContext(), new RegionsCallback() {

                @Override
                public void onRegionsLoaded(List<GeofenceRegion> regions) {
                    // Example: 40 fetched regions are diffed directly, while 250 go to the sort
                    // task with limit 100 and whatever list it delivers is applied.
                    if (regions.size() < SORT_BATCH_SIZE) {
                        applyRegions(regions);
                    }
                    else {
                        new GeofenceRegionsSortTask(regions, location, SORT_BATCH_SIZE, new GeofenceRegionsSortTask.Listener() {
                            @Override
                            public void onFinished(List<GeofenceRegion> regions) {
                                applyRegions(regions);
                            }
                        }).execute();
                    }
                }
            }).execute();
        }
    }

    private void runDispatchTask() {

        Logger.log("GeofenceBackgroundService - dispatch events...");

        // send events to server
        new EventsDispatchTask(getApplicationContext()).execute();
    }

    /**
     * Regions are matched with contains, so GeofenceRegion equality decides what counts as already
     * monitored. Example: cache {A, B} and new list [B, C] give toRemove [A] and toAdd [C]. A is
     * removed first, and C is added from the REMOVE_LIST success callback. An empty or null list
     * removes every geofence through REMOVE_ALL.
     */
    private void applyRegions(List<GeofenceRegion> regions) {
        if (regions == null || regions.isEmpty()) {
            // no regions to monitor, remove registered geofences
            GeofenceUtils.removeAllGeofences(getApplicationContext(), new ResultCallback());
        }
        else {
            // as we already have some regions registered, lets see which
            // of them we need to add/remove to be in sync with the given list
            // of regions. this way we don't need to remove/re-add
            // all geofences to apply changes

            List<GeofenceRegion> toAdd = new ArrayList<GeofenceRegion>();
            List<GeofenceRegion> toRemove = new ArrayList<GeofenceRegion>();

            // Both loops run under one lock, so a result callback cannot change the cache between
            // working out the adds and the removes.
            synchronized (monitoredRegions) {
                for (GeofenceRegion region : regions) {
                    if (!monitoredRegions.contains(region)) {
                        toAdd.add(region);
                    }
                }

                for (GeofenceRegion region : monitoredRegions) {
                    if (!regions.contains(region)) {
                        toRemove.add(region);
                    }
                }
            }

            if (!toRemove.isEmpty()) {
                // toAdd travels in the callback, so the add is issued only after the removal
                // succeeds, and is dropped if the removal fails.
                GeofenceUtils.removeGeofences(getApplicationContext(), GeofenceUtils.toGeofences(toRemove), new ResultCallback(toRemove, toAdd));
            }
            else if (!toAdd.isEmpty()) {
                GeofenceUtils.addGeofences(getApplicationContext(), GeofenceUtils.toGeofences(toAdd), new ResultCallback(null, toAdd));
            }
            else {
                Logger.log("GeofenceBackgroundService - 0 geofences to add/remove");
            }
        }
    }

    /**
     * Sends a snapshot of the cached ids after each cache change, so the sync task does not read a
     * list that a later callback may change.
     */
    private void syncMonitoredIds() {
        new RegionsSyncTask(getApplicationContext(), getMonitoredIds()).execute();
    }

    /**
     * initialLoad makes a successful add skip START events, and after any result, success or
     * failure, runs the query task unless the service is finishing.
     */
    private class AddResultCallback extends ResultCallback {

        public AddResultCallback(List<GeofenceRegion> toAdd) {
            super();
            this.toRemove = null;
            this.toAdd = toAdd;
            this.initialLoad = true;
        }
    }

    /**
     * The same instance is passed on for the add that follows a removal, so toAdd is still set
     * when that add's success adds the regions to the cache.
     */
    private class ResultCallback implements GeofenceRequestCallback {

        protected List<GeofenceRegion> toRemove;
        protected List<GeofenceRegion> toAdd;
        protected boolean initialLoad = false;

        public ResultCallback() {
            this.toRemove = null;
            this.toAdd = null;
        }

        public ResultCallback(List<GeofenceRegion> toRemove, List<GeofenceRegion> toAdd) {
            this.toRemove = toRemove;
            this.toAdd = toAdd;
        }

        @Override
        public void onSuccess(GeofenceRequester.RequestType requestType, String[] ids) {
            switch (requestType) {
                case ADD_LIST: {
                    // ids.length is read before the null check further down, so this branch
                    // expects the request to report an array.
                    Logger.log("GeofenceBackgroundService - added " + ids.length + " geofence(s)");

                    // update monitored regions cache and sync ids of monitored regions

                    monitoredRegions.addAll(toAdd);
                    syncMonitoredIds();

                    // Regions restored on the initial load were already being monitored before, so
                    // only adds that follow a diff announce START.
                    if (!initialLoad) {
                        if (ids != null && ids.length > 0) {
                            GeofenceUtils.dispatchGeofenceEvent(getApplicationContext(), GeofenceEvent.EventType.START, GeofenceEvent.MonitoredType.REGION, ids, null);
                        }
                    }

                    break;
                }

                case REMOVE_LIST: {
                    Logger.log("GeofenceBackgroundService - removed " + ids.length + " geofence(s)");

                    // update monitored regions cache and sync ids of monitored regions

                    monitoredRegions.removeAll(toRemove);
                    syncMonitoredIds();

                    if (ids != null && ids.length > 0) {
                        GeofenceUtils.dispatchGeofenceEvent(getApplicationContext(), GeofenceEvent.EventType.END, GeofenceEvent.MonitoredType.REGION, ids, null);
                    }

                    // Reusing this callback keeps toAdd and initialLoad for the chained add and
                    // makes finishOrContinue run again when it completes.
                    if (toAdd != null && !toAdd.isEmpty()) {
                        // now when geofences are removed, lets add new
                        GeofenceUtils.addGeofences(getApplicationContext(), GeofenceUtils.toGeofences(toAdd), this);
                    }

                    break;
                }

                case REMOVE_ALL: {
                    Logger.log("GeofenceBackgroundService - removed all monitored geofences");

                    // When the cache is not empty, the END event ids are taken from it instead of
                    // the ids the request reported; when it is empty, the reported ids, possibly
                    // null, are kept.
                    synchronized (monitoredRegions) {
                        if (!monitoredRegions.isEmpty()) {
                            ids = new String[monitoredRegions.size()];

                            for (int i = 0; i < monitoredRegions.size(); i++) {
                                ids[i] = monitoredRegions.get(i).getId();
                            }
                        }
                    }

                    // update monitored regions cache and sync ids of monitored regions

                    monitoredRegions.clear();
                    syncMonitoredIds();

                    if (ids != null && ids.length > 0) {
                        GeofenceUtils.dispatchGeofenceEvent(getApplicationContext(), GeofenceEvent.EventType.END, GeofenceEvent.MonitoredType.REGION, ids, null);
                    }

                    break;
                }
            }

            // Runs after every successful request type, including a removal that has just chained
            // an add.
            finishOrContinue();
        }

        @Override
        public void onFailure(GeofenceRequester.RequestType requestType, Exception error) {
            switch (requestType) {
                case ADD_LIST: {
                    Logger.log("GeofenceBackgroundService - failed to add geofence(s)", error);
                    break;
                }

                case REMOVE_LIST: {
                    Logger.log("GeofenceBackgroundService - failed to remove geofence(s)", error);
                    break;
                }

                case REMOVE_ALL: {
                    Logger.log("GeofenceBackgroundService - failed to remove all monitored geofences", error);
                    break;
                }
            }

            // Failures continue the same way, so a failed removal during stop still stops the
            // service, and a failed initial load still starts the query.
            finishOrContinue();
        }

        /**
         * While finishing this always stops the service. Otherwise only initial-load callbacks
         * start the query; diff results rely on the timers already armed.
         */
        private void finishOrContinue() {
            if (finishing) {
                stopSelfWhenDone();
            }
            else {
                if (initialLoad) {
                    // on initial load, lets kick off query task, as all regions
                    // that were persisted in local cache should be added at this point
                    // in time

                    runQueryTask();
                }
            }
        }
    }
}
