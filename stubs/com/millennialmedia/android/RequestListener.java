// Stand-in for the Millennial Media SDK's RequestListener: the callbacks of a banner.
package com.millennialmedia.android;

public interface RequestListener {
    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, MMException e);

    void MMAdRequestIsCaching(MMAd ad);

    void onSingleTap(MMAd ad);

    void MMAdOverlayLaunched(MMAd ad);

    void MMAdOverlayClosed(MMAd ad);
}
