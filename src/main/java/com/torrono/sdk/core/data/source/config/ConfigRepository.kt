/*
 * Contract for fetching config from the API, either suspending for a wrapped result or reporting a
 * Boolean through a callback.
 */
package com.torrono.sdk.core.data.source.config

import sdkinternal.core.impl.modules.base.net.ApiResult
import com.torrono.sdk.core.data.model.ConfigModel

/**
 * Config repository.
 */
public interface ConfigRepository {
    public suspend fun pullConfig(): com.torrono.sdk.core.base.model.Result<ApiResult<ConfigModel>>
    public fun pullConfigTask(callback: (Boolean) -> Unit)
    public fun cleanup()
}
