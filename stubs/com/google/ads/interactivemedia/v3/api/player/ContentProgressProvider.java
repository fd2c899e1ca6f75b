// Stand-in for the IMA SDK's ContentProgressProvider: where the content video is.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
