/*
 * A TextView that shows how many active headlines are dismissed and reveals them all when tapped.
 * While attached, it listens to the HeadlinesManager. Each update is counted on the calling thread
 * and the text is applied through post. setVisibility slides the view down from above when it
 * appears. A tap slides it back up, hides it, resets its offset, asks the manager to reveal
 * dismissed headlines, and calls any external listener.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesManager;
import com.belronor.android.framework.app.headlines.HeadlinesUpdatesListener;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.weather.R;

import java.util.Set;

public class HiddenHeadlineTextView extends TextView implements HeadlinesUpdatesListener, View.OnClickListener {

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = HiddenHeadlineTextView.class.getSimpleName();

    private View.OnClickListener mExternalClickListener;
    private HeadlinesManager mHeadlineManager;

    public HiddenHeadlineTextView(Context context) {
        super(context);
        init();
    }

    public HiddenHeadlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HiddenHeadlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // super is used because this class's own setOnClickListener only stores an external
        // listener.
        super.setOnClickListener(this);
        // The cached manager is used for counting; the other methods fetch it again from the
        // application.
        mHeadlineManager = getHeadlinesManager();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is matched by unregistration on detach, so a detached view gets no
        // updates.
        getHeadlinesManager().registerHeadlinesUpdatesListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getHeadlinesManager().unregisterHeadlinesUpdatesListener(this);
    }

    @Override
    public void onHeadlineUpdated(WSILocation location, Set<HeadlineItem> activeHeadlineItems) {

        // Only active items that the manager reports as dismissed are counted.
        int count = 0;

        for (HeadlineItem item : activeHeadlineItems) {
            if (mHeadlineManager.isDismissed(item)) {
                count++;
            }
        }
        final int size = count;
        // The text and visibility are changed through post, which runs them on the view's UI
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                onHeadlineUpdated(size);
            }
        });
    }

    private void onHeadlineUpdated(int count) {
        // Counts above one use the plural string with its "%@" placeholder replaced, so 3 shows
        // "3". For 0 or 1 the singular string is set, and at 0 the view is hidden anyway.
        setText(count > 1 ? getResources().getString(R.string.headlines_hidden_plural).replace("%@", String.valueOf(count)) :
                getResources().getString(R.string.headlines_hidden_one));
        setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private HeadlinesManager getHeadlinesManager() {
        return ((WSIApp) getContext().getApplicationContext()).getHeadlinesManager();
    }

    @Override
    public void setVisibility(int visibility) {

        // Repeated calls with the current visibility do nothing, so each update does not restart
        // the slide.
        if (getVisibility() != visibility) {

            if (visibility == View.VISIBLE) {
                // The view starts one height above its place and animates down to 0. Before the
                // first layout, the height is 0 and no slide is visible.
                setTranslationY(-getHeight());
                super.setVisibility(View.VISIBLE);
                animate().translationY(0).start();
            } else {
                super.setVisibility(visibility);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The end action hides the view, resets the translation so the next appearance starts from
        // the right place, and then reveals the headlines.
        animate().translationY(-getHeight()).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.INVISIBLE);
                setTranslationY(0f);
                getHeadlinesManager().revealDismissedHeadlines();
            }
        }).start();
        // The external listener runs at once, before the slide-up finishes.
        if (mExternalClickListener != null) {
            mExternalClickListener.onClick(view);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Keeping the external listener separate leaves this view's own click handling in place.
        mExternalClickListener = onClickListener;
    }
}
