/*
 * Holds three verification strings parsed from JSON; isNullUrl is true when verifyUrl is null or
 * empty.
 */
package com.torrono.sdk.core.data.model.old;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OmSDKInfo implements Serializable {

    @SerializedName("vendor_key")
    public String vendorKey;
    @SerializedName("verification_parameters")
    public String verificationParameters;
    @SerializedName("verify_url")
    public String verifyUrl;

    public boolean isNullUrl() {
        return TextUtils.isEmpty(verifyUrl);
    }
}
