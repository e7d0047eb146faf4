package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: only what the app calls. */
public class VideoOptions {

    public static class Builder {
        /**
         * The flag is dropped, unlike the SDK.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
