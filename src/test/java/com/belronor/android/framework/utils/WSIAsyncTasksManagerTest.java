/*
 * Checks that a newer load under the same key supersedes an older one, and that a failing load
 * reports failure. The first task blocks in loadData on a latch. The second delegate shares key
 * "key", cancels the task the manager holds for it and registers its own, and only then is the
 * latch released. A third delegate with its own key throws. The main looper is idled until six
 * callbacks arrive, and their recorded order shows that the superseded load never reports data or
 * success.
 */
package com.belronor.android.framework.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WSIAsyncTasksManagerTest {
    /**
     * The delegates' callbacks write here while the polling loop reads the size, so the list is
     * thread-safe.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<String>();

    @Test
    public void onlyTheNewestLoadOfAKeyReportsAndAFailureIsReported() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        Delegate first = new Delegate("first", release, false);
        WSIAsyncTasksManager.LoadDataTask firstTask = new WSIAsyncTasksManager.LoadDataTask(first);
        firstTask.execute();
        WSIAsyncTasksManager.addTask(first, firstTask);

        Delegate second = new Delegate("second", new CountDownLatch(0), false);
        // Both delegates report key "key", so this cancels firstTask while it is still blocked on
        // the latch.
        WSIAsyncTasksManager.getTask(second).cancel(true);
        WSIAsyncTasksManager.LoadDataTask secondTask = new WSIAsyncTasksManager.LoadDataTask(second);
        secondTask.execute();
        WSIAsyncTasksManager.addTask(second, secondTask);
        release.countDown();
        new WSIAsyncTasksManager.LoadDataTask(new Delegate("third", new CountDownLatch(0), true)).execute();
        // At most 1000 rounds of 10 ms, about ten seconds. Each idle runs the callbacks posted to
        // the main looper.
        for (int i = 0; i < 1000 && mEvents.size() < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("[pre first, pre second, pre third, data second, succeeded second, failed third]",
                mEvents.toString());
        // Once the newest load has finished, the manager no longer holds a task for the key.
        assertNull(WSIAsyncTasksManager.getTask(second));
    }

    private class Delegate implements WSIAsyncTasksManager.WSIAsyncTaskDelegate {
        private final String mName;
        private final CountDownLatch mRelease;
        private final boolean mFail;

        Delegate(String name, CountDownLatch release, boolean fail) {
            mName = name;
            mRelease = release;
            mFail = fail;
        }

        @Override
        public void onPreLoad() {
            mEvents.add("pre " + mName);
        }

        @Override
        public String getAssociatedAsyncTaskKey() {
            // Only "third" gets key "other", so its load neither cancels the others nor is
            // cancelled by them.
            return mName.equals("third") ? "other" : "key";
        }

        @Override
        public void loadData() throws Throwable {
            // A latch with count 0 returns at once, so only the first delegate waits for
            // release.countDown().
            mRelease.await();
            if (mFail) {
                throw new IllegalStateException();
            }
        }

        @Override
        public Object getLoadedData() {
            return mName;
        }

        @Override
        public void onObtainLoadedData(Object data) {
            mEvents.add("data " + data);
        }

        @Override
        public void onLoadSucceed() {
            mEvents.add("succeeded " + mName);
        }

        @Override
        public void onLoadFailed() {
            mEvents.add("failed " + mName);
        }
    }
}
