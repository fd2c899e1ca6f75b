package com.belronor.android.framework.utils;

/**
 * Runs an action again after a delay when it fails, up to a number of attempts.
 */
public final class ExecuteActionUtils {

    /**
     * An action that may fail.
     */
    public interface IAction {
        void perform() throws Throwable;

        /**
         * Called after each failed attempt; throwing stops the attempts.
         */
        void onFailedToPerformAction(Throwable t) throws Throwable;

        String getActionDescription();
    }

    /**
     * Runs actions, retrying them.
     */
    public interface IActionExecutor {
        /**
         * Performs the action until it succeeds, at most {@code attempts} times with
         * {@code delayMs} between them; throws the last failure.
         */
        void executeAction(IAction action, int attempts, int delayMs) throws Throwable;
    }

    private ExecuteActionUtils() {
    }

    public static IActionExecutor createActionExecutor() {
        return new IActionExecutor() {
            @Override
            public void executeAction(IAction action, int attempts, int delayMs) throws Throwable {
                // The action runs at least once, even when attempts is zero or less. The loop
                // blocks the calling thread throughout.
                for (int attempt = 1; ; attempt++) {
                    try {
                        action.perform();
                        return;
                    } catch (Throwable t) {
                        // Also called on the last failure, before the rethrow. An exception thrown
                        // from it ends the loop in place of t.
                        action.onFailedToPerformAction(t);
                        if (attempt >= attempts) {
                            throw t;
                        }
                    }
                    // Sleeps only between attempts. With attempts 3 and delayMs 500, the waiting
                    // totals at most 1000 ms. An interrupt ends the loop with
                    // InterruptedException.
                    Thread.sleep(delayMs);
                }
            }
        };
    }
}
