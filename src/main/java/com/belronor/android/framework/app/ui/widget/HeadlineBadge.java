/*
 * A small view that registers with the app's headlines manager while it is attached to a window
 * and unregisters when it is detached. It passes each headline update to a
 * DefaultHeadlineBadgeView handler, which decides how the badge looks. The badge starts invisible.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.view.View;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesManager;
import com.belronor.android.framework.app.headlines.HeadlinesUpdatesListener;
import com.belronor.android.framework.app.settings.location.WSILocation;

import java.util.Set;

/**
 * The dot that tells of the current location's headlines; while attached it follows them through
 * its handler. It stays hidden until headlines come.
 */
public class HeadlineBadge extends View implements HeadlinesUpdatesListener {
    private final HeadlineBadgeViewHandler mHandler;

    public HeadlineBadge(Context context) {
        super(context);
        setVisibility(INVISIBLE);
        mHandler = new DefaultHeadlineBadgeView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each registration made on attach is paired with one removal in onDetachedFromWindow, so
        // a detached badge gets no updates.
        getHeadlinesManager().registerHeadlinesUpdatesListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getHeadlinesManager().unregisterHeadlinesUpdatesListener(this);
        super.onDetachedFromWindow();
    }

    private HeadlinesManager getHeadlinesManager() {
        return ((WSIApp) getContext().getApplicationContext()).getHeadlinesManager();
    }

    @Override
    public void onHeadlineUpdated(WSILocation location, final Set<HeadlineItem> activeHeadlineItems) {
        // post moves the handler call onto the thread that owns the view, so the handler may
        // change the view whatever thread the update was sent on.
        post(new Runnable() {
            @Override
            public void run() {
                mHandler.onHeadlinesChanged(activeHeadlineItems);
            }
        });
    }
}
