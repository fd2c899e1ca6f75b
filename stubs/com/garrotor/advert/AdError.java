// Stand-in for the ad SDK's public AdError: why a request failed.
package com.garrotor.advert;

public enum AdError {
    NO_FILL
}
