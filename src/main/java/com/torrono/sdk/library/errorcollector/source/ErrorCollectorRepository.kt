/*
 * Suspend contract to record a throwable, upload the collected errors, and destroy; insert and
 * upload each return Result<Boolean>.
 */
package com.torrono.sdk.library.errorcollector.source

import com.torrono.sdk.core.base.model.Result

interface ErrorCollectorRepository {

    suspend fun insertItem(exception: Throwable): Result<Boolean>

    suspend fun upload(): Result<Boolean>

    suspend fun destroy()
}
