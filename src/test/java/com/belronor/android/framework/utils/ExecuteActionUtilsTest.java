/*
 * Checks the retry executor: an action that fails a set number of times runs until it succeeds or
 * the attempt limit is reached. onFailedToPerformAction is called after each failure. With a limit
 * of 5 and 2 failures the third run succeeds; with a limit of 2 and 9 failures the last exception
 * is rethrown.
 */
package com.belronor.android.framework.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ExecuteActionUtilsTest {
    private final List<String> mEvents = new ArrayList<String>();

    @Test
    public void anActionIsRetriedUntilItSucceedsOrTheAttemptsRunOut() throws Throwable {
        ExecuteActionUtils.createActionExecutor().executeAction(failing(2), 5, 1);
        assertEquals("[perform, failed, perform, failed, perform]", mEvents.toString());

        mEvents.clear();
        try {
            // The exception thrown is the one from the last attempt, "attempt 2", and its failure
            // is still reported before the exception leaves the executor.
            ExecuteActionUtils.createActionExecutor().executeAction(failing(9), 2, 1);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("attempt 2", e.getMessage());
        }
        assertEquals("[perform, failed, perform, failed]", mEvents.toString());
    }

    /**
     * Builds an action that throws on its first failures runs; the counter belongs to each action,
     * so every call starts at zero.
     */
    private ExecuteActionUtils.IAction failing(final int failures) {
        return new ExecuteActionUtils.IAction() {
            private int mAttempts;

            @Override
            public void perform() {
                mEvents.add("perform");
                if (++mAttempts <= failures) {
                    throw new IllegalStateException("attempt " + mAttempts);
                }
            }

            @Override
            public void onFailedToPerformAction(Throwable t) {
                mEvents.add("failed");
            }

            @Override
            public String getActionDescription() {
                return "test action";
            }
        };
    }
}
