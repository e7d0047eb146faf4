package com.google.android.ump;

import android.content.Context;

/** Stand-in for Google's User Messaging Platform (user-messaging-platform), which no registry here serves: consent is not required. */
public class ConsentDebugSettings {

    public static class Builder {
        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
