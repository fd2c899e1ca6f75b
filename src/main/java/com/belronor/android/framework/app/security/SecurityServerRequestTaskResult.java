package com.belronor.android.framework.app.security;

/**
 * The outcome of a sign-in or registration request: its result code and the server's message.
 */
class SecurityServerRequestTaskResult {
    private final int mResultCode;
    private final String mMessage;

    /**
     * Both fields are final and set only here, so a result never changes.
     */
    SecurityServerRequestTaskResult(int resultCode, String message) {
        mResultCode = resultCode;
        mMessage = message;
    }

    int getResultCode() {
        return mResultCode;
    }

    String getMessage() {
        return mMessage;
    }
}
