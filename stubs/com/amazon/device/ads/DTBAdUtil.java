// Stand-in for the Amazon Publisher Services SDK's DTBAdUtil: turns a bid into Ad Manager key values.
package com.amazon.device.ads;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public enum DTBAdUtil {
    INSTANCE;

    /** A request builder carrying the slot and size of each bid as custom targeting. */
    public PublisherAdRequest.Builder createPublisherAdRequestBuilder(DTBAdResponse response) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        for (DTBAdSize size : response.mSizes) {
            builder.addCustomTargeting("amzn_slot", size.mSlotUUID);
            builder.addCustomTargeting("amzn_size", size.mWidth + "x" + size.mHeight);
        }
        return builder;
    }
}
