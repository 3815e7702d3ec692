package com.jirbo.adcolony;

/**
 * Stand-in for AdColony: told when a video ad starts and when its attempt ends.
 */
public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
