package com.vungle.publisher;

/**
 * Stand-in for Vungle: the settings for playing an ad, which the stand-in ads ignore.
 */
public class AdConfig {
    public void setSoundEnabled(boolean soundEnabled) {
    }

    public void setOrientation(Orientation orientation) {
    }
}
