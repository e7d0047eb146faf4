/*
 * Holds splash settings parsed from JSON; the annotations repeat the field names, so each JSON key
 * matches its field exactly.
 */
package com.torrono.sdk.core.data.model.old;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SplashInfo implements Serializable {
    @SerializedName("start_at")
    public int start_at;
    @SerializedName("end_at")
    public int end_at;
    @SerializedName("is_brand")
    public int is_brand;
    @SerializedName("uniq_id")
    public String uniq_id;
}
