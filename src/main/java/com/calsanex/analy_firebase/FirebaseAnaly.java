/*
 * Adapts the game's analytics calls to Firebase. OnApplication must run first to get the
 * FirebaseAnalytics instance, and AnalysisLog then copies each JSON event into a Bundle and logs
 * it.
 */
package com.calsanex.analy_firebase;

import android.app.Application;
import android.os.Bundle;

import com.calsanex.sdk_module_i.IAnaly;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import java.util.Iterator;

public class FirebaseAnaly implements IAnaly {
    private FirebaseAnalytics mFirebaseAnalytics;

    public void OnApplication(Application app) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
    }

    public FirebaseAnalytics GetMFA() {
        return mFirebaseAnalytics;
    }

    @Override
    public void AnalysisLog(String EventKey, JSONObject EventValue) {
        Bundle bundle = null;
        if (EventValue != null) {
            bundle = new Bundle();
            Iterator<String> it = EventValue.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Every value goes in as a string through optString, so numeric and boolean JSON
                // values reach Firebase as text.
                bundle.putString(key, EventValue.optString(key));
            }
        }
        // A null EventValue logs the event with a null Bundle, so it has no parameters. This
        // throws NullPointerException if OnApplication has not run.
        mFirebaseAnalytics.logEvent(EventKey, bundle);
    }
}
