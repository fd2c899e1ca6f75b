// Stand-in for the Amazon Publisher Services SDK's DTBAdCallback: the answer to a bid request.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse response);
}
