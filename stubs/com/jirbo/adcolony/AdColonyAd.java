package com.jirbo.adcolony;

/**
 * Stand-in for AdColony: an ad.
 */
public class AdColonyAd {
}
