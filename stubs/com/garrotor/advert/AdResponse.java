// Stand-in for the ad SDK's public AdResponse: the ad served for a keyword.
package com.garrotor.advert;

public class AdResponse {
    private final String mKeyword;

    AdResponse(String keyword) {
        mKeyword = keyword;
    }
}
