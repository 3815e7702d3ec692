package com.vungle.publisher;

/**
 * Stand-in for Vungle: how an ad is turned on screen.
 */
public enum Orientation {
    autoRotate
}
