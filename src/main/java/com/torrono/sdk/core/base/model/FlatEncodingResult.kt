/*
 * Serializable Gson model for a response with a nullable status code and message, both defaulted.
 */
package com.torrono.sdk.core.base.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class FlatEncodingResult(
    @SerializedName("status")
    val status: Int? = 0,
    @SerializedName("msg")
    val msg: String? = ""
) : Serializable {
    companion object
}
