package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/** Stand-in for play-services-ads-identifier, which no registry here serves: one random id for the process. */
public class AdvertisingIdClient {
    private static final Info sInfo = new Info(UUID.randomUUID().toString());

    public static Info getAdvertisingIdInfo(Context context) {
        return sInfo;
    }

    public static final class Info {
        private final String mId;

        public Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
