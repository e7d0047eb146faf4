/*
 * Defines a Retrofit POST to the sdk_log path, sending the caller's RequestBody with appid as a
 * query parameter and parsing the reply as EventTrackResult.
 */
package com.torrono.sdk.core.data.source.eventtrack.remote

import com.torrono.sdk.core.base.model.EventTrackResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Http request for event tracking
 */
internal interface EventTrackApi {
    /**
     * Retrofit adds these fixed headers to each track call.
     */
    @Headers(
        "Accept-Encoding:gzip, deflate, br",
        "accept:*/*",
    )
    @POST("api/tracker/tracking/sdk_log")
    suspend fun track(
        @Query("appid") appid: String,
        @Body body: RequestBody,
    ): EventTrackResult
}
