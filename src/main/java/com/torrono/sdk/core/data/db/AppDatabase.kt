package com.torrono.sdk.core.data.db

import internal.ads.sdk.core.data.local.ad.dao.impl.AdDataModelDao
import internal.ads.sdk.core.data.local.event.dao.impl.EventTrackDao
import internal.ads.sdk.core.data.local.third.dao.impl.ThirdDao
import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {

    abstract fun firstDao(): AdDataModelDao
    abstract fun secondDao():EventTrackDao
    abstract fun thirdDao():ThirdDao
}
