package com.jirbo.adcolony;

/**
 * Stand-in for AdColony: told when a zone's ad becomes available or not.
 */
public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
