// Stand-in for the ad SDK's public AdSize: the banner sizes it serves.
package com.garrotor.advert;

public enum AdSize {
    BANNER
}
