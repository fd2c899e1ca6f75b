// Stand-in for the ad SDK's public AdRequest: what a banner asks for.
package com.garrotor.advert;

public class AdRequest {
    private Category mCategory;

    public void setCategory(Category category) {
        mCategory = category;
    }
}
