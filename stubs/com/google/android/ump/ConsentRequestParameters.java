package com.google.android.ump;

/** Stand-in for Google's User Messaging Platform (user-messaging-platform), which no registry here serves: consent is not required. */
public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
