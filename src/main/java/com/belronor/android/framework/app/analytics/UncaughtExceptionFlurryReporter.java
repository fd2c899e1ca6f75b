package com.belronor.android.framework.app.analytics;

import java.text.SimpleDateFormat;

/**
 * Sends a report to Flurry when the application crashes.
 *
 */
public class UncaughtExceptionFlurryReporter implements Thread.UncaughtExceptionHandler {

    /**
     * The pattern constant is declared below this field, but as a compile-time constant it is
     * inlined, so it is already set here.
     */
    private SimpleDateFormat format = new SimpleDateFormat(ERROR_REPORT_FORMAT);

    private static final String APP_VERSION_INFO_ID_FORMAT = "%s; version info";
    private static final String ERROR_REPORT_FORMAT = "yyyy.MM.dd HH:mm:ss z";

    private FlurryAnalyticsProvider analyticsProvider;
    private Thread.UncaughtExceptionHandler originalHandler;

    UncaughtExceptionFlurryReporter(final FlurryAnalyticsProvider analyticsProvider)
            throws NullPointerException {
        if (analyticsProvider == null) {
            throw new NullPointerException();
        }
        this.analyticsProvider = analyticsProvider;
        // Captures whatever default handler is installed now so crashes still reach it after
        // reporting; null is allowed and just means nothing is chained.
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Reports the error via the analytics provider with the exception class name as error ID,
     * then passes it on to the original handler
     */
    @Override
    public void uncaughtException(final Thread thread,
                                  final Throwable ex) {

        // The exception class name is the error ID; the thread's name is the message.
        this.analyticsProvider.onError(ex.getClass().getName(), thread.getName(), ex);
        // Chaining keeps the platform's normal crash handling; skipping it would leave the process
        // hanging after the report.
        if (this.originalHandler != null) {
            this.originalHandler.uncaughtException(thread, ex);
        }
    }
}
