package com.jirbo.adcolony;

/**
 * Stand-in for AdColony: a video ad, never available, so showing it does nothing.
 */
public class AdColonyVideoAd extends AdColonyAd {
    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        return this;
    }

    public void show() {
    }
}
