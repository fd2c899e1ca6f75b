package com.belronor.android.framework.exception;

/**
 * A server's answer was not the XML that was expected.
 */
public class XmlParseException extends Exception {
    /**
     * The underlying parse failure is kept as the cause.
     */
    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
