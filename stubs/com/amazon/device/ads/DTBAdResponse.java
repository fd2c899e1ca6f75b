// Stand-in for the Amazon Publisher Services SDK's DTBAdResponse: the bid for the requested slots.
package com.amazon.device.ads;

public class DTBAdResponse {
    final DTBAdSize[] mSizes;

    DTBAdResponse(DTBAdSize[] sizes) {
        mSizes = sizes;
    }
}
