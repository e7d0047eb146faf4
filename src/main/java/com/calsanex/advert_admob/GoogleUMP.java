/*
 * Gathers user consent through Google's User Messaging Platform and runs a caller-supplied
 * callback once ads may be requested. OnCreate must run first: it stores the activity and callback
 * and sets the consent information that the privacy-options check, ShowPrivacy and Reset all read.
 * ShowPrivacy opens the platform's privacy options form when one is required, and otherwise opens
 * a web page.
 */
package com.calsanex.advert_admob;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zaldetec.puzzle.MainApp;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.calsanex.unity.LogUtil;

public class GoogleUMP {
    private Activity ctx;
    private Runnable m_OnGdprOk;
    public final String TAG = "RedEyeAdvert";

    private ConsentInformation consentInformation;

    public void OnCreate(Activity ctx, Runnable onGdprOk) {
        this.ctx = ctx;
        this.m_OnGdprOk = onGdprOk;
        new ConsentDebugSettings.Builder(ctx)
                .build();
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this.ctx);
        // The update is asynchronous; on success the consent form is loaded and shown only if the
        // platform says one is needed, and its completion handler runs whether or not the form
        // failed.
        consentInformation.requestConsentInfoUpdate(
                this.ctx,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this.ctx,
                        loadAndShowError -> {
                            if (loadAndShowError != null) {
                                // Consent gathering failed.
                                Log.w(TAG, String.format("%s: %s",
                                        loadAndShowError.getErrorCode(),
                                        loadAndShowError.getMessage()));
                            }

                            // Consent has been gathered.
                            if (consentInformation.canRequestAds()) {
                                Log.w(TAG,"initializeMobileAdsSdk x1");
                                initializeMobileAdsSdk();
                            }
                        }
                ),
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w(TAG, String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });
        // Checks consent stored from an earlier session right away, so ads can start without
        // waiting for the update above.
        if (consentInformation.canRequestAds()) {
            Log.w(TAG,"initializeMobileAdsSdk x2");
            initializeMobileAdsSdk();
        }
    }

    /**
     * 在征求用户同意后初始化移动广告 SDK。
     */
    private void initializeMobileAdsSdk() {
        // The callback is optional; with null, consent is still gathered but nothing further runs.
        if (m_OnGdprOk != null) {
            m_OnGdprOk.run();
        }
    }
    /**
     * OnCreate must have run first, since consentInformation is only assigned there.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
    public void ShowPrivacy() {
        Log.d(TAG, "ShowPrivacy");
        if (this.isPrivacyOptionsRequired()) {
            UserMessagingPlatform.showPrivacyOptionsForm(
                    this.ctx,
                    formError -> {
                        if (formError != null) {
                            Log.w(TAG, String.format("%s: %s",
                                    formError.getErrorCode(),
                                    formError.getMessage()));
                        }
                    });
        }
        else {
            // With no options form required, a browser is opened on a fixed privacy policy page
            // through the application-wide context from MainApp.
            Uri uri = Uri.parse("http://www.google.com/Privacy Policy.html");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            MainApp.Ins().mainCtx.startActivity(it);
        }
    }

    public void Reset() {
        // Stored consent is cleared only when LogUtil.DEBUG is set, so the next consent request
        // starts from an unknown state.
        if (LogUtil.DEBUG) {
            consentInformation.reset();
        }
    }
}
