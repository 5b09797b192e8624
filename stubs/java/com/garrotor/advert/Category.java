// Stand-in for the outside Verve ad SDK (com.garrotor.advert), which cannot be had: the ad
// categories the app hands the splash ad.
package com.garrotor.advert;

public enum Category {
    NEWS_AND_INFORMATION
}
