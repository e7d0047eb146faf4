/*
 * Retrofit endpoint that posts a prepared error-log body, with the app id sent as a query
 * parameter.
 */
package com.torrono.sdk.library.errorcollector.source.remote

import com.torrono.sdk.core.base.model.FlatEncodingResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ErrorCollectorApi {

    /**
     * Accepts any content type, with gzip, deflate or br encoding.
     */
    @Headers("Accept-Encoding:gzip, deflate, br", "accept:*/*")
    @POST("api/tracker/tracking/sdk_err_log")
    suspend fun upload(@Query("appid") appid: String, @Body body: RequestBody): FlatEncodingResult
}
