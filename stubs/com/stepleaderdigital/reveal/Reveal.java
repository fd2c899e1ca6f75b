// Stand-in for the Reveal SDK: holds the key and the audience personas that a test adds; no network.
package com.stepleaderdigital.reveal;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class Reveal {
    private static final Reveal INSTANCE = new Reveal();

    private final List<String> mPersonas = new ArrayList<String>();
    private String mApiKey;
    private ServiceType mServiceType = ServiceType.PRODUCTION;
    private boolean mDebug;
    private boolean mStarted;

    public static Reveal getInstance() {
        return INSTANCE;
    }

    public void setAPIKey(String apiKey) {
        mApiKey = apiKey;
    }

    public void setServiceType(ServiceType serviceType) {
        mServiceType = serviceType;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void start(Application app) {
        mStarted = mApiKey != null;
    }

    /** The personas of the user; none until the service has found some. */
    public List<String> getPersonas() {
        return mStarted ? new ArrayList<String>(mPersonas) : new ArrayList<String>();
    }

    /** Adds a persona, as the service does when it has placed the user in an audience. */
    public void addPersona(String persona) {
        mPersonas.add(persona);
    }
}
