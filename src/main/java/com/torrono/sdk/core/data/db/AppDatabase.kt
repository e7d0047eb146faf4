/*
 * Abstract Room database that hands out one DAO each for the ad cache, event tracking and
 * tracking-link local stores.
 */
package com.torrono.sdk.core.data.db

import adsdk.internal.core.data.repository.source.adcache.local.db.AdDataModelDao
import adsdk.internal.core.data.repository.source.eventtrack.local.db.EventTrackDao
import adsdk.internal.core.data.repository.source.trackinglink.local.db.TrackingLinkDao
import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {

    /**
     * Each getter is abstract, so a concrete subclass must supply the DAO instance it returns.
     */
    abstract fun getAdDataModelDao(): AdDataModelDao
    abstract fun getEventTrackDao():EventTrackDao
    abstract fun getTrackingLinkDao():TrackingLinkDao
}
