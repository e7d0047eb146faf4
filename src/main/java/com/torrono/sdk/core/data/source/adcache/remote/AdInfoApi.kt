/*
 * Retrofit endpoint posting form-encoded fields, one per map entry, to the ads_info path,
 * returning the ad info wrapped in ApiResult.
 */
package com.torrono.sdk.core.data.source.adcache.remote

import sdkinternal.core.impl.modules.base.net.ApiResult
import com.torrono.sdk.core.data.model.TorroNoInfoModel
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AdInfoApi {
    @POST("api/adx/adx/ads_info")
    @FormUrlEncoded
    suspend fun adInfo(@FieldMap fieldMap: Map<String, String>): ApiResult<TorroNoInfoModel>
}
