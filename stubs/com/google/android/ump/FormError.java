package com.google.android.ump;

/** Stand-in for Google's User Messaging Platform (user-messaging-platform), which no registry here serves: consent is not required. */
public class FormError {
    private final int mErrorCode;
    private final String mMessage;

    public FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
