// Stand-in for the ad SDK's public Category: the content category of a request.
package com.garrotor.advert;

public enum Category {
    WEATHER
}
