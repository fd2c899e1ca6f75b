// Stand-in for the Millennial Media SDK's MMException: why a request failed.
package com.millennialmedia.android;

public class MMException extends Exception {
    private static final long serialVersionUID = 1L;

    public MMException(String message) {
        super(message);
    }
}
