/*
 * Declares suspend operations to track an event map with an optional priority, push data, and
 * clear or check the database.
 */
package com.torrono.sdk.core.data.source.eventtrack

import com.torrono.sdk.core.base.model.Result

/**
 * Repository
 */
internal interface EventTrackRepository {
    suspend fun track(map: Map<String, String>, priority: Int?): Result<*>

    suspend fun doPushData(): Result<*>

    suspend fun clearDB(): Result<*>

    suspend fun existDB(): Result<*>

    fun pushWhenInit()
}
