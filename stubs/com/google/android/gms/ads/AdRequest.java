package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: an ad request, which the stand-in ads accept and do nothing with.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
