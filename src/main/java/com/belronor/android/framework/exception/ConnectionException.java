package com.belronor.android.framework.exception;

/**
 * A server could not be reached or did not answer with success.
 */
public class ConnectionException extends Exception {
    /**
     * The underlying failure is kept as the cause.
     */
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
