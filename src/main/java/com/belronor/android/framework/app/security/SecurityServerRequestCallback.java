package com.belronor.android.framework.app.security;

/**
 * Told how a sign-in or registration request goes, on the main thread: it starts, then succeeds,
 * fails (with the server's message), finds no network, or cannot be built.
 */
public interface SecurityServerRequestCallback {
    /**
     * Comes before any of the other calls for the same request.
     */
    void starting();

    void success();

    void failure(String errorMessage);

    void networkOffline();

    void buildRequestFailed();
}
