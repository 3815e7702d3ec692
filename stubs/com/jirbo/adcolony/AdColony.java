package com.jirbo.adcolony;

import android.app.Activity;

/**
 * Stand-in for AdColony (an ad service, not rebuilt here): it is configured and takes listeners,
 * but no ad is ever available, so no listener is ever called.
 */
public class AdColony {
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }
}
