// Stand-in for the Amazon Publisher Services SDK's DTBAdSize: a slot and its size.
package com.amazon.device.ads;

public class DTBAdSize {
    final int mWidth;
    final int mHeight;
    final String mSlotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        mWidth = width;
        mHeight = height;
        mSlotUUID = slotUUID;
    }
}
